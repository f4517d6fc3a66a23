/*
 * Turns server-provided switches, read as strings from PrefsStore, into booleans. A switch counts
 * as on only when the stored value is exactly "1", so a missing key (null) or any other text means
 * off. Native ads need both enable_ad and enable_native_ad to be on.
 */
package com.galletro.liangyou.utils;

import android.text.TextUtils;

import com.galletro.liangyou.App;

public class AdSwitches {

    public static boolean isAdEnabled() {
        String enable_ad = PrefsStore.getString("enable_ad");
        return !TextUtils.isEmpty(enable_ad) && enable_ad.equals("1");
    }

    public static boolean isQqCheckEnabled() {
        String qq_enable_check = PrefsStore.getString("qq_enable_check");
        return !TextUtils.isEmpty(qq_enable_check) && qq_enable_check.equals("1");
    }
    /*判断是不是使用新的广告名称*/
    public static boolean isNewAdEnabled() {
        String is_use_new_ad = PrefsStore.getString("is_use_new_ad");
        return !TextUtils.isEmpty(is_use_new_ad) && is_use_new_ad.equals("1");
    }

    public static boolean isFlagOn(String flag) {
        return !TextUtils.isEmpty(flag) && flag.equals("1");
    }

    public static boolean isNativeAdEnabled() {
        String enable_ad = PrefsStore.getString("enable_ad");
        String enable_native_ad = PrefsStore.getString("enable_native_ad");
        return !TextUtils.isEmpty(enable_ad)
                && enable_ad.equals("1")
                && !TextUtils.isEmpty(enable_native_ad)
                && enable_native_ad.equals("1")
                ;
    }

    /**
     * Both times are in milliseconds. With no stored setting the threshold is 600 s, so a gap of
     * 600000 ms or more returns true.
     */
    public static boolean isBackgroundTimeout(long currentTime, long lastTime) {
        long distanceTime = currentTime - lastTime;
        return distanceTime >= getBackgroundDisplayTime();
    }

    public static int getBackgroundDisplayTime() {
        // The preference is read under this exact key spelling. A non-numeric value is reported
        // and the 600-second default is kept. For example, a stored "30" yields 30000 ms.
        String switch_background_displaytime = PrefsStore.getString("switch_bacdground_displaytime");
        int time = 600;
        if (!TextUtils.isEmpty(switch_background_displaytime)) {
            try {
                time = Integer.valueOf(switch_background_displaytime);
            } catch (Exception e) {
                ErrorReporter.reportError(App.appContext, e);
            }
        }
        return time * 1000;
    }
}
