/*
 * Restores the stored user, then shows four pages in a ViewPager tied to a row of four tabs. A tab
 * click moves the pager, and each page change recolours the tabs through selectTab, so the
 * highlight always follows the pager. The list of pages and the array of tabs must stay in the
 * same order, because tab i switches to page i. loadUserInfo runs before the pages exist so that
 * they find App.currentUser already set.
 */
package com.galletro.liangyou;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.PrefsStore;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.FragmentListPagerAdapter;
import unnamed.MessageFragment;
import unnamed.MineFragment;
import unnamed.PublishableFragment;
import unnamed.PurchaseListFlags;

/**
 * Main screen: supply, purchase, messages and 我的 in a pager, switched by the tab row.
 */
public class MainTabActivity extends BaseActivity {
    ViewPager viewPager;
    TextView[] tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored user is read back before the pages are created, so they see the login.
        loadUserInfo();
        setContentView(R.layout.activity_main_tab);
        initViews();
    }

    private void loadUserInfo() {
        // Stored encrypted, as LoginActivity, EditUserInfoActivity and JiFenActivity put it.
        String userinfo = PrefsStore.getString("userinfo");
        // With nothing stored, App.currentUser is left as it was.
        if (!TextUtils.isEmpty(userinfo)) {
            try {
                String jsonString = AesCipher.decrypt(userinfo, AppEnvUtils.getSignKey());
                // If decryption or parsing fails, the trace is printed and App.currentUser stays
                // unchanged, so the app carries on without the stored login.
                App.currentUser = new UserJiaoYi(new JSONObject(jsonString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new PublishableFragment());
        fragments.add(new PurchaseListFlags());
        fragments.add(new MessageFragment());
        fragments.add(new MineFragment());

        viewPager = (ViewPager) findViewById(R.id.main_pager);
        // A limit of size - 1, here 3, keeps all four pages alive, so switching back and forth
        // never recreates one.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // Same order as the fragments list: tab_gong is page 0 and tab_mine is page 3.
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tab_gong),
                (TextView) findViewById(R.id.tab_qiu),
                (TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabViews.length; i++) {
            // A final copy of i for the listener to capture, one for each tab.
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only moves the pager; the colour change comes through onPageSelected.
                    // Selecting the page already shown fires nothing, which is fine because its
                    // tab is already highlighted.
                    viewPager.setCurrentItem(index);
                }
            });
        }
        // ViewPager does not call onPageSelected for the first page, so the first tab is
        // highlighted here by hand.
        selectTab(0);
    }

    /**
     * Exactly the tab at position gets the highlight colour and every other tab goes gray; a
     * position outside 0 to 3 greys them all.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            if (i == position) {
                tabViews[i].setTextColor(getResources().getColor(R.color.app_color_hilight));
            } else {
                tabViews[i].setTextColor(Color.GRAY);
            }
        }
    }
}
