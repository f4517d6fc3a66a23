// Stand-in for the Tencent ad SDK's splash ad (com.qq.e.*): there is no ad server here, so every
// fetch reports onNoAD on the main thread and the caller goes on as it does without an ad.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public static final int NO_AD = 1000;

    private final SplashADListener listener;

    /**
     * Only the listener is kept; the skip view, position id and fetch delay, which the SDK uses,
     * are ignored.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad server in this build"));
            }
        });
    }
}
