/*
 * App-wide storage paths, the server address and the signing key, held as mutable static strings,
 * plus ad identifiers chosen by the is_use_new_ad switch.
 */
package com.galletro.liangyou.utils;

import android.os.Environment;

public class AppConfig {

    /**
     * cacheDir has no trailing slash, while apiCacheDir, photoDir and logDir start and end with /.
     * Joining them with + therefore gives paths like <storage>/csj/cache/apicache/.
     */
    public static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/csj/cache";
    public static String dailySentenceDir = Environment.getExternalStorageDirectory().getPath() + "/csj/dailysentence/";
    public static String apiCacheDir = "/apicache/";
    public static String photoDir = "/zhaopian/";
    public static String serverUrl = "https://api.example/";
    public static String signKey = "YOUR_SIGN_KEY_16";


    /**
     * These getters re-read the preference on every call, so the ids change as soon as the stored
     * flag does.
     */
    public static String getAppId() {
        return AdSwitches.isNewAdEnabled() ? "YOUR_NEW_APP_ID" : "YOUR_APP_ID";
    }

    public static String getBannerAdId() {
        return AdSwitches.isNewAdEnabled() ? "YOUR_NEW_BANNER_AD_ID" : "YOUR_BANNER_AD_ID";
    }

    public static String getSplashAdId() {
        return AdSwitches.isNewAdEnabled() ? "YOUR_NEW_SPLASH_AD_ID" : "YOUR_SPLASH_AD_ID";
    }


    public static String logDir = "/log/";


}
