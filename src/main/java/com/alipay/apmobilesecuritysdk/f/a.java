/*
 * Stores and reads string values encrypted with AesCipher under the app sign key, in two ways. The
 * first keeps them inside one JSON object per store name, read through JsonFileStore. The second
 * keeps them in SecureStore under a Context. On the JSON path, a write merges into the current
 * object, then mirrors the result into a system property and into a file under external storage.
 * The two JSON methods are synchronized on the class, so a read-modify-write cannot interleave
 * with another write or read. Empty names or keys and all failures are ignored or give null, never
 * an exception.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppEnvUtils;

import unnamed.JsonFileStore;
import unnamed.SecureStore;
import unnamed.StorageUtils;

public class a {

    /**
     * Does nothing when name or key is empty. Other keys already in the store are kept, and only
     * this key's entry is replaced with the new ciphertext.
     */
    public static synchronized void a(String name, String key, String val) {
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key)) {
            try {
                String jsonString = JsonFileStore.getJsonString(name);
                JSONObject jsonObject = new JSONObject();
                if (StringUtils.isNotEmpty(jsonString)) {
                    try {
                        jsonObject = new JSONObject(jsonString);
                    } catch (Exception e) {
                        // Unparseable stored text restarts from an empty object, so every earlier
                        // key in this store is dropped on the next write.
                        jsonObject = new JSONObject();
                    }
                }
                // The plaintext is never stored; put on an existing key overwrites its old
                // ciphertext.
                jsonObject.put(key, AesCipher.encrypt(val, AppEnvUtils.getSignKey()));
                String json = jsonObject.toString();
                try {
                    // Errors setting the property are ignored so that the file below is still
                    // written.
                    System.setProperty(name, json);
                } catch (Throwable th) {
                }
                if (StorageUtils.isExternalStorageAvailable()) {
                    // The path is relative to the external storage root; for example, name "cfg"
                    // becomes ".SystemConfig/cfg".
                    String configPath = ".SystemConfig" + File.separator + name;
                    try {
                        if (StorageUtils.isExternalStorageAvailable()) {
                            File file = new File(Environment.getExternalStorageDirectory(), configPath);
                            // The whole store is written over the file, its folder made if missing.
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(json.getBytes("UTF-8"));
                            out.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Returns null for empty arguments, a missing or empty store, or an empty value. It also
     * returns null for any thrown error, including a bad JSON or decrypt failure.
     */
    public static synchronized String a(String storeName, String key){
        if (!StringUtils.isEmpty(storeName) && !StringUtils.isEmpty(key)) {
            try {
                String json = JsonFileStore.getJsonString(storeName);
                if (StringUtils.isEmpty(json)) {
                    return null;
                }
                // getString throws when the key is absent, and the catch below turns that into
                // null.
                String datastr = new JSONObject(json).getString(key);
                if (StringUtils.isEmpty(datastr)) {
                    return null;
                }
                return AesCipher.decrypt(datastr, AppEnvUtils.getSignKey());
            } catch (Throwable th) {
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Writes one encrypted entry through SecureStore. A null context or an empty name or key is a
     * silent no-op, and encryption or store errors are swallowed.
     */
    public static void a(Context context, String sharedPreferencesName, String key, String data) {
        if (!StringUtils.isEmpty(sharedPreferencesName) && !StringUtils.isEmpty(key) && context != null) {
            try {
                data = AesCipher.encrypt(data, AppEnvUtils.getSignKey());
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put(key, data);
                SecureStore.put(context, sharedPreferencesName, hashMap);
            } catch (Throwable th) {
            }
        }
    }

    public static String a(Context context, String storeName, String key) {
        if (context != null && !StringUtils.isEmpty(storeName) && !StringUtils.isEmpty(key)) {
            String decrypted = null;
            try {
                // The empty default means an absent key takes the same path as an empty stored
                // value.
                String encryptedData = SecureStore.get(context, storeName, key, "");
                // An empty stored value maps to null. A decrypt failure also returns null, because
                // decrypted is still null when the catch exits.
                if (StringUtils.isEmpty(encryptedData)) {
                    return null;
                }
                decrypted = AesCipher.decrypt(encryptedData, AppEnvUtils.getSignKey());
            } catch (Throwable th) {
            }
            return decrypted;
        } else {
            return null;
        }
    }
}
