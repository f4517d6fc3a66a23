/*
 * Base screen that app activities extend. It sets up the toolbar and theme colours, a shared
 * options menu, and a left-to-right swipe that closes the screen. It also ties ad and log work to
 * lifecycle changes. onStop, when the whole app leaves the foreground, records the time in
 * PrefsStore under "ad_background_time" and uploads the cached action log. onResume reads that
 * time to decide whether to open FlashAdActivity. The log is cleared only after the server answers
 * "ok", so a failed upload is retried on the next trip to the background.
 */
package com.galletro.liangyou;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.AppInitializer;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.ColorResolver;
import com.galletro.liangyou.utils.ErrorReporter;
import com.galletro.liangyou.utils.PrefsStore;

import java.util.UUID;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.CrashReporter;

public class BaseActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView titleView;
    GestureDetector gestureDetector;
    /**
     * Fling thresholds: horizontal distance in pixels and horizontal velocity in pixels per
     * second, as GestureDetector reports them.
     */
    private int minSwipeDistance = 250;
    private int minSwipeVelocity = 1000;
    AppInitializer adDisplayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adDisplayManager = AppInitializer.getInstance();
        // The detector is fed from dispatchTouchEvent and onTouchEvent below.
        gestureDetector = new GestureDetector(this, new SwipeListener());
    }

    /**
     * Needs setContentView to have run, since it looks up views; setTitleText dereferences
     * titleView and so must come after this.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) this.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ColorResolver.getInstance().mapResourceId(R.drawable.icon_back));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }
    }

    /**
     * Null checks let screens that never call initToolbar still run this from onResume.
     */
    protected void applyThemeColors() {
        if (toolbar != null)
            toolbar.setBackgroundResource(ColorResolver.getInstance()
                    .mapResourceId(R.drawable.title_bg));
        if (titleView != null)
            titleView.setTextColor(ColorResolver.getInstance()
                    .getColor(this, R.color.title_text_color));
    }

    protected void setTitleText(String text) {
        titleView.setText(text);
    }

    protected void setTranslucentStatusBar() {
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every item is hidden and disabled before each display, including those inflated from
        // common_menu here.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(false);
            menuItem.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.common_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.ab_search:
                Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                startActivity(intent);
                // The search item opens SearchActivity and logs an event; home closes the screen.
                // The superclass still gets the call in every case.
                ErrorReporter.reportEvent(this, "word_search");
                break;
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Theme colours are re-applied on each resume so a colour change made on another screen
        // shows when returning here.
        CrashReporter.register(this);
        applyThemeColors();
        if (adDisplayManager.shouldShowAd()) {
            // The flag is marked before the enabled check, so the chance is used up even when ads
            // are switched off.
            adDisplayManager.markAdShown();
            if (AdSwitches.isAdEnabled()) {
                ErrorReporter.reportEvent(App.appContext, "show_flash_ad");
                showFlashAdIfNeeded();
            }
        }
    }

    /**
     * Opens the splash ad only when AdSwitches judges the time since the app went to the
     * background long enough. The time comes from the stamp saved in onStop, and ads must still be
     * enabled.
     */
    private void showFlashAdIfNeeded() {
        if (
                AdSwitches.isBackgroundTimeout(
                        System.currentTimeMillis(),
                        PrefsStore.getLong("ad_background_time")
                ) && AdSwitches.isAdEnabled()
        )
            startActivity(new Intent(this, FlashAdActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        CrashReporter.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Switching between this app's own activities stops one of them but leaves the app in
        // front, so that does not count as going to the background.
        if (!AppEnvUtils.isAppForeground(this)) {
            ErrorReporter.reportEvent(App.appContext, "app_to_background");
            adDisplayManager.onEnterBackground();
            PrefsStore.putLong("ad_background_time", System.currentTimeMillis());
            startActionLogUpload();
        }
    }

    private void startActionLogUpload() {
        new ActionLogUploadTask().execute();
    }

    void uploadActionLog(String log) {
        RequestServes requestServes = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RequestServes.class);
        String androidId = AppEnvUtils.getAndroidId(this);
        String deviceId = AppEnvUtils.getImei(this);
        String phoneSeries = AppEnvUtils.getModel();
        // The value sent as channel is the app's version name.
        String channel = AppEnvUtils.getVersionName(this);
        String requestId = UUID.randomUUID().toString();
        // Signature is the encrypted concatenation of device id, Android id and a fresh random
        // request id, with no separators.
        String sign = AesCipher.encrypt(
                deviceId + androidId + requestId,
                AppEnvUtils.getSignKey()
        );
        Call<ResponseBody> call = requestServes.uploadActionLog(
                deviceId,
                androidId,
                channel,
                phoneSeries,
                log,
                requestId,
                sign
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit's body() is null for an unsuccessful HTTP response; the exception
                    // that follows is caught, and the log is kept.
                    String res = new String(response.body().bytes());
                    JSONObject jsonObject = new JSONObject(res);
                    res = jsonObject.optString("result");
                    if (!TextUtils.isEmpty(res) && res.equals("ok")) {
                        // Only an exact "ok" result clears the cached log; any other reply leaves
                        // it for the next upload.
                        CacheFiles.clearActionLog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the detector before normal dispatch, so a swipe is seen even when a
        // child view consumes the events.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    class SwipeListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float x1 = e1.getX();
                float x2 = e2.getX();
                float y1 = e1.getY();
                float y2 = e2.getY();
                // d and dy are absolute horizontal and vertical distances between the start and
                // end points.
                float d = x1 - x2 > 0 ? (x1 - x2) : (x2 - x1);
                float dy = y1 - y2 > 0 ? (y1 - y2) : (y2 - y1);
                // The tab host screen never closes by swipe.
                if (BaseActivity.this instanceof MainTabActivity) {
                    return false;
                }
                // Closes only on a left-to-right fling. For example, x from 100 to 400 gives d =
                // 300 > 250; velocityX 1500 > 1000 and a vertical drift of 50 < 300 also pass, so
                // the screen finishes.
                if (x1 < x2 &&
                        d > minSwipeDistance &&
                        velocityX > minSwipeVelocity &&
                        dy < 300
                ) {
                    finish();
                    ErrorReporter.reportEvent(BaseActivity.this, "goble_youhua_finish");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.reportError(App.appContext, e);
            }
            // Always false, so the fling is never reported as consumed.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouchEvent claim the gesture from its first down event.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Reads the cached log off the main thread; onPostExecute then starts the upload on the main
     * thread, skipping a null or empty log.
     */
    private class ActionLogUploadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            return CacheFiles.readActionLog();
        }

        protected void onPostExecute(String log) {
            super.onPostExecute(log);
            if (!TextUtils.isEmpty(log))
                uploadActionLog(log);
        }
    }
}
