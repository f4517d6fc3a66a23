/*
 * Loads the native library project when the class is first initialized, and declares one native
 * method that takes a Context.
 */
package com.galletro.liangyou.utils;

import android.content.Context;

public class HaHa {

    static {
        System.loadLibrary("project");
    }

    /**
     * 调用native方法
     *
     * @param context 上下文
     * @return String
     */
    public native String nativeMethod(Context context);

}
