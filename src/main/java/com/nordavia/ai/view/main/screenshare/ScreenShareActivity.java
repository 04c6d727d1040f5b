/*
 * Full-screen host for the screen-sharing notices. start() launches it, and onCreate sets a light
 * status bar, hides the base title bar and places a ScreenShareFragment created with its back
 * button enabled into the content container.
 */
package com.nordavia.ai.view.main.screenshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public class ScreenShareActivity extends BaseTitleActivity {

    private Fragment screenShareFragment;

    /**
     * Needs only a Context and puts no extras on the Intent.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, ScreenShareActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        StatusBarUtil.statusBarLightMode(this);
        initViews();
        showScreenShareFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showScreenShareFragment() {
        // Passing true makes the fragment show its own back row, which finishes this activity when
        // tapped because the base title bar is hidden.
        screenShareFragment = ScreenShareFragment.newInstance(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in fl_content, so the container holds one
        // fragment.
        transaction.replace(R.id.fl_content, screenShareFragment);
        transaction.commit();
    }

    private void initViews() {
        showTitleBar(false);
    }

}
