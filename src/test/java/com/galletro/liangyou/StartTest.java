/*
 * Covers a launch from the launcher: the first-run privacy dialog, app info fetched from the test
 * server and the ad switches saved from it, the splash ad path, permission requests and a refusal.
 * start resolves the package's launch intent afresh each time, so every call gives a new splash
 * activity that shares the preferences and cache files already written in the test. tap clicks a
 * button of the latest dialog and drains the main looper, so the asserts that follow see the
 * click's posted work. Results are read from PrefsStore and CacheFiles rather than from the
 * screens.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galletro.liangyou.model.AppInfo;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.PrefsStore;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestBase {

    private Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Without idling, work the click posts to the main thread would still be pending when the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeGoesOnCachesAppInfoAndNextStartShowsSplashAd() throws Exception {
        server.appInfo.put("enable_ad", "1");
        final Activity first = start();
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", PrefsStore.getString("user_privacy"));
        // Both the move to the main screen and the cached appinfo arrive asynchronously, so the
        // test waits for both together.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null && CacheFiles.loadObject("appinfo") != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The server's enable_ad value is kept twice: in the cached AppInfo object and as a
        // preference.
        assertEquals("1", ((AppInfo) CacheFiles.loadObject("appinfo")).getEnable_ad());
        assertEquals("1", PrefsStore.getString("enable_ad"));

        final Activity second = start();
        // getShownDialogs counts every dialog in the test, so 1 means the second start, with
        // privacy already agreed, showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        // The splash ad SDK answers onNoAD with code 1000 here. The app must log that under
        // AD_DEMO and still go on to MainTabActivity.
        assertTrue(ShadowLog.getLogsForTag("AD_DEMO").get(0).msg.startsWith("LoadSplashADFail, eCode=1000"));
        assertEquals(MainTabActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    // Permission requests that come back empty (dismissed) go on as refusals do, to the main screen.
    @Test
    public void emptyPermissionAnswersGoOn() throws Exception {
        PrefsStore.putString("user_privacy", "1");
        // With both permissions denied and privacy already agreed, the splash screen requests them
        // one at a time, in the order the loop expects.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        final Activity splash = start();
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}) {
            // Only the newest request is read. The second permission therefore appears only after
            // the first request gets its empty answer.
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            // Empty arrays are what Android gives when a request is cancelled. Each such answer
            // must lead to the next request, or after the last one to the main screen.
            splash.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        }
        // The requests themselves were started as the system's permission screens, with no component.
        waitFor(() -> {
            // Each poll consumes one started intent, so earlier intents without a component are
            // passed over until MainTabActivity appears.
            Intent next = shadowOf(splash).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainTabActivity.class.getName());
        });
    }

    @Test
    public void refusedPrivacyClosesApp() throws Exception {
        Activity splash = start();
        tap(AlertDialog.BUTTON_NEGATIVE);
        // Advancing three seconds of looper time lets delayed work run, so the asserts cannot pass
        // just because something is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        // A refusal leaves user_privacy unset (null), not stored as "0".
        assertNull(PrefsStore.getString("user_privacy"));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void adSwitchesSavedByChannel() throws Exception {
        // Traced: huawei with huawei_enable_ad 0 saves enable_ad 0 despite the global 1, and 1
        // once that switch is 1. qq_enable_check is saved as 1 only on the qq channel. With
        // enable_ad_with_version 1 and a server version of 2.0, qq's check drops to 0 while
        // enable_ad stays 1.
        PrefsStore.putString("user_privacy", "1");
        server.appInfo.put("enable_ad", "1");
        server.appInfo.put("huawei_enable_ad", "0");
        server.appInfo.put("qq_enable_check", "1");
        assertEquals("0 0", startOnChannel("huawei"));
        server.appInfo.put("huawei_enable_ad", "1");
        assertEquals("1 0", startOnChannel("huawei"));
        assertEquals("1 1", startOnChannel("qq"));
        server.appInfo.put("enable_ad_with_version", "1");
        server.appInfo.put("versioninfo", java.util.Collections.singletonMap("version", "2.0"));
        assertEquals("1 0", startOnChannel("qq"));
    }

    /**
     * The channel is set in the installed package's UMENG_CHANNEL meta-data, where the app reads
     * it on the next start.
     */
    private String startOnChannel(String channel) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
        // Deleting the cached appinfo makes the next start fetch the server's current values.
        new File(CacheFiles.getCachePath("appinfo")).delete();
        // Clearing enable_ad lets waitFor tell when this start has saved a new value.
        // qq_enable_check is not cleared, so the result relies on it being saved by the time
        // enable_ad is.
        PrefsStore.putString("enable_ad", null);
        start();
        waitFor(() -> PrefsStore.getString("enable_ad") != null);
        return PrefsStore.getString("enable_ad") + " " + PrefsStore.getString("qq_enable_check");
    }
}
