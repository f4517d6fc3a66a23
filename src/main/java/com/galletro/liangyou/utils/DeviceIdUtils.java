/*
 * Gives the device id, a millisecond timestamp and the relative time text for goods lists. The id
 * helpers use App.appContext, so they need the application to be created first.
 */
package com.galletro.liangyou.utils;

import android.text.TextUtils;

import com.galletro.liangyou.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceIdUtils {

    /**
     * The device's android id; where the system gives none, the app's own stored id.
     */
    public static String getDeviceId() {
        String androidId = AppEnvUtils.getAndroidId(App.appContext);
        if (TextUtils.isEmpty(androidId)) {
            // The fallback is a UUID kept in the preferences, so it stays the same across calls.
            return AppEnvUtils.getOpenUdid(App.appContext);
        }
        return androidId;
    }

    /**
     * Milliseconds since the epoch, as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A goods time "yyyy-MM-dd HH:mm:ss" as the lists show it: 刚刚, N分钟前, N小时前, or the date
     * once a day has passed. Text that is not such a time comes back as it is.
     */
    public static String formatTime(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // Whole minutes, truncated: e.g. 90 minutes ago gives 90 / 60, which is "1小时前". A time in
        // the future gives a negative count and so "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        // E.g. 1439 minutes gives "23小时前", while 1440 falls through to the date.
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
