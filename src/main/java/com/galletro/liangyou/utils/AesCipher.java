/*
 * encrypt AES-encrypts the default-charset bytes of the text and returns them Base64-encoded, and
 * decrypt reverses that. Both use the key string's bytes directly as the AES key, so its byte
 * length must be 16, 24 or 32.
 */
package com.galletro.liangyou.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES加解密
 */
public class AesCipher {

    /**
     * 加密
     */
    public static String encrypt(String cleartext, String key) {
        byte[] rawKey;
        byte[] result = null;
        try {
            rawKey = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            // ECB with PKCS5 padding takes no IV, so the same text and key always give the same
            // output. decrypt must use the same transformation to read it back.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            result = cipher.doFinal(cleartext.getBytes());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return new String(Base64.encodeBase64(result));
    }

    /**
     * 解密
     */
    public static String decrypt(String encrypted, String key) {
        byte[] result = null;
        byte[] rawKey;
        try {
            rawKey = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            result = cipher.doFinal(Base64.decodeBase64(encrypted.getBytes()));
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return new String(result);
    }


}
