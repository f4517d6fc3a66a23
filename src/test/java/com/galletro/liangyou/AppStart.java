/*
 * Drives start-up one screen at a time, because Robolectric doesn't follow started activities by
 * itself. Each next intent is read from the previous screen's shadow and launched by hand, and
 * every server-dependent step waits for the main looper.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, as Android runs the app: the manifest's launcher screen, the privacy dialog agreed to,
 * then the main screen with the supply list from the server stand-in. Prints what each screen shows.
 * Run alone with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The goods belong to a server user, but the app user is then replaced by an empty one.
        // The app therefore starts logged out while the list still has one supply entry.
        addGoods("0", "大米", "东北大米", loginAs("13800138000", 1000));
        App.currentUser = new com.galletro.liangyou.model.UserJiaoYi();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity splash = launch(launcher);
        // The latest dialog shown during the launch is taken to be the privacy dialog.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("== " + splash.getClass().getSimpleName() + "\n" + privacy.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The agree tap produces a started intent only after the main looper runs, so the test
        // waits before reading it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        final Activity main = launch(shadowOf(splash).peekNextStartedActivity());
        waitFor(() -> screenText(main.getWindow().getDecorView()).contains("东北大米"));
        String shown = screenText(main.getWindow().getDecorView());
        System.out.println("== " + main.getClass().getSimpleName() + "\n" + shown);
        assertTrue(main instanceof MainTabActivity);
    }
}
