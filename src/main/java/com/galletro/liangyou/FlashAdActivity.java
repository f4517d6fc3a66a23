/*
 * Full-screen splash ad screen built on the GDT SplashAD. It finishes at once when ads are
 * disabled; otherwise it fetches and shows the ad in its container and relays SDK callbacks. It
 * closes when the ad is dismissed, when the skip view is tapped or when loading fails. For error
 * code 4009 it waits five seconds first. Pending delayed work is cleared in onDestroy, and Back is
 * consumed while this screen is up.
 */
package com.galletro.liangyou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.AppConfig;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class FlashAdActivity extends Activity implements SplashADListener {

    private SplashAD splashAd;
    private TextView skipView;
    private ViewGroup adContainer;
    private long startTime = 0;
    private int adTimeout = 2000;
    /**
     * Main-thread handler for the delayed finish; onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splansh);
        skipView = (TextView) findViewById(R.id.skip_view);
        // Starts hidden; it is handed to SplashAD below as the skip container.
        skipView.setVisibility(View.GONE);
        adContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlashAdActivity.this.finish();
                    }
                }
        );
        if (AdSwitches.isAdEnabled())
            fetchSplashAd(
                    this,
                    adContainer,
                    skipView,
                    AppConfig.getAppId(),
                    AppConfig.getSplashAdId(),
                    this,
                    0
            );
        else finish();
    }

    /**
     * 拉取并展示开屏广告。
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的容器
     * @param skipContainer 跳过按钮
     * @param appId         应用ID（未使用）
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAd(
            Activity activity,
            ViewGroup adContainer,
            View skipContainer, String appId,
            String posId,
            SplashADListener adListener,
            int fetchDelay
    ) {
        startTime = System.currentTimeMillis();
        // This activity is passed in as the listener, so the SDK's callbacks arrive at the methods
        // below.
        splashAd = new SplashAD(activity, skipContainer, posId, adListener, fetchDelay);
        splashAd.fetchAndShowIn(adContainer);
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds to whole seconds; for example, 2600 ms gives 2.6, shown as 3.
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        this.finish();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(
                "AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                        adError.getErrorCode(),
                        adError.getErrorMsg()
                )
        );
        // Only code 4009 waits 5000 ms before finishing; any other error finishes immediately.
        if (adError.getErrorCode() == 4009) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            FlashAdActivity.this.finish();
                        }
                    }, 5 * 1000
            );
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed finish so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开屏页屏蔽返回键和Home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the key so the ad screen is not left by it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
