/*
 * Runs the VIP membership screen: a horizontal list of VIP goods, a parent feedback list and a Q&A
 * list under two tabs, the signed-in user's VIP status, detail popups for eight privileges, and
 * the purchase flow. loadVipData starts the goods request, both feedback requests and, when a
 * token is stored, the user-info request, all through VipModel and LoginModel. Their callbacks
 * refill the shared lists in place, select the first goods item and call refreshUI to switch
 * between the owner layout and the shop layout. A pay tap is checked against the token, the
 * selected goods and the agreement checkbox, then goes through the privacy dialog and the pay
 * dialog to createAppOrder and PayManager. A successful payment reloads everything through
 * loadVipData.
 */
package com.nordavia.ai.view.main.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.adapter.ParentFeedbackAdapter;
import com.nordavia.ai.adapter.QaAdapter;
import com.nordavia.ai.adapter.VipGoodsAdapter;
import com.nordavia.ai.adapter.VipPrivilegesDetailAdapter;
import com.nordavia.ai.lib_base.model.GetUserInfoSuccessedEvent;
import com.nordavia.ai.lib_base.model.PaySuccessedEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppCreateOrder;
import com.nordavia.ai.lib_network.bean.AppGetVipFeedBack;
import com.nordavia.ai.lib_network.bean.AppGetVipGoodsList;
import com.nordavia.ai.lib_network.bean.AppUserInfo;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.interfacee.VipDataContract;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.lib_network.model.VipModel;
import com.nordavia.ai.lib_pay.PayManager;
import com.nordavia.ai.model.home.VipPrivilegeDetail;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is its own click listener and its own view for four model requests: feedback list,
 * goods list, user info and order creation. Results arrive through the on...Success and
 * on...Failed callbacks below.
 */
public class VipFragment extends BaseFragment implements View.OnClickListener,
        VipDataContract.ActionGetFeedBackListView,
        VipDataContract.ActionGetMyGoodsListView,
        LoginDataContract.ActionGetUserInfoView,
        VipDataContract.ActionCreateOrderView {

    /**
     * Argument key read in onResume; only the value "MineVip" makes the fragment reload on every
     * resume.
     */
    private static final String EXTRA_FROM = "extra_from";

    private LinearLayout lay_feedback;
    private TextView tv_feedback;
    private RecyclerView rv_feedback;
    private ParentFeedbackAdapter feedbackAdapter;
    private TextView tv_qa;
    private RecyclerView rv_qa;
    private QaAdapter qaAdapter;
    private RecyclerView rvVipGoods;
    private VipGoodsAdapter vipGoodsAdapter;

    private LinearLayout ll_feed_back_empty;

    private ImageView img_vip_privileges_practice;
    private LinearLayout lay_vip_privileges_practice;
    private LinearLayout lay_vip_privileges_replay;
    private LinearLayout lay_vip_privileges_album;
    private LinearLayout lay_vip_privileges_download;
    private LinearLayout lay_vip_privileges_discount;
    private LinearLayout lay_vip_privileges_gift;
    private LinearLayout lay_vip_privileges_blind_box;
    private LinearLayout lay_vip_privileges_priority;

    private ImageView iv_avatar;
    private TextView tv_user_name;
    private TextView tv_vip_status_note;
    private TextView tv_vip_validity_period;
    private TextView tv_pay_price;
    private TextView tv_vip_name;
    private TextView tv_agreement;
    private TextView tv_auto_renewal;

    private PopupWindow vipPrivilegesPopupWindow;
    /**
     * The three lists are handed to their adapters in bindData, and the callbacks update them with
     * clear and addAll followed by a notify call, without assigning new list objects.
     */
    private List<AppGetVipGoodsList.ListBean> goodsList = new ArrayList<>();
    private List<AppGetVipFeedBack> feedbackList = new ArrayList<>();
    private List<AppGetVipFeedBack> qaList = new ArrayList<>();
    /**
     * Stays null until a user-info request succeeds and is reset to null in loadVipData when no
     * token is stored; while it is null, isBuyVip returns false.
     */
    AppUserInfo appUserInfo;

    private LinearLayout lay_pay_way;
    private FrameLayout lay_pay;
    private LinearLayout lay_vip_pay;
    private FrameLayout lay_vip_privileges;
    private ViewGroup lay_user_buy_info;
    private LinearLayout lay_vip_shop;
    private RefreshLayout refreshLayout;

    private LoginModel loginModel;
    private VipModel vipModel;
    /**
     * Set only by updatePayInfo, either when the goods list loads or when the user picks an item;
     * the pay click and startPay read it.
     */
    private AppGetVipGoodsList.ListBean selectedGoodsBean;
    private TextView txt_original_price;
    private VipPayDialog payDialog;
    private ImageView check_btn;
    private VipPrivacyDialog privacyDialog;

    /**
     * These values are sent to getVipFeedBack and come back as the type argument of
     * onActionGetFeedBackListSuccess, which tells the two lists apart.
     */
    private static final int FEED_BACK_QA_TYPE = 1;
    private static final int FEED_BACK_TYPE = 2;

    /**
     * The tab currently shown, set by the tv_feedback and tv_qa clicks; it starts on the feedback
     * tab.
     */
    private int currentFeedBackType = FEED_BACK_TYPE;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip_layout;
    }

    public static VipFragment newInstance() {
        return new VipFragment();
    }

    /**
     * The given string is stored as a serializable argument under EXTRA_FROM and read back in
     * onResume.
     */
    public static VipFragment newInstance(String from) {
        VipFragment fragment = new VipFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_FROM, from);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A fragment created with "MineVip" reloads each time it resumes. Other instances load only
     * through setUserVisibleHint or pull-to-refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            String extra = (String) getArguments().getSerializable(EXTRA_FROM);
            if (TextUtils.equals(extra, "MineVip")) {
                loadVipData();
            }
        }
    }

    private boolean mIsInitialized = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible is false before the view is attached, so a hint delivered before that point
        // does not start a load.
        if (isVisibleToUser && isVisible()) {
            loadVipData();
        }
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        // The fragment fills all three view roles of VipModel. LoginModel gets it only in the
        // user-info slot and null everywhere else.
        vipModel = new VipModel(this, this, this);
        loginModel = new LoginModel(null, null, null, null, this, null);
        // Needs an attached context, because each entry's title comes from getString.
        initPrivilegeData();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        lay_feedback = view.findViewById(R.id.lay_feedback);
        tv_feedback = view.findViewById(R.id.tv_feedback);
        rv_feedback = view.findViewById(R.id.rv_feedback);
        tv_qa = view.findViewById(R.id.tv_qa);
        rv_qa = view.findViewById(R.id.rv_qa);
        rvVipGoods = view.findViewById(R.id.rv_vip_goods);

        ll_feed_back_empty = view.findViewById(R.id.ll_empty);

        lay_vip_privileges_practice = view.findViewById(R.id.lay_vip_privileges_practice);
        lay_vip_privileges_replay = view.findViewById(R.id.lay_vip_privileges_replay);
        lay_vip_privileges_album = view.findViewById(R.id.lay_vip_privileges_album);
        lay_vip_privileges_download = view.findViewById(R.id.lay_vip_privileges_download);
        lay_vip_privileges_discount = view.findViewById(R.id.lay_vip_privileges_discount);
        lay_vip_privileges_gift = view.findViewById(R.id.lay_vip_privileges_gift);
        lay_vip_privileges_blind_box = view.findViewById(R.id.lay_vip_privileges_blind_box);
        lay_vip_privileges_priority = view.findViewById(R.id.lay_vip_privileges_priority);

        img_vip_privileges_practice = view.findViewById(R.id.img_vip_privileges_practice);
        lay_pay = view.findViewById(R.id.lay_pay);
        lay_vip_privileges = view.findViewById(R.id.lay_vip_privileges);

        lay_user_buy_info = view.findViewById(R.id.lay_user_buy_info);
        lay_vip_shop = view.findViewById(R.id.lay_vip_shop);
        lay_pay_way = view.findViewById(R.id.lay_pay_way);
        lay_vip_pay = view.findViewById(R.id.lay_vip_pay);
        txt_original_price = view.findViewById(R.id.txt_original_price);

        iv_avatar = view.findViewById(R.id.iv_avatar);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_vip_status_note = view.findViewById(R.id.tv_vip_status_note);
        tv_vip_validity_period = view.findViewById(R.id.tv_vip_validity_period);
        tv_pay_price = view.findViewById(R.id.tv_pay_price);
        tv_vip_name = view.findViewById(R.id.tv_vip_name);
        com.nordavia.ai.lib_common_utils.TextUtils.setDeletionPrice(txt_original_price);
        tv_agreement = view.findViewById(R.id.tv_agreement);
        tv_auto_renewal = view.findViewById(R.id.tv_auto_renewal);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        check_btn = view.findViewById(R.id.check_btn);

        // The refresh layout is used only for pull-to-refresh; there is no paging here.
        refreshLayout.setEnableLoadMore(false);

        // appUserInfo is normally still null at this point, so the shop and pay blocks show until
        // user info arrives.
        refreshUI();
    }

    /**
     * Builds exactly eight entries, and their order is the index contract with onClick (0 is
     * practice, 7 is priority) and with the popup banner pages. The list is cleared first, so a
     * second call does not duplicate entries.
     */
    private void initPrivilegeData() {
        vipPrivilegeDetails.clear();

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_practice,
                getString(R.string.txt_vip_privileges_practice),
                "AI舞伴随行 无限练",
                "",
                "训练过程存档 超清画质无限复看",
                "随时随地想练就练",
                R.drawable.icon_vip_privileges_practice_detail));

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_replay,
                getString(R.string.txt_vip_privileges_replay),
                "回放视频清晰度",
                "",
                "训练过程存档 超清画质无限复看",
                "",
                R.drawable.icon_vip_privileges_replay_detail));

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_album,
                getString(R.string.txt_vip_privileges_album),
                "电子成长相册",
                "",
                "从初学到精进",
                "Al生成舞蹈时光胶囊",
                R.drawable.icon_vip_privileges_album_detail));

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_download,
                getString(R.string.txt_vip_privileges_download),
                "回放视频允许下载",
                "",
                "一键点击存经典",
                "离线回放自由掌控",
                R.drawable.icon_vip_privileges_download_detail));

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_discount,
                getString(R.string.txt_vip_privileges_discount),
                "机构报名费打折",
                "",
                "订AI舞伴，解锁机构折扣",
                "",
                R.drawable.icon_vip_privileges_discount_detail));

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_gift,
                getString(R.string.txt_vip_privileges_gift),
                "棒棒糖兑换礼品",
                "虚拟成就撬动真实惊喜",
                "舞力闯关云端赚棒棒糖",
                "落地合作机构兑换好礼",
                R.drawable.icon_vip_privileges_gift_detail));

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_blind_box,
                getString(R.string.txt_vip_privileges_blind_box),
                "舞蹈成就盲盒",
                "",
                "每完成10小时练习可开启随机实体奖励",
                "",
                R.drawable.icon_vip_privileges_blind_box_detail));

        vipPrivilegeDetails.add(new VipPrivilegeDetail(R.drawable.icon_vip_privileges_priority,
                getString(R.string.txt_vip_privileges_priority),
                "优先参与线下活动权",
                "",
                "孩子的每一次努力都值得站上更大的舞台",
                "",
                R.drawable.icon_vip_privileges_priority_detail));
    }

    /**
     * Switches between two layouts. A VIP user sees lay_user_buy_info with a 28dp bottom margin on
     * the privileges block; everyone else sees the shop and pay blocks with a zero margin. The
     * null checks cover a call made before initViews has bound the views.
     */
    private void refreshUI() {
        boolean isBuyVip = isBuyVip();
        if (lay_user_buy_info != null) {
            lay_user_buy_info.setVisibility(isBuyVip ? View.VISIBLE : View.GONE);
        }
        if (lay_vip_shop != null) {
            lay_vip_shop.setVisibility(isBuyVip ? View.GONE : View.VISIBLE);
        }
        if (lay_vip_pay != null) {
            lay_vip_pay.setVisibility(isBuyVip ? View.GONE : View.VISIBLE);
        }
        if (appUserInfo != null) {
            tv_user_name.setText(appUserInfo.getNickname());
            // The avatar is loaded only when the URL text contains "http"; otherwise the image
            // view keeps what it already shows.
            if (!TextUtils.isEmpty(appUserInfo.getAvatar()) && appUserInfo.getAvatar().contains("http")) {
                ImageLoaderManager.getInstance().displayImageForCircle(iv_avatar, appUserInfo.getAvatar());
            }
            // Puts the VIP end date into the txt_vip_end_date format string; the store title goes
            // into the status note.
            tv_vip_validity_period.setText(String.format(getString(R.string.txt_vip_end_date), appUserInfo.getVip_date()));
            tv_vip_status_note.setText(appUserInfo.getStore_title());
        }

        if (lay_vip_privileges != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lay_vip_privileges.getLayoutParams();
            if (isBuyVip) {
                layoutParams.bottomMargin = ConvertUtils.dp2px(28f);
            } else {
                layoutParams.bottomMargin = 0;
            }
            lay_vip_privileges.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        lay_vip_privileges_practice.setOnClickListener(this);
        lay_vip_privileges_replay.setOnClickListener(this);
        lay_vip_privileges_album.setOnClickListener(this);
        lay_vip_privileges_download.setOnClickListener(this);
        lay_vip_privileges_discount.setOnClickListener(this);
        lay_vip_privileges_gift.setOnClickListener(this);
        lay_vip_privileges_blind_box.setOnClickListener(this);
        lay_vip_privileges_priority.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_qa.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_auto_renewal.setOnClickListener(this);
        lay_pay.setOnClickListener(this);
        check_btn.setOnClickListener(this);

        // Pull-to-refresh repeats the full load. The spinner stops in the goods-list callbacks
        // only, so it waits for that one request and not for feedback or user info.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            loadVipData();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the privilege popup and both dialogs so none of them stays on screen after the
        // view is gone.
        if (vipPrivilegesPopupWindow != null && vipPrivilegesPopupWindow.isShowing()) {
            vipPrivilegesPopupWindow.dismiss();
        }

        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }

        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    private void handleRefreshComplete() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        // Horizontal goods strip; picking an item goes through updatePayInfo, so the price bar
        // always follows the current selection.
        rvVipGoods.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        vipGoodsAdapter = new VipGoodsAdapter(goodsList);
        vipGoodsAdapter.setOnItemSelectedListener(bean -> {
            updatePayInfo(bean);
        });
        rvVipGoods.setAdapter(vipGoodsAdapter);

        LinearLayoutManager feedbackLayoutManager = new LinearLayoutManager(getContext());
        rv_feedback.setLayoutManager(feedbackLayoutManager);

        feedbackAdapter = new ParentFeedbackAdapter(feedbackList);
        rv_feedback.setAdapter(feedbackAdapter);

        rv_qa.setLayoutManager(new LinearLayoutManager(getContext()));
        qaAdapter = new QaAdapter(qaList);
        rv_qa.setAdapter(qaAdapter);
    }

    /**
     * Public entry point for reloading the screen, also called after a successful payment. The
     * isAdded check stops it before getString runs without a context.
     */
    public void loadVipData() {
        super.loadData();

        if (!isAdded()) return;

        // The loading indicator is closed in the goods-list callbacks, not in the feedback or
        // user-info callbacks.
        showLoading(getString(R.string.txt_loading));

        // 获取会员商品列表
        loadVipGoodsList();
        // 家长反馈与常见问题两个标签的列表
        loadFeedBackData(FEED_BACK_TYPE);
        // Both feedback requests run in parallel with the goods request, so their responses can
        // arrive in any order and after the user has switched tabs. The feedback callback handles
        // that case.
        loadFeedBackData(FEED_BACK_QA_TYPE);

        // With no stored token, the user counts as signed out: cached user info is dropped and the
        // non-VIP layout is shown right away without a request.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
            loginModel.getUserInfo();
        } else {
            appUserInfo = null;
            refreshUI();
        }
    }

    private void loadVipGoodsList() {
        vipModel.getVipGoodsList();
    }

    private void loadFeedBackData(int feedbackType) {
        vipModel.getVipFeedBack(feedbackType);
    }

    /**
     * True only when user info has loaded and reports VIP.
     */
    public boolean isBuyVip() {
        if (appUserInfo == null) return false;
        return appUserInfo.isVip();
    }

    @Override
    public void onClick(View v) {
        // Each privilege row opens the popup at its index in vipPrivilegeDetails. The numbers 0 to
        // 7 follow the order of the entries added in initPrivilegeData.
        switch (v.getId()) {
            case R.id.lay_vip_privileges_practice:
                showVipPrivilegesDialog(0);
                break;

            case R.id.lay_vip_privileges_replay:
                showVipPrivilegesDialog(1);
                break;

            case R.id.lay_vip_privileges_album:
                showVipPrivilegesDialog(2);
                break;

            case R.id.lay_vip_privileges_download:
                showVipPrivilegesDialog(3);
                break;

            case R.id.lay_vip_privileges_discount:
                showVipPrivilegesDialog(4);
                break;

            case R.id.lay_vip_privileges_gift:
                showVipPrivilegesDialog(5);
                break;

            case R.id.lay_vip_privileges_blind_box:
                showVipPrivilegesDialog(6);
                break;

            case R.id.lay_vip_privileges_priority:
                showVipPrivilegesDialog(7);
                break;

            // Styles the feedback tab as active and the Q&A tab as inactive, then shows either the
            // feedback list or the shared empty placeholder, depending on what feedbackList holds
            // at this moment.
            case R.id.tv_feedback:
                // 切换到反馈标签
                currentFeedBackType = FEED_BACK_TYPE;
                tv_feedback.setBackgroundResource(R.drawable.icon_feed_back_tab_selected_left);
                tv_feedback.setTextColor(Color.parseColor("#FFFFFF"));
                tv_qa.setBackgroundColor(Color.TRANSPARENT);
                tv_qa.setTextColor(Color.parseColor("#AF7434"));

                rv_qa.setVisibility(View.GONE);
                if (feedbackList.isEmpty()) {
                    ll_feed_back_empty.setVisibility(View.VISIBLE);
                    rv_feedback.setVisibility(View.GONE);
                } else {
                    ll_feed_back_empty.setVisibility(View.GONE);
                    rv_feedback.setVisibility(View.VISIBLE);
                }

                break;

            // Mirror of the feedback tab case: the Q&A list or the placeholder is chosen from the
            // current contents of qaList.
            case R.id.tv_qa:
                // 切换到QA标签
                currentFeedBackType = FEED_BACK_QA_TYPE;

                tv_feedback.setBackgroundColor(Color.TRANSPARENT);
                tv_feedback.setTextColor(Color.parseColor("#AF7434"));
                tv_qa.setBackgroundResource(R.drawable.icon_feed_back_tab_selected_right);
                tv_qa.setTextColor(Color.parseColor("#FFFFFF"));

                rv_feedback.setVisibility(View.GONE);
                if (qaList.isEmpty()) {
                    ll_feed_back_empty.setVisibility(View.VISIBLE);
                    rv_qa.setVisibility(View.GONE);
                } else {
                    ll_feed_back_empty.setVisibility(View.GONE);
                    rv_qa.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_agreement:
                // 打开协议页面
                UrlUtils.goToWebView(getContext(), UrlUtils.getVipMemberUrl());
                break;

            case R.id.tv_auto_renewal:
                // 打开自动续费协议页面
                UrlUtils.goToWebView(getContext(), UrlUtils.getVipRenewUrl());
                break;

            // Checks run in this order: a stored token (otherwise go to login), a selected goods
            // item, an id above zero, a price above zero. Only then is the agreement checkbox
            // considered. Each failed check shows a toast and stops.
            case R.id.lay_pay:
                // 处理支付：发起支付流程
                if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
                    ToastUtils.showLongText(getString(R.string.txt_please_login));
                    LoginActivity.start(getContext());
                    return;
                }
                if (selectedGoodsBean == null) {
                    ToastUtils.showLongText(getString(R.string.txt_please_select_goods));
                    return;
                }
                if (selectedGoodsBean.getId() <= 0) {
                    ToastUtils.showLongText(getString(R.string.txt_good_id_empty));
                    return;
                }
                if (selectedGoodsBean.getPriceDouble() <= 0) {
                    ToastUtils.showLongText(getString(R.string.txt_good_price_empty));
                    return;
                }
                // When the checkbox is not selected, the privacy dialog comes first, and
                // confirming it selects the box and opens the pay dialog. When the box is already
                // selected, the pay dialog opens directly.
                if (!check_btn.isSelected()) {
                    showPrivacyDialog();
                } else {
                    showPayDialog();
                }
                break;

            case R.id.check_btn:
                // The selected state of check_btn records agreement acceptance; the pay click
                // reads it.
                check_btn.setSelected(!check_btn.isSelected());
                break;

            default:
                break;
        }
    }

    /**
     * Any pay dialog already showing is closed first, so only one is open. Submitting the new
     * dialog starts order creation.
     */
    private void showPayDialog() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        payDialog = new VipPayDialog(getActivity());
        payDialog.show();
        payDialog.setInterfaceListener(new VipPayDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                startPay();
            }
        });
    }

    /**
     * The paying indicator is closed either in onActionCreateOrderFailed or in the payment result
     * callback. The third argument to createAppOrder is always an empty string here.
     */
    private void startPay() {
        showLoading(getString(R.string.txt_paying));
        vipModel.createAppOrder(selectedGoodsBean.getPriceDouble(), selectedGoodsBean.getId(), "");
    }

    /**
     * Fills the list for the response type and keeps the placeholder in sync with the visible tab.
     * For a non-empty result, the placeholder is swapped for the list only when the type matches
     * the current tab. Example: the user is on the Q&A tab with the placeholder showing and a
     * feedback response arrives with items; the placeholder stays, feedbackList is filled, and it
     * appears when the user taps tv_feedback.
     */
    @Override
    public void onActionGetFeedBackListSuccess(int type, List<AppGetVipFeedBack> vipFeedBackList) {
        if (vipFeedBackList != null && !vipFeedBackList.isEmpty()) {
            // The whole feedback section is made visible once any non-empty response arrives; this
            // method never hides it.
            lay_feedback.setVisibility(View.VISIBLE);
            if (ll_feed_back_empty.getVisibility() == View.VISIBLE) {
                if (currentFeedBackType == FEED_BACK_TYPE && type == FEED_BACK_TYPE) {
                    ll_feed_back_empty.setVisibility(View.GONE);
                    rv_feedback.setVisibility(View.VISIBLE);
                } else if (currentFeedBackType == FEED_BACK_QA_TYPE && type == FEED_BACK_QA_TYPE) {
                    ll_feed_back_empty.setVisibility(View.GONE);
                    rv_qa.setVisibility(View.VISIBLE);
                }
            }
            if (type == FEED_BACK_QA_TYPE) {
                qaList.clear();
                qaList.addAll(vipFeedBackList);
                qaAdapter.notifyDataSetChanged();
            }
            if (type == FEED_BACK_TYPE) {
                feedbackList.clear();
                feedbackList.addAll(vipFeedBackList);
                feedbackAdapter.notifyDataSetChanged();
            }
        } else {
            // 接口返回空
            if (type == FEED_BACK_QA_TYPE) {
                qaList.clear();
                qaAdapter.notifyDataSetChanged();
            }
            if (type == FEED_BACK_TYPE) {
                feedbackList.clear();
                feedbackAdapter.notifyDataSetChanged();
            }
            if ((rv_feedback.getVisibility() == View.VISIBLE && type == FEED_BACK_TYPE)
            || (rv_qa.getVisibility() == View.VISIBLE && type == FEED_BACK_QA_TYPE)) {
                ll_feed_back_empty.setVisibility(View.VISIBLE);
                if (type == FEED_BACK_TYPE) {
                    rv_feedback.setVisibility(View.GONE);
                } else {
                    rv_qa.setVisibility(View.GONE);
                }
            } else if (type == currentFeedBackType) {
                ll_feed_back_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces any privacy dialog already showing. Cancelling leaves the checkbox unselected, so
     * the next pay tap shows this dialog again.
     */
    private void showPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        privacyDialog = new VipPrivacyDialog(getActivity());
        privacyDialog.show();
        privacyDialog.setInterfaceListener(new VipPrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                check_btn.setSelected(true);
                showPayDialog();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * A failed feedback request is only logged; both lists keep their earlier contents and the
     * placeholder state is unchanged.
     */
    @Override
    public void onActionGetFeedBackListFailed(String errorMsg) {
        LogUtil.log("VipFragment.onActionGetFeedBackListFailed():" + errorMsg);
    }

    @Override
    public void onActionGetMyGoodsListSuccess(AppGetVipGoodsList appGetVipGoodsList) {
        // Closes the indicator from loadVipData and ends any pull-to-refresh, whatever the
        // response contains.
        closeLoading();
        handleRefreshComplete();
        // 处理商品列表数据
        if (appGetVipGoodsList != null && appGetVipGoodsList.getList() != null) {
            goodsList.clear();
            goodsList.addAll(appGetVipGoodsList.getList());
            vipGoodsAdapter.notifyDataSetChanged();

            if (!goodsList.isEmpty()) {
                vipGoodsAdapter.setSelectedPosition(0);
                updatePayInfo(goodsList.get(0));
            }
        }
    }

    @Override
    public void onActionGetMyGoodsListFailed(String errorMsg) {
        // The server message is shown when present, otherwise the generic goods-list error string.
        closeLoading();
        handleRefreshComplete();
        // 处理获取失败
        ToastUtils.showLongText(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_get_vip_shop_list_error) : errorMsg);
    }

    /**
     * Stores the chosen item for the pay click, shows the price and the title type name joined by
     * a slash, and puts the goods title into the txt_open_vip_shop_name format string.
     */
    private void updatePayInfo(AppGetVipGoodsList.ListBean bean) {
        selectedGoodsBean = bean;
        tv_pay_price.setText(bean.getPrice() + "/" + bean.getTitle_type_name());
        // The format string is read from ContextHolder's context, not from the fragment.
        tv_vip_name.setText(String.format(ContextHolder.getContext().getString(R.string.txt_open_vip_shop_name), bean.getTitle()));
    }

    @Override
    public void onActionGetUserInfoSuccess(AppUserInfo appUserInfo) {
        // On success the user's age is saved to shared preferences, the layout is redrawn for VIP
        // or non-VIP, and GetUserInfoSuccessedEvent is posted. A null body only shows a failure
        // toast.
        if (appUserInfo != null) {
            this.appUserInfo = appUserInfo;
            SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_USER_AGE, appUserInfo.getAges());
            refreshUI();
            EventBus.getDefault().post(new GetUserInfoSuccessedEvent());
        } else {
            ToastUtils.showLongText(getString(R.string.txt_get_user_info_failed));
        }
    }

    @Override
    public void onActionGetUserInfoFailed(String errorMsg) {
        // The cached appUserInfo is not cleared on failure, so the layout keeps its last state.
        ToastUtils.showLongText(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_get_user_info_failed) : errorMsg);
    }

    /**
     * Copies the order fields into PayManager's parameters, turning the timestamp into a string
     * and passing the notify URL as extData, then starts payment with the WECHAT pay type.
     */
    @Override
    public void onActionCreateOrderSuccess(AppCreateOrder data) {
        PayManager.PaymentParams params = new PayManager.PaymentParams();
        params.appId = data.getAppid();
        params.partnerId = data.getPartnerid();
        params.prepayId = data.getPrepayid();
        params.nonceStr = data.getNoncestr();
        params.timeStamp = String.valueOf(data.getTimestamp());
        params.sign = data.getSign();
        params.extData = data.getNotify_url();

        // On success a PaySuccessedEvent is posted and the screen reloads, so the VIP state and
        // layout update. On any other result the returned message is shown, or the generic failure
        // text when the message is empty. closeLoading runs after both branches.
        PayManager.getInstance().startPayment(getActivity(), PayManager.PayType.WECHAT, params, (result, message) -> {
            if (result == PayManager.PayResult.SUCCESS) {
                ToastUtils.showLongText(getString(R.string.txt_pay_success));
                EventBus.getDefault().post(new PaySuccessedEvent());
                loadVipData();
            } else {
                ToastUtils.showLongText(TextUtils.isEmpty(message) ? getString(R.string.txt_pay_failed) : message);
            }
            closeLoading();
        });
    }

    @Override
    public void onActionCreateOrderFailed(String errorMsg) {
        // Order creation failed, so payment never starts and the paying indicator is closed here.
        closeLoading();
        ToastUtils.showLongText(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_pay_failed) : errorMsg);
    }

    /**
     * Filled by initPrivilegeData. The popup index and the banner page position both read this
     * list by position.
     */
    private List<VipPrivilegeDetail> vipPrivilegeDetails = new ArrayList<>();
    private float mOriginalHeight;

    /**
     * Indices outside 0 to size-1 return without showing anything. Each call inflates a new view,
     * builds a new PopupWindow and stores it in vipPrivilegesPopupWindow.
     */
    public void showVipPrivilegesDialog(int index) {
        if (index < 0 || index >= vipPrivilegeDetails.size()) {
            return;
        }

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_vip_privileges_detail, null);

        // 测量内容视图
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 获取屏幕高度
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;

        // 计算实际需要的高度（内容高度），但不超过屏幕高度的80%
        int contentHeight = popupView.getMeasuredHeight();
        // The window height is the content height, capped at 80% of the screen. Example: screen
        // 2400px, content 2100px, cap (int)(2400*0.8)=1920, so the window is 1920px tall.
        int popupHeight = Math.min(contentHeight, (int) (screenHeight * 0.8));

        // 创建 PopupWindow，设置宽度为屏幕宽度，高度为实际需要的高度
        vipPrivilegesPopupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                popupHeight,
                true
        );
        vipPrivilegesPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        ImageView img_vip_privileges_icon = popupView.findViewById(R.id.img_vip_privileges_icon);
        TextView tv_vip_privileges_title = popupView.findViewById(R.id.tv_vip_privileges_title);
        BannerViewPager<VipPrivilegeDetail> bannerViewPager = popupView.findViewById(R.id.banner);
        ImageView img_close = popupView.findViewById(R.id.img_close);

        // The header shows the tapped privilege at first; the page callback updates it when the
        // user swipes.
        VipPrivilegeDetail detail = vipPrivilegeDetails.get(index);

        img_vip_privileges_icon.setImageResource(detail.getIconRes());
        tv_vip_privileges_title.setText(detail.getTopTitle());

        // 显示部分前后item
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int itemWidth = ConvertUtils.dp2px(259f);
        int pageMargin = ConvertUtils.dp2px(12f);
        // Leaves room on each side for the neighbouring pages to show. Example: width 1080px at
        // density 3 gives an item of 777px and a margin of 36px, so (1080-777-72)/2 = 115px on
        // each side, with integer division dropping the half pixel.
        int revealWidth = (screenWidth - itemWidth - 2 * pageMargin) / 2;

        VipPrivilegesDetailAdapter adapter = new VipPrivilegesDetailAdapter();

        // Banner settings: no loop, no auto-play, indicator hidden. The page callback updates the
        // header icon and title with the entry at the new position. Because looping is off, the
        // position is used directly as a list index.
        bannerViewPager.setIndicatorSliderGap(BannerUtils.dp2px(2f))
                .setPageStyle(0)
                .setAutoPlay(false)
                .setCanLoop(false)
                .setPageMargin(pageMargin)
                .setRevealWidth(revealWidth, revealWidth)
                .registerLifecycleObserver(getLifecycle())
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        VipPrivilegeDetail detail = vipPrivilegeDetails.get(position);
                        img_vip_privileges_icon.setImageResource(detail.getIconRes());
                        tv_vip_privileges_title.setText(detail.getTopTitle());
                    }
                })
                .setIndicatorVisibility(View.GONE)
                .setAdapter(adapter).create(vipPrivilegeDetails);

        // Jumps without animation to the tapped privilege, so the banner opens on that page and
        // not on page 0.
        bannerViewPager.setCurrentItem(index, false);

        // 点击内容区域上方关闭 PopupWindow
        popupView.setOnTouchListener((v, event) -> {
            View contentLayout = popupView.findViewById(R.id.pop_layout);
            int top = contentLayout.getTop();
            int touchY = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP && touchY < top) {
                vipPrivilegesPopupWindow.dismiss();
            }
            return true;
        });

        // 关闭按钮点击事件
        img_close.setOnClickListener(v -> {
            vipPrivilegesPopupWindow.dismiss();
        });

        vipPrivilegesPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        Window mWindow = getActivity().getWindow();
        // Restores full window alpha and clears the dim flag on dismissal, undoing the dimming
        // applied after showAtLocation.
        vipPrivilegesPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams attributes = mWindow.getAttributes();
            attributes.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mWindow.setAttributes(attributes);
        });
        // 显示 PopupWindow
        vipPrivilegesPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        // Dims the activity window to 0.8 alpha while the popup is open; the dismiss listener
        // above sets it back to 1.
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.alpha = 0.8f;
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.setAttributes(attributes);
    }
}
