/*
 * Static wrappers over two SharedPreferences files, all reached through App.appContext. Strings
 * live in user and longs in appinfo, so a key written with putString is never visible to getLong.
 * Writes use commit, which blocks the caller until the value is saved.
 */
package com.galletro.liangyou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galletro.liangyou.App;

public class PrefsStore {

    public static void putString(String fieldName, String fieldValue) {
        Context context = App.appContext;
        SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(fieldName, fieldValue);
        editor.commit();
    }


    public static String getString(String fieldName) {
        Context context = App.appContext;
        SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns null for a missing key, which AdSwitches treats as off.
        return share.getString(fieldName, null);
    }


    public static void putLong(String fieldName, long fieldValue) {
        Context context = App.appContext;
        SharedPreferences share = context.getSharedPreferences("appinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putLong(fieldName, fieldValue);
        editor.commit();
    }

    public static long getLong(String fieldName) {
        Context context = App.appContext;
        SharedPreferences share = context.getSharedPreferences("appinfo", Context.MODE_PRIVATE);
        // Returns 0 for a missing key, so a stored 0 and an absent key look the same.
        return share.getLong(fieldName, 0);
    }

    /**
     * Only exactly "1" yields true; null, empty, "0" and any other text yield false.
     */
    public static boolean parseFlag(String fieldValue) {
        if (TextUtils.isEmpty(fieldValue)) {
            return false;
        }
        if (fieldValue.equals("0")) {
            return false;
        }
        if (fieldValue.equals("1")) {
            return true;
        }
        return false;
    }

}
