/*
 * The 我的 page keeps its inflated view in rootView and rebinds the toolbar and all click listeners
 * on each onCreateView. onResume refreshes the phone text, so returning from LoginActivity or a
 * quit shows the current state. The login and settings entries always open their screens. Entries
 * bound through bindUserEntry check the login at click time and send a logged-out user to
 * LoginActivity instead.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletro.liangyou.App;
import com.galletro.liangyou.BaseToolbarFragment;
import com.galletro.liangyou.EditUserInfoActivity;
import com.galletro.liangyou.JiFenActivity;
import com.galletro.liangyou.LoginActivity;
import com.galletro.liangyou.MyPublishActivity;
import com.galletro.liangyou.QiyeRenZhengActivity;
import com.galletro.liangyou.R;
import com.galletro.liangyou.SettingActivity;
import com.galletro.liangyou.ShiMingActivity;
import com.galletro.liangyou.utils.AppEnvUtils;

/**
 * The 我的 page: the user's phone and the entries to the user's own screens. Entries that need a
 * user send a logged-out user to LoginActivity.
 */
public class MineFragment extends BaseToolbarFragment {

    View rootView;
    TextView phoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse the same view tree for as long as the
        // fragment lives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mine_fragment, container, false);
        }
        // These run again for the reused view, so its toolbar and listeners are set afresh each
        // time.
        initToolbarViews(rootView);
        setTitleText("我的");
        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so phoneText is already set; this picks up a login or
        // quit made on another screen.
        showPhone();
    }

    private void showPhone() {
        if (AppEnvUtils.isLoggedIn()) {
            // The phone is shown only when a non-empty user id says a user is loaded.
            phoneText.setText(App.currentUser.getShouji());
        } else {
            phoneText.setText("未登录");
        }
    }

    private void setupViews(View view) {
        phoneText = (TextView) view.findViewById(R.id.mine_phone);

        view.findViewById(R.id.mine_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This always opens LoginActivity, even for a user who is already logged in.
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });
        view.findViewById(R.id.mine_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });

        bindUserEntry(view, R.id.mine_publish, MyPublishActivity.class);
        bindUserEntry(view, R.id.mine_jifen, JiFenActivity.class);
        bindUserEntry(view, R.id.mine_edituser, EditUserInfoActivity.class);
        bindUserEntry(view, R.id.mine_shiming, ShiMingActivity.class);
        bindUserEntry(view, R.id.mine_qiye, QiyeRenZhengActivity.class);
    }

    /**
     * The login state is read at click time, not when binding, so a login made later counts
     * without rebinding.
     */
    private void bindUserEntry(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppEnvUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), screen));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
    }
}
