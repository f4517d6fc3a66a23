/*
 * Checks the settings screen opened from the Mine tab, its in-app feedback page and the Browser
 * helper for outside links. The agreement links leave the app as ACTION_VIEW intents, which
 * tapAndView takes off the activity's started-intent queue. Logging out clears the stored
 * userinfo. The Mine tab must then read 未登录 after the main activity is paused and resumed, and
 * again after a fresh start from the launcher intent.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.galletro.liangyou.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTestBase {

    /**
     * Each call consumes the next started intent, so it must directly follow the click it checks.
     * The action assert fails if the tap opened an in-app activity rather than a viewer.
     */
    private String tapAndView(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void settingsFromMinePage() throws Exception {
        loginAs("13800138000", 1000);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        final MainTabActivity main = controller.get();
        main.findViewById(R.id.tab_mine).performClick();
        // The Mine page's views appear only after the tab is switched in, so the test waits before
        // tapping mine_setting.
        waitFor(() -> main.findViewById(R.id.mine_setting) != null);
        main.findViewById(R.id.mine_setting).performClick();
        Activity setting = launch(shadowOf(main).getNextStartedActivity());
        // startsWith fixes the order: the title 设置 comes first, then 意见反馈 as the first entry.
        assertTrue(screenText(setting.getWindow().getDecorView()).startsWith("设置\n意见反馈"));

        setting.findViewById(R.id.yijianfankui).performClick();
        Activity feedback = launch(shadowOf(setting).getNextStartedActivity());
        // Feedback stays inside the app in TuChaoWebViewActivity, unlike the two agreement links
        // checked next.
        assertTrue(feedback instanceof TuChaoWebViewActivity);
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.title)).getText().toString());
        assertEquals("http://server.example/liangyou-user-android.html", tapAndView(setting, R.id.yonghuxieyi));
        assertEquals("http://server.example/liangyou-privacy-android.html", tapAndView(setting, R.id.yingsixieyi));

        setting.findViewById(R.id.quit).performClick();
        // Quitting finishes the settings screen and stores an empty string, not null, as userinfo.
        assertTrue(setting.isFinishing());
        assertEquals("", PrefsStore.getString("userinfo"));
        // The Mine page is expected to read 未登录 only after this pause and resume of the
        // still-running main activity.
        controller.pause().resume();
        assertEquals("未登录", ((TextView) main.findViewById(R.id.mine_phone)).getText().toString());

        // Started again from the launcher in the same process (privacy agreed at the first start).
        PrefsStore.putString("user_privacy", "1");
        Context context = RuntimeEnvironment.getApplication();
        final Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The splash screen starts the next screen asynchronously. peek does not consume the
        // intent, so it is polled first and get then takes it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        final Activity again = launch(shadowOf(splash).getNextStartedActivity());
        again.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> again.findViewById(R.id.mine_phone) != null);
        assertEquals("未登录", ((TextView) again.findViewById(R.id.mine_phone)).getText().toString());
    }

    @Test
    public void feedbackPageLinksAndTitle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity feedback = launch(new Intent(context, TuChaoWebViewActivity.class));
        WebView web = (WebView) feedback.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals("weixin://dl/business", shadowOf(feedback).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://support.example/next");
        assertEquals("https://support.example/next", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "吐个槽");
        assertEquals("吐个槽", ((TextView) feedback.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void browserOpensLinksFromPrivacyDialogAndOtherContexts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With fresh preferences the launcher start shows the privacy dialog, whose message holds
        // clickable spans; the second span opens the privacy page.
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        TextView message = (TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.getText().length(), ClickableSpan.class);
        links[1].onClick(message);
        // The dialog's privacy link uses the api.example host, while the settings link above uses
        // server.example; both are asserted exactly.
        assertEquals("http://api.example/liangyou-privacy-android.html", shadowOf(splash).getNextStartedActivity().getDataString());

        // The surrounding spaces must be trimmed off before the URL is put into the intent's data.
        Browser.open(context, " http://server.example/a.html ");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://server.example/a.html", intent.getDataString());
        // The start comes from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK. The mask checks that bit whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
