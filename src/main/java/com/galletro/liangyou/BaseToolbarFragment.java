/*
 * Sets up the shared toolbar for fragments. initToolbarViews must run on the fragment's inflated
 * view before setTitleText can be used. It finds the toolbar, title and publish views and makes
 * the toolbar the hosting AppCompatActivity's action bar. The built-in title is switched off, so
 * titleView alone shows the title.
 */
package com.galletro.liangyou;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import unnamed.PublishableFragment;

public class BaseToolbarFragment extends Fragment {

    Toolbar toolbar;

    protected TextView titleView;
    protected TextView publishView;

    protected void initToolbarViews(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView)view.findViewById(R.id.title);
        publishView = (TextView)view.findViewById(R.id.publish);

        // The publish view appears only for subclasses that also implement PublishableFragment;
        // every other fragment hides it with GONE, so it takes no layout space.
        if(this instanceof PublishableFragment) {
            publishView.setVisibility(View.VISIBLE);
        } else {
            publishView.setVisibility(View.GONE);
        }

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // From API 19 the window gets a translucent status bar, so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            ((AppCompatActivity)getActivity()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }
}
