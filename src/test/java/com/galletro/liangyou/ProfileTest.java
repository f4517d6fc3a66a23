/*
 * Covers editing the user profile. A save from the 我的 page updates the server, the app's current
 * user and the encrypted copy kept in preferences. An empty name or a failed request keeps the
 * screen open.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class ProfileTest extends AppTestBase {

    @Test
    public void editProfileFromMinePage() throws Exception {
        ApiServer.User user = loginAs("13800138011", 1000);
        final Activity edit = openFromMine(R.id.mine_edituser);
        assertEquals("13800138011", ((TextView) edit.findViewById(R.id.phone)).getText().toString());
        type(edit, R.id.name, "张三");
        type(edit, R.id.gongsimingcheng, "五常米业");
        edit.findViewById(R.id.qiyeleixing).performClick();
        // Item 1 of the enterprise-type dialog becomes the value that the server then holds as
        // shenfen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.submit).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("大米加工厂", user.shenfen);
        assertEquals("张三", App.currentUser.getName());
        // The stored user info is decrypted with AesCipher and AppConfig.signKey and then parsed,
        // which shows that the company name was written there too.
        UserJiaoYi stored = new UserJiaoYi(new JSONObject(AesCipher.decrypt(PrefsStore.getString("userinfo"), AppConfig.signKey)));
        assertEquals("五常米业", stored.getGongsimingcheng());
    }

    @Test
    public void nameRequiredAndFailedSave() throws Exception {
        loginAs("13800138012", 1000);
        Activity edit = launch(new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class));
        edit.findViewById(R.id.submit).performClick();
        // The empty-name check fires before any request is sent.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.name, "李四");
        // The request cannot reach this address, so the save fails.
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        edit.findViewById(R.id.submit).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The current user's name is still empty, so it changes only after a successful save.
        assertTrue(!edit.isFinishing() && App.currentUser.getName().isEmpty());
    }
}
