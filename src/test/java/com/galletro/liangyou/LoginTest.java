/*
 * Tests login by phone and code. The code is requested from the ApiServer, read back from
 * server.codes and typed in. A successful login is stored, so a new main screen can restore
 * App.currentUser. The second test checks the phone format and that a code works only for the
 * phone it was sent to.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AppEnvUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private static Activity mainOnMinePage() throws Exception {
        final Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // The login entry exists only after the tab switch has been processed, hence the wait.
        waitFor(() -> main.findViewById(R.id.mine_login) != null);
        return main;
    }

    private static void requestCode(Activity login, String phone) throws Exception {
        type(login, R.id.login_phone, phone);
        login.findViewById(R.id.get_code).performClick();
        // The toast confirms that the server stored the code, so server.codes can be read next.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 我的 -> login with the code the server sent; the stored user is read back at the next start.
    @Test
    public void loginFromMinePageIsKeptForNextStart() throws Exception {
        Activity main = mainOnMinePage();
        main.findViewById(R.id.mine_login).performClick();
        final Activity login = launch(shadowOf(main).getNextStartedActivity());
        requestCode(login, "13800138000");
        type(login, R.id.login_code, server.codes.get("13800138000"));
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        String userid = server.usersByPhone.get("13800138000").userid;
        assertEquals(userid, App.currentUser.getUserid());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // The in-memory user is dropped; the new main screen must load it from storage for the
        // assertions below to pass.
        App.currentUser = new UserJiaoYi();
        Activity next = mainOnMinePage();
        assertEquals(userid, App.currentUser.getUserid());
        assertEquals("13800138000", ((TextView) next.findViewById(R.id.mine_phone)).getText().toString());
    }

    // Rules: phone format; the code must match and count only for the phone it was sent to.
    @Test
    public void refusesInvalidPhoneAndWrongCode() throws Exception {
        // 19912345678 passes, 12912345678 fails on its second digit, and the 10-digit 1381234567
        // fails on length.
        assertTrue(AppEnvUtils.isValidPhone("19912345678"));
        assertFalse(AppEnvUtils.isValidPhone("12912345678"));
        assertFalse(AppEnvUtils.isValidPhone("1381234567"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A letter in the phone is refused on the app's side before any code is requested.
        type(login, R.id.login_phone, "1380013800a");
        login.findViewById(R.id.get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.codes.isEmpty());

        requestCode(login, "13800138000");
        String code = server.codes.get("13800138000");
        // Appending a digit makes the code wrong.
        type(login, R.id.login_code, code + "9");
        login.findViewById(R.id.login).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion can't pass on the previous toast.
        ShadowToast.reset();
        type(login, R.id.login_code, code);
        // Right code with another phone is still refused, because the code was sent to
        // 13800138000.
        type(login, R.id.login_phone, "13900139000");
        login.findViewById(R.id.login).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(server.usersByPhone.isEmpty());
        assertFalse(AppEnvUtils.isLoggedIn());
    }
}
