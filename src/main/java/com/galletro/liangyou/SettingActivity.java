/*
 * Settings screen that wires four rows. Feedback opens TuChaoWebViewActivity, the user agreement
 * and privacy rows hand a custom browser link wrapping a web page to Browser.open, and quit logs
 * the user out.
 */
package com.galletro.liangyou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.PrefsStore;

public class SettingActivity extends BaseActivity {

    String cacheSize = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initToolbar();
        setTitleText("设置");
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.yijianfankui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TuChaoWebViewActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.yonghuxieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's own browser scheme carries the page to show in its url parameter.
                String browserUrl = "liangyou://browser?url=http://server.example/liangyou-user-android.html";
                Browser.open(SettingActivity.this, browserUrl);
            }
        });

        findViewById(R.id.yingsixieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String browserUrl = "liangyou://browser?url=http://server.example/liangyou-privacy-android.html";
                Browser.open(SettingActivity.this, browserUrl);

            }
        });

        findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout replaces the in-memory user with an empty UserJiaoYi rather than null,
                // and blanks the stored "userinfo" preference before closing.
                App.currentUser = new UserJiaoYi();
                PrefsStore.putString("userinfo", "");
                finish();
            }
        });
    }
}
