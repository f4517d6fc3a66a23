/*
 * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits, or null
 * after reporting if hashing fails.
 */
package com.galletro.liangyou.utils;

import com.galletro.liangyou.App;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer strBuff = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                // Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a
                // leading zero, so 0x0a becomes "0a" rather than "a".
                int value = bytes[i];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    strBuff.append("0");
                }
                strBuff.append(Integer.toHexString(value));
            }
            return strBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(App.appContext, e);
        }
        return null;
    }


}
