/*
 * Thin wrappers over CrashReporter. reportEvent logs a named event with one fixed type attribute
 * and logs any throwable it raises as an error, while reportError forwards directly.
 */
package com.galletro.liangyou.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import unnamed.CrashReporter;

public class ErrorReporter {

    /**
     * 事件上报
     */
    public static void reportEvent(Context context, String buttonName) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "cte4");
            CrashReporter.logEvent(context, buttonName, map);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.logError(context, e);
        }
    }

    /**
     * 错误上报
     */
    public static void reportError(Context context, Throwable e) {
        CrashReporter.logError(context, e);
    }

}
