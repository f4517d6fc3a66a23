/*
 * Tests behaviour shared through BaseActivity: the action-log upload and flash ad when the app
 * returns from the background, the background time limit read from preferences, and the swipe that
 * closes a screen. Going to the background is faked by marking the process as cached and moving
 * the stored leave time back, so no real time passes.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.PrefsStore;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BaseActivityTest extends AppTestBase {

    private void toBackgroundAndBack(ActivityController<?> screen, int seconds) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        // A cached process makes the app count as in the background when the screen stops.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        screen.pause().stop();
        // Moving the stored time back fakes the time away: 601 seconds moves it 601000 ms into the
        // past.
        PrefsStore.putLong("ad_background_time", PrefsStore.getLong("ad_background_time") - seconds * 1000L);
        screen.restart().resume();
    }

    @Test
    public void backFromBackgroundUploadsActionLogThenShowsSplashAd() throws Exception {
        addGoods("0", "大米", "东北大米", loginAs("13800138000", 1000));
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        final Activity screen = main.get();
        waitFor(() -> screenText(screen.getWindow().getDecorView()).contains("东北大米"));
        // Opening a goods detail writes a lookGood entry to the local action log; the started
        // detail intent is read only to discard it.
        screen.findViewById(R.id.item_bg).performClick();
        shadowOf(screen).getNextStartedActivity();
        waitFor(() -> CacheFiles.readActionLog().contains("lookGood"));
        // Ads are switched on here; the timeout test leaves enable_ad unset.
        PrefsStore.putString("enable_ad", "1");
        toBackgroundAndBack(main, 10);
        // Ten seconds away uploads the log and deletes its file, but ten seconds is below the 600
        // s default, so no flash ad starts.
        waitFor(() -> server.actionLogs.size() == 1 && !new File(CacheFiles.getActionLogPath()).exists());
        assertTrue(server.actionLogs.get(0).contains("\"goodsid\":\"g1\""));
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // 601 s passes the 600 s limit, so the flash ad starts. It finishes by itself, and with
        // the log already emptied nothing more is uploaded.
        toBackgroundAndBack(main, 601);
        final Activity flash = launch(shadowOf(screen).getNextStartedActivity());
        assertTrue(flash instanceof FlashAdActivity);
        waitFor(() -> flash.isFinishing());
        assertEquals(1, server.actionLogs.size());
    }

    @Test
    public void backgroundTimeoutRuleAndAdsOff() throws Exception {
        assertEquals(600000, AdSwitches.getBackgroundDisplayTime());
        // The stored limit is in seconds, so "5" means 5000 ms.
        PrefsStore.putString("switch_bacdground_displaytime", "5");
        // With 10000 as the second argument, 14999 is 4999 ms later and not a timeout, while 15000
        // is exactly 5000 ms later and is one.
        assertFalse(AdSwitches.isBackgroundTimeout(14999, 10000));
        assertTrue(AdSwitches.isBackgroundTimeout(15000, 10000));
        // A non-numeric value falls back to the 600000 ms default.
        PrefsStore.putString("switch_bacdground_displaytime", "x");
        assertEquals(600000, AdSwitches.getBackgroundDisplayTime());
        // enable_ad is never set in this test, so even 601 s away starts no flash ad.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        toBackgroundAndBack(setting, 601);
        assertNull(shadowOf(setting.get()).peekNextStartedActivity());
    }

    private boolean fling(BaseActivity screen, float dx, float velocity, float dy) {
        long t = SystemClock.uptimeMillis();
        // Calls the gesture listener's onFling directly, moving from (100, 500) to (100+dx,
        // 500+dy), with velocity as the horizontal speed and 0 as the vertical one.
        screen.new SwipeListener().onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 500 + dy, 0), velocity, 0);
        return screen.isFinishing();
    }

    @Test
    public void swipeLeftToRightClosesScreen() {
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // Real touch events pass through the activity's own dispatch: 300 px right and 10 px down
        // within 100 ms.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 505, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 510, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void swipeThresholdsAndMainScreenExempt() {
        BaseActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each refusal breaks one rule: 250 px isn't past the distance limit, 1000 isn't past the
        // speed limit, 300 px down is too vertical, a right-to-left move goes the wrong way, and
        // MainTabActivity never closes.
        assertFalse(fling(screen, 250, 2000, 0));
        assertFalse(fling(screen, 300, 1000, 0));
        assertFalse(fling(screen, 300, 2000, 300));
        assertFalse(fling(screen, -300, 2000, 0));
        assertFalse(fling(Robolectric.buildActivity(MainTabActivity.class).setup().get(), 300, 2000, 0));
        // 251 px, speed 1001 and 299 px down pass every rule, which shows the limits are strict:
        // distance over 250, speed over 1000 and vertical offset under 300.
        assertTrue(fling(screen, 251, 1001, 299));
    }
}
