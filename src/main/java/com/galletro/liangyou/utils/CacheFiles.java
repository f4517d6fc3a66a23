/*
 * Caches Java-serialized objects in the API cache directory under MD5-hashed file names, and keeps
 * an append-only action log of JSON records. saveObject and loadObject both pass the logical name
 * through getCachePath, so the same name always reaches the same file. recordAction and
 * clearActionLog do their disk work on AsyncTask background threads. readActionLog runs on the
 * caller's thread, so a read straight after a record or clear may not yet see it.
 */
package com.galletro.liangyou.utils;

import android.os.AsyncTask;

import com.galletro.liangyou.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class CacheFiles {

    /**
     * Uses ObjectOutputStream, so the object and everything it references must be Serializable.
     * Failures are reported and the method returns normally.
     */
    public static void saveObject(String fileName, Object object) {
        try {
            String path = getCachePath(fileName);
            File file = ensureFile(path);
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
                oos.writeObject(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(App.appContext, e);
        }
    }

    /**
     * Creates any missing parent directories and then an empty file; an existing file is returned
     * unchanged. If creation throws, the error is reported and null is returned.
     */
    public static File ensureFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(App.appContext, e);
        }
        return null;
    }

    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(App.appContext, e);
        }
    }

    /**
     * Returns null both for a missing file and for any read or class-loading error, so callers
     * cannot tell the two cases apart.
     */
    public static Object loadObject(String fileName) {
        try {
            String path = getCachePath(fileName);
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
                return ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(App.appContext, e);
        }
        return null;
    }

    /**
     * The name is hashed to 32 hex characters and appended to the API cache directory, so any
     * string, including one with slashes, becomes a flat file name.
     */
    public static String getCachePath(final String fileName) {
        String md5Name = Md5Util.md5(fileName);
        return getApiCacheDir() + md5Name;
    }


    public static String getApiCacheDir() {
        return AppConfig.cacheDir + AppConfig.apiCacheDir;
    }

    public static String getPhotoDir() {
        return AppConfig.cacheDir + AppConfig.photoDir;
    }

    public static String getActionLogPath() {
        return AppConfig.cacheDir + AppConfig.logDir + "actionlog.txt";
    }

    /**
     * org.json's put removes the key when the value is null, so null arguments are simply absent
     * from the record.
     */
    public static void recordAction(final String action, final String goodsId, final String goodsType, final String goodsBrand, final String lookUserId, final String lookUserPhone, final String callOtherPhone) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return writeRecord((String[]) params);
            }

            protected String writeRecord(String... params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("actionname", action);
                    jsonObject.put("goodsid", goodsId);
                    jsonObject.put("goodtype", goodsType);
                    jsonObject.put("goodsPinpai", goodsBrand);
                    jsonObject.put("lookUserId", lookUserId);
                    jsonObject.put("lookUserPhone", lookUserPhone);
                    jsonObject.put("callOtherPhone", callOtherPhone);
                    jsonObject.put("time", DeviceIdUtils.getTimestamp());
                    // Each record ends with a comma and no newline, so the file grows as
                    // {...},{...}, with a trailing comma.
                    String content = jsonObject.toString() + ",";
                    File file = ensureFile(getActionLogPath());
                    try (FileOutputStream os = new FileOutputStream(file, true)) {
                        // Written as GBK to match the charset readActionLog decodes with. Changing
                        // one requires changing the other.
                        os.write(content.getBytes("gbk"));
                        os.flush();
                    }
                } catch (Exception e) {
                    // Errors here are only printed, not sent to ErrorReporter.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(new String[0]);
    }

    public static void clearActionLog() {
        try {
            AsyncTask deleteTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return deleteLog((String[]) params);
                }

                protected String deleteLog(String... params) {
                    File file = new File(getActionLogPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    return null;
                }
            };
            deleteTask.execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the log is missing or cannot be read. Lines are joined without line breaks,
     * which records do not contain anyway.
     */
    public static String readActionLog() {
        try {
            if (new File(getActionLogPath()).exists() == false) {
                return "";
            }
            File file = ensureFile(getActionLogPath());
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "gbk");
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = "";
            StringBuffer buff = new StringBuffer("");
            try {
                while ((line = bufferedReader.readLine()) != null)
                    buff.append(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedReader.close();
            return buff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";


    }
}
