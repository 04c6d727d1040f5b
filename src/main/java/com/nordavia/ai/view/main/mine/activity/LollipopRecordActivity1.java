/*
 * Shows a lollipop record screen with two tabs, 获取 and 使用, each backed by its own
 * LoliipopRecordFragment inside a ViewPager2. Tab clicks move the pager and page swipes select the
 * tab. FragmentType and the labels paymentDetail0 and paymentDetail1 remember which side is active
 * and which filter each side last used. Tapping the filter row opens a LollipopDialog for the
 * active side, and the chosen entry updates the label and is handed to that side's fragment to
 * reload. The two totals at the top are filled from the fragments through onDataPass or from the
 * candy-list callback.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppGetCandyList;
import com.nordavia.ai.lib_network.bean.LollipopTypeBean;
import com.nordavia.ai.lib_network.interfacee.PersonalCenterDataContract;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.mine.fragment.LoliipopFragmentStateAdapter;
import com.nordavia.ai.view.main.mine.fragment.LoliipopRecordFragment;
import com.nordavia.ai.view.main.mine.view.LollipopDialog;
import com.nordavia.ai.view.main.mine.view.SelectPaymentDetailsPopupWindow;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class LollipopRecordActivity1 extends BaseTitleActivity implements View.OnClickListener, PersonalCenterDataContract.ActionGetCandyListView, LoliipopRecordFragment.OnDataPassListener {
    RefreshLayout refreshLayout;//刷新控件
    private EmptyStateLayout ll_empty;//空视图
    private RecyclerView rv_task_list;//列表
    List<AppGetCandyList.ListBean> list = new ArrayList<>();
    private final int pageNo = 1;
    private TextView tv_cumulative;//累计
    private TextView tv_consumable;//可兑
    private TextView tv_payment_details;//收支类型
    private RelativeLayout rl_payment_details;//收支选择
    private TabLayout tab_lollipop_tab_layout;//切换
    private ViewPager2 lollipop_view_pager;//翻页
    private int tab1BgColor, tab2BgColor, tab1TextColor, tab2TextColor;

    private SelectPaymentDetailsPopupWindow selectPaymentDetailsPopupWindow; // 收支详情 弹窗
    private int currentSelectPaymentDetailsType;
    /**
     * "0" means the 获取 side and "1" the 使用 side. Only onTabSelected changes it, and createDialog
     * reads it to pick the dialog and the fragment.
     */
    private String FragmentType = "0";
    /**
     * Filter labels last shown for the 获取 and 使用 sides. Each is restored to the filter row when
     * its tab is selected again, and each starts as the same text the dialog's 全部 entry maps to.
     */
    private String paymentDetail0 = "全部类型";
    private String paymentDetail1 = "全部类型";
    /**
     * Hold the most recent dialog of each side, so the selection callback can dismiss it and
     * onDestroy can close any that is still on screen.
     */
    private LollipopDialog typeDialog0;
    private LollipopDialog typeDialog1;
    /**
     * Kept from initAdapter so createDialog can ask the matching fragment to reload.
     */
    private LoliipopRecordFragment leftFragment;
    private LoliipopRecordFragment rightFragment;
    public static void start(Context context) {
        context.startActivity(new Intent(context, LollipopRecordActivity1.class));
    }

    @Override
    protected int getTitleTopMargin() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lollipop_record1);
        StatusBarUtil.statusBarLightMode(this);
        // initVariables must run before initTabLayout because initTabStyle reads the tab colors.
        // initViews must run before both because they use the views it finds.
        initVariables();
        initViews();
        initTabLayout();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so it is not left attached to the finished
        // activity.
        if (typeDialog0 != null && typeDialog0.isShowing()) {
            typeDialog0.dismiss();
        }
        if (typeDialog1 != null && typeDialog1.isShowing()) {
            typeDialog1.dismiss();
        }

    }

    private void initVariables() {
        tab1BgColor = ContextCompat.getColor(this, R.color.color_999999);
        tab1TextColor = ContextCompat.getColor(this, R.color.white);
        tab2BgColor = ContextCompat.getColor(this, R.color.white);
        tab2TextColor = ContextCompat.getColor(this, R.color.black);
    }

    private void initViews() {
        // The right-hand 规则 action opens the lollipop rule page from UrlUtils in a web view.
        initTitleBar0(true, true, "棒棒糖记录", "规则", getColor(R.color.lollipop_right_title_color), view -> UrlUtils.goToWebView(LollipopRecordActivity1.this, UrlUtils.getLollipopUrl()));
        tv_cumulative = findViewById(R.id.tv_cumulative);
        tv_consumable = findViewById(R.id.tv_consumable);
        tv_payment_details = findViewById(R.id.tv_payment_details1);
        rl_payment_details = findViewById(R.id.rl_payment_details);
        tab_lollipop_tab_layout = findViewById(R.id.tab_lollipop_tab_layout);
        lollipop_view_pager = findViewById(R.id.lollipop_view_pager);
        rl_payment_details.setOnClickListener(this);

    }

    private void initTabLayout() {
        // Both tabs use the same custom layout, and initTabStyle later writes each label and color
        // pair into it.
        tab_lollipop_tab_layout.addTab(tab_lollipop_tab_layout.newTab().setCustomView(R.layout.item_loliipop_tab));
        tab_lollipop_tab_layout.addTab(tab_lollipop_tab_layout.newTab().setCustomView(R.layout.item_loliipop_tab));
        initTabStyle(0, "获取", true);
        initTabStyle(1, "使用", false);
        // 设置 Tab 点击事件
        tab_lollipop_tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Position 0 restyles the tabs with 获取 selected and restores its saved filter
                // label. Any other position does the same for 使用.
                if (position == 0) {
                    initTabStyle(0, "获取", true);
                    initTabStyle(1, "使用", false);
                    FragmentType = "0";
                    tv_payment_details.setText(paymentDetail0);
                } else {
                    initTabStyle(0, "获取", false);
                    initTabStyle(1, "使用", true);
                    FragmentType = "1";
                    tv_payment_details.setText(paymentDetail1);
                }
                // 切换 ViewPager2 的内容
                lollipop_view_pager.setCurrentItem(position, true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        lollipop_view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // 同步 TabLayout 选中状态
                TabLayout.Tab tab = tab_lollipop_tab_layout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }
        });
    }

    private void initAdapter() {
        List<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
        // The argument "0" or "1" matches FragmentType. The list order puts the 获取 fragment at
        // page 0 and 使用 at page 1, the same order as the tabs.
        leftFragment = LoliipopRecordFragment.newInstance("0");
        rightFragment = LoliipopRecordFragment.newInstance("1");
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        LoliipopFragmentStateAdapter adapter = new LoliipopFragmentStateAdapter(this, fragments);
        lollipop_view_pager.setAdapter(adapter);
        lollipop_view_pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

    }

    /**
     * Sets the label and colors of one tab. The selected tab gets the color_999999/white pair and
     * the unselected tab gets the white/black pair.
     */
    private void initTabStyle(int position, String label, boolean isSelect) {
        TabLayout.Tab tab = tab_lollipop_tab_layout.getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            LinearLayout rootLayout = tab.getCustomView().findViewById(R.id.tab_root_layout);
            TextView tabText = tab.getCustomView().findViewById(R.id.tab_text);
            tabText.setText(label);
            if (position == 0) {
                rootLayout.setBackgroundColor(isSelect ? tab1BgColor : tab2BgColor);
                tabText.setTextColor(isSelect ? tab1TextColor : tab2TextColor);
            } else {
                rootLayout.setBackgroundColor(isSelect ? tab1BgColor : tab2BgColor);
                tabText.setTextColor(isSelect ? tab1TextColor : tab2TextColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the filter row is registered with this listener, in initViews.
        if (id == R.id.rl_payment_details) {
            createDialog();
        }
    }

    private void createDialog() {
        // A new dialog is built on each tap and replaces the one held for that side.
        if (FragmentType.equals("0")) {
            typeDialog0 = new LollipopDialog(this, FragmentType, (types, position) -> {
                LollipopTypeBean typeBean = types.get(position);
                // The dialog's 全部 entry is shown as 全部类型, the same text the label starts with.
                if (typeBean.getName().equals("全部")) {
                    tv_payment_details.setText("全部类型");
                } else {
                    tv_payment_details.setText(typeBean.getName());
                }
                //选中之后调取相关接口
                if (leftFragment != null) {
                    // The dialog index is passed on as it is, except that index 3 is sent as 4, so
                    // picking the fourth entry loads with 4. The dialog closes only when the
                    // fragment calls back.
                    leftFragment.clickLoadData(position==3?4:position, code -> typeDialog0.dismiss());
                }
                // Saved from the TextView after it is set, so returning to this tab shows the same
                // filter.
                paymentDetail0 = tv_payment_details.getText().toString();
            });
            typeDialog0.setCancelable(true);
            typeDialog0.setCanceledOnTouchOutside(true);
            typeDialog0.show();
            // Called after show with the label last chosen for this side, so the dialog receives
            // the current filter.
            typeDialog0.changTypeClick(paymentDetail0);
        } else {
            typeDialog1 = new LollipopDialog(this, FragmentType, (types, position) -> {
                LollipopTypeBean typeBean = types.get(position);
                if (typeBean.getName().equals("全部")) {
                    tv_payment_details.setText("全部类型");
                } else {
                    tv_payment_details.setText(typeBean.getName());
                }
                //选中之后调取相关接口
                if (rightFragment != null) {
                    // Unlike the 获取 side, the 使用 side passes the dialog index unchanged.
                    rightFragment.clickLoadData(position, code -> typeDialog1.dismiss());
                }
                paymentDetail1 = tv_payment_details.getText().toString();
            });
            typeDialog1.setCancelable(true);
            typeDialog1.setCanceledOnTouchOutside(true);
            typeDialog1.show();
            typeDialog1.changTypeClick(paymentDetail1);
        }
    }

    @Override
    public void onActionGetCandyListSuccess(AppGetCandyList appGetCandyList) {
        closeLoading();
        // Fills the cumulative and redeemable totals from the response counts, written as plain
        // numbers.
        tv_cumulative.setText(String.valueOf(appGetCandyList.getCandy_count()));
        tv_consumable.setText(String.valueOf(appGetCandyList.getCandy_count_use()));
    }

    @Override
    public void onActionGetCandyListFailed(String message) {
        closeLoading();
        ToastUtils.showText(message);
    }

    @Override
    public void onDataPass(String getCandy, String useCandy) {
        // Fragments push the two totals as ready-made strings, which replace whatever the
        // candy-list callback last wrote.
        tv_cumulative.setText(getCandy);
        tv_consumable.setText(useCandy);
    }


}
