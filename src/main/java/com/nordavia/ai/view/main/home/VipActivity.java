/*
 * Shows a single VipFragment below a custom back button and hides the base title bar. onCreate
 * registers this instance with the default EventBus, inflates the layout and makes the status bar
 * transparent. It then finds the views, wires the click listener and adds the fragment, in that
 * order, because the listener needs lay_back to have been found first. onDestroy unregisters the
 * same instance.
 */
package com.nordavia.ai.view.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_base.model.GetUserInfoSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipActivity extends BaseTitleActivity implements View.OnClickListener {

    public static final String FROM_MINE_VIP = "MineVip"; // 我的专区

    private RelativeLayout lay_back;

    private VipFragment vipFragment;

    /**
     * The launch intent carries no extras, so every caller gets a fragment tagged FROM_MINE_VIP.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so this guard keeps a repeated
        // onCreate on one instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.activity_vip);

        StatusBarUtil.transparencyBar(this);

        initViews();
        initListeners();
        showVipFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * replace rather than add, so fl_content holds only this fragment. The new instance is also
     * kept in vipFragment.
     */
    private void showVipFragment() {
        vipFragment = VipFragment.newInstance(FROM_MINE_VIP);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_content, vipFragment);
        transaction.commit();
    }

    private void initViews() {
        showTitleBar(false);

        lay_back = findViewById(R.id.lay_back);
    }

    private void initListeners() {
        lay_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(GetUserInfoSuccessedEvent event) {

    }
}
