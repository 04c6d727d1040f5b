/*
 * Drives the "Mine" tab screen: it shows the signed-in user's profile, practice totals and VIP
 * state, a list of menu rows, a promotional banner and an avatar photo picker. Each refresh runs
 * through getUserInfo, which resets the UI from the stored token, asks homeModel for the banner
 * and, when a token and network are present, asks loginModel for the profile; results come back
 * through the contract callbacks this fragment implements. Avatar changes flow from the popup to
 * the camera or gallery, then through onActivityResult, uploadImageToServer, aiModel's upload,
 * loginModel.saveStudent, and finally a LoginSuccessedEvent that triggers another profile reload.
 * EventBus events for login, logout and account deletion also update the screen.
 */
package com.nordavia.ai.view.main.mine.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.HomeSecondBannerAdapter;
import com.nordavia.ai.lib_ai.view.ClassSureDialog;
import com.nordavia.ai.lib_base.model.AccountDeleteSuccessedEvent;
import com.nordavia.ai.lib_base.model.GetUserInfoSuccessedEvent;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_base.model.LogoutSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.PromptDialogFragment;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_commin_ui.utils.CommonUiUtils;
import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;
import com.nordavia.ai.lib_common_utils.CommonUtils;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.NetWorkInfoUtils;
import com.nordavia.ai.lib_common_utils.SDCardUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_config.ConstantValue;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.ActionUpload;
import com.nordavia.ai.lib_network.bean.AppHomeBanner;
import com.nordavia.ai.lib_network.bean.AppSaveStudent;
import com.nordavia.ai.lib_network.bean.AppUserInfo;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.interfacee.HomeDataContract;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.lib_network.model.HomeModel;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.utils.Utils;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.flutter.FlutterFeatureActivity;
import com.nordavia.ai.view.main.home.VipActivity;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.nordavia.ai.view.main.mine.activity.AppSettingsActivity;
import com.nordavia.ai.view.main.mine.activity.HelpAndFeedBackActivity;
import com.nordavia.ai.view.main.mine.activity.MemberSubscriptionRecordActivity;
import com.nordavia.ai.view.main.mine.activity.MyCollectionActivity;
import com.nordavia.ai.view.main.mine.activity.PersonalDataActivity;
import com.nordavia.ai.view.main.mine.activity.PracticeRecordActivity;
import com.nordavia.ai.view.main.screenshare.ScreenShareActivity;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most actions are gated on the token stored in SharedPreferencesUtil. An empty token counts as
 * logged out: the screen shows zeroed stats, and any click opens the login screen. The
 * store-checking preference hides VIP panels, the banner and two menu rows.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, LoginDataContract.ActionSaveStudentView, LoginDataContract.ActionGetUserInfoView, AiDataContract.ActionUploadView, HomeDataContract.ActionGetHomeBannerView {
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (200) from a camera capture
     * (300).
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 200;
    private static final int FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5 = 300;
    /**
     * File name in the app's external DCIM directory. openCamera writes it and onActivityResult
     * rebuilds the same path, so both must keep using this constant.
     */
    public static final String IMAGE = "camera_photos.jpg";
    private ImageView iv_mine_avatar;
    private TextView tv_user_name;
    private TextView tv_not_login;
    private TextView tv_age;
    private TextView tv_mine_vip;
    private TextView tv_mine_vip_become_member;
    /**
     * Last profile returned by a successful load. The gift exchange row uses its active URL when
     * present; otherwise it stays null.
     */
    private AppUserInfo userInfo;
    private TextView tv_practice_total_times;
    private TextView tv_practice_total_duration;
    private TextView tv_practice_total_lollipop;
    private TextView tv_mine_vip_validity;
    /**
     * Created each time openImageChooserActivity runs. onClick dismisses it from the camera and
     * photo buttons, so those buttons are only reachable while it exists.
     */
    private PopupWindow selectPhotoPopupWindow;
    /**
     * Created lazily and reused for every account-deleted prompt, so repeated events configure one
     * dialog instead of stacking new ones.
     */
    private PromptDialogFragment confirmTipsDialogFragment;
    private LoginModel loginModel;
    private ConstraintLayout cl_mine_bg;
    private AiModel aiModel;
    private LinearLayout ll_mine_bottom;
    private HomeModel homeModel;
    private BannerViewPager second_banner_view;
    private ConstraintLayout ll_not_vip;
    private LinearLayout ll_vip;
    private LinearLayout ll_tag1;
    private LinearLayout ll_tag2;
    private LinearLayout ll_tag3;
    /**
     * Set in initViews and read by initListeners to build the bottom rows. Its titles also serve
     * as click tags that onClick matches.
     */
    private MenuItem[] menuItems;

    public static Fragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment instance can get onViewCreated more than once when its view is rebuilt, so
        // the isRegistered check avoids registering twice; unregistering happens only in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 识别ViewPager中的fragment的显示和消失
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads without a loading dialog, and only when the tab becomes visible while the
        // fragment is already shown.
        if (isVisibleToUser) {
            if (isVisible()) {
                //Fragment可视的情况下才会有效地加载
                getUserInfo(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with a loading dialog only when the host activity reports channel 3 as current,
        // so resuming while another tab is selected does not fetch.
        MainActivity ma = (MainActivity) getActivity();
        // 3：当前处于"我的"页签
        if (ma != null && ma.getCurrentChannel() == 3) {
            getUserInfo(true);
        }

    }

    @Override
    public void onDestroy() {
        // Tears down UI that could outlive the fragment: the photo popup, the account-deleted
        // dialog and the EventBus subscription.
        super.onDestroy();
        if (selectPhotoPopupWindow != null && selectPhotoPopupWindow.isShowing()) {
            selectPhotoPopupWindow.dismiss();
        }
        if (confirmTipsDialogFragment != null) {
            confirmTipsDialogFragment.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * The UI is reset from the token before anything else, so a logged-out user sees zeroed fields
     * even when the early returns skip the request. Example: with an empty token, only
     * refreshUiByLoginStatus and the banner request run.
     */
    private void getUserInfo(boolean showTipsLoading) {
        refreshUiByLoginStatus();
        // The banner request runs whether or not a user is signed in; its result arrives in
        // onActionGetHomeBannerSuccess or onActionGetHomeBannerFailed.
        homeModel.getHomeBanner(2);
        //验证token
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Without a network the profile request is skipped silently, so the last shown values stay
        // on screen.
        if (NetWorkInfoUtils.isNetWorkError(getContext())) {
            return;
        }
        // The loading dialog opened here is closed by onActionGetUserInfoSuccess or
        // onActionGetUserInfoFailed.
        if (showTipsLoading) {
            showLoading(getString(R.string.txt_loading));
        }
        loginModel.getUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LoginSuccessedEvent e) {
        getUserInfo(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LogoutSuccessedEvent e) {
        // Only the avatar is reset here; the other fields change on the next getUserInfo, when
        // refreshUiByLoginStatus sees the cleared token.
        iv_mine_avatar.setImageResource(R.drawable.icon_no_login);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(AccountDeleteSuccessedEvent e) {
        iv_mine_avatar.setImageResource(R.drawable.icon_no_login);
        // The guard keeps getView() and requireContext() from being used after the fragment has
        // left its host; posting to the view queue runs the dialog setup after the current event
        // dispatch.
        if (isAdded() && !isDetached() && !isRemoving()) {
            getView().post(() -> {
                if (confirmTipsDialogFragment == null) {
                    confirmTipsDialogFragment = new PromptDialogFragment(requireContext());
                }
                confirmTipsDialogFragment.setContent(R.string.txt_account_deleted).setSureText(R.string.txt_ok).setMissText(R.string.txt_cancel2).setMissOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        confirmTipsDialogFragment.dismiss();
                    }
                }).setSureOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        confirmTipsDialogFragment.dismiss();
                    }
                });
                // The isAdded check stops a second event from adding the reused dialog while it is
                // still attached. commitAllowingStateLoss lets the transaction go through even
                // after the fragment's state has been saved.
                if (!confirmTipsDialogFragment.isAdded()) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                    transaction.add(confirmTipsDialogFragment, "delete_success_dialog");
                    transaction.commitAllowingStateLoss();
                }
            });

        }
    }

    @Override
    protected void initVariables() {
        // After the base setup, each model is built with this fragment as its listener, so their
        // results return through the contract callbacks below.
        super.initVariables();
        //初始化modle
        loginModel = new LoginModel(null, null, null, this, this, null);
        //图片上传
        aiModel = new AiModel(null, null, null, this, null, null, null, null, null, null);
        homeModel = new HomeModel(null, null, null, null, this, null, null, null);
    }

    @Override
    protected void initViews(View fragmentRootView) {
        super.initViews(fragmentRootView);

        iv_mine_avatar = fragmentRootView.findViewById(R.id.iv_mine_avatar);
        tv_user_name = fragmentRootView.findViewById(R.id.tv_user_name);
        tv_not_login = fragmentRootView.findViewById(R.id.tv_not_login);
        tv_age = fragmentRootView.findViewById(R.id.tv_age);
        tv_mine_vip = fragmentRootView.findViewById(R.id.tv_mine_vip);
        // The text chosen here is replaced by the store title after a successful profile load.
        tv_mine_vip.setText(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false)?R.string.txt_mine_vip2:R.string.txt_mine_vip);
        tv_mine_vip_become_member = fragmentRootView.findViewById(R.id.tv_mine_vip_become_member);
        tv_practice_total_times = fragmentRootView.findViewById(R.id.tv_practice_total_times);
        tv_practice_total_duration = fragmentRootView.findViewById(R.id.tv_practice_total_duration);
        tv_practice_total_lollipop = fragmentRootView.findViewById(R.id.tv_practice_total_lollipop);
        cl_mine_bg = fragmentRootView.findViewById(R.id.cl_mine_bg);
        tv_mine_vip_validity = fragmentRootView.findViewById(R.id.tv_mine_vip_validity);
        ll_not_vip = fragmentRootView.findViewById(R.id.ll_not_vip);
        ll_vip = fragmentRootView.findViewById(R.id.ll_vip);
        ll_tag1 = fragmentRootView.findViewById(R.id.ll_tag1);
        ll_tag2 = fragmentRootView.findViewById(R.id.ll_tag2);
        ll_tag3 = fragmentRootView.findViewById(R.id.ll_tag3);
        second_banner_view = fragmentRootView.findViewById(R.id.second_banner_view);
        ll_mine_bottom = fragmentRootView.findViewById(R.id.ll_mine_bottom);
        // The store-checking variant has seven rows and leaves out gift exchange and subscription
        // records; the normal list has nine.
        if (SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false)){
            menuItems = new MenuItem[]{
                    new MenuItem(R.drawable.icon_mine3, "棒棒糖商城"),
                    new MenuItem(R.drawable.icon_mine1, "练习记录"),
                    new MenuItem(R.drawable.icon_mine2, "我的收藏"),
                    new MenuItem(R.drawable.icon_mine4, "推荐给好友"),
                    new MenuItem(R.drawable.icon_mine5, "TV使用方法"),
                    new MenuItem(R.drawable.icon_mine8, "帮助与反馈"),
                    new MenuItem(R.drawable.icon_mine9, "设置")
            };
        }else {
            menuItems = new MenuItem[]{
                    new MenuItem(R.drawable.icon_mine3, "棒棒糖商城"),
                    new MenuItem(R.drawable.icon_mine1, "练习记录"),
                    new MenuItem(R.drawable.icon_mine2, "我的收藏"),
                    new MenuItem(R.drawable.icon_mine4, "推荐给好友"),
                    new MenuItem(R.drawable.icon_mine5, "TV使用方法"),
                    new MenuItem(R.drawable.icon_mine6, "礼品兑换"),
                    new MenuItem(R.drawable.icon_mine7, "会员订购记录"),
                    new MenuItem(R.drawable.icon_mine8, "帮助与反馈"),
                    new MenuItem(R.drawable.icon_mine9, "设置")
            };
        }
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        // The three stat tags open explanation dialogs, while the name and avatar open personal
        // data. All of them pass the token check in onClick first.
        tv_user_name.setOnClickListener(this);
        iv_mine_avatar.setOnClickListener(this);
        tv_mine_vip_become_member.setOnClickListener(this);
        ll_tag1.setOnClickListener(this);
        ll_tag2.setOnClickListener(this);
        ll_tag3.setOnClickListener(this);
        // The rows are cleared before they are added, so running this again rebuilds the list
        // instead of appending duplicates. The loop relies on menuItems already set by initViews.
        if (ll_mine_bottom != null) {
            //动态添加更多列表
            ll_mine_bottom.removeAllViews();
            for (int i = 0; i < menuItems.length; i++) {
                // The row is inflated with no parent, so its own root layout params are not used;
                // the params built below decide width and height when it is added.
                View itemView = LayoutInflater.from(requireContext()).inflate(R.layout.item_mine_bottom, null);
                // The first row gets the rounded top background, the last the rounded bottom, and
                // the rest plain white. With nine rows, index 0 is top, index 8 is bottom and 1 to
                // 7 are white; a single row would get only the top background, because i==0 is
                // checked first.
                if (i==0){
                    itemView.setBackgroundResource(R.drawable.bg_white_15_top);
                }else if (i==menuItems.length-1){
                    itemView.setBackgroundResource(R.drawable.bg_white_15_bottom);
                }else {
                    itemView.setBackgroundColor(Color.WHITE);
                }
                TextView tv_name_item_mine = itemView.findViewById(R.id.tv_name_item_mine);
                ImageView iv_item_mine = itemView.findViewById(R.id.iv_item_mine);

                LinearLayout ll_parents = itemView.findViewById(R.id.ll_parents);
                MenuItem menuItem = menuItems[i];


                //为子项设置数据
                tv_name_item_mine.setText(menuItem.getTitle());
                iv_item_mine.setImageResource(menuItem.getIconResId());

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Fixed 46dp row height. At a density of 2.0 this becomes 92 pixels.
                itemParams.height = dpToPx(requireContext(), 46);
                ll_mine_bottom.addView(itemView, itemParams);
                // The title is set as the tag on the inner clickable layout. onClick switches on
                // this string, so the menu titles and the case labels must match exactly.
                ll_parents.setTag(menuItem.getTitle());
                ll_parents.setOnClickListener(this);


            }
        }
    }

    private int dpToPx(Context context, float dp) {
        // Scales dp by the display density, and the int cast drops the fraction. For example, 46dp
        // at density 2.625 gives 120.75, which becomes 120.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    @Override
    public void onClick(View v) {
        //验证token
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        // Every click passes through this check, including popup buttons, stat tags and menu rows;
        // with no token the user is sent to login and nothing else runs.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showLongText(getString(R.string.txt_please_login));
            LoginActivity.start(getContext());
            return;
        }
        int vid = v.getId();
        // Only the menu rows carry String tags, so they take this branch. Views without a tag fall
        // through to the id switch below, and a title with no matching case does nothing.
        if (v.getTag() != null && v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            LogUtil.log("tag==" + tag);
            switch (tag) {
                case "会员订购记录":
                    MemberSubscriptionRecordActivity.start(getActivity());
                    break;
                case "帮助与反馈":
                    HelpAndFeedBackActivity.start(requireContext());
                    break;
                case "我的收藏":
                    MyCollectionActivity.start(getActivity());
                    break;
                case "设置":
                    AppSettingsActivity.start(getActivity());
                    break;
                case "TV使用方法":
                    ScreenShareActivity.start(requireContext());
                    break;
                case "棒棒糖商城":
                    startActivity(new Intent(requireContext(), FlutterFeatureActivity.class));
                    break;
                case "礼品兑换":
                    // Prefers the active URL from the last loaded profile and falls back to the
                    // default exchange center URL when no profile is loaded or the URL is empty.
                    UrlUtils.goToWebView(getContext(), userInfo!=null&&!TextUtils.isEmpty(userInfo.getActive_url())? userInfo.getActive_url() : UrlUtils.getExchangeCenterUrl(), getString(R.string.txt_exchange_center));
                    break;
                case "推荐给好友":
                    UrlUtils.goToWebView(getContext(), UrlUtils.getRecommendFriendUrl(), "", true, false);
                    break;
                case "练习记录":
                    PracticeRecordActivity.start(getActivity());
                    break;

            }
        } else {
            // Handles the header views, the stat tags and the photo popup buttons, which have ids
            // but no tags.
            switch (vid) {
                case R.id.tv_user_name:
                    PersonalDataActivity.start(getActivity());
                    break;
                case R.id.iv_mine_avatar:
                    PersonalDataActivity.start(getActivity());
                    break;
                case R.id.btn_choose_camera:
                    // The popup is dismissed first. The camera opens at once only if the device
                    // reports a usable camera and the permission is already granted; otherwise an
                    // explanation view is shown and the request result continues in
                    // onRequestPermissionsResult.
                    selectPhotoPopupWindow.dismiss();
                    if (CommonUtils.isCameraCanUse(getContext())) {
                        if (hasPermission(Manifest.permission.CAMERA)) {
                            openCamera();
                        } else {
                            CommonUiUtils.showPermissionMsgView(getActivity(), getString(R.string.txt_permission_tips), getString(R.string.txt_request_camera_photo_permission_tips), null);
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE);
                        }
                    } else {
                        ToastUtils.showLongText(getString(R.string.txt_not_support_camera));
                    }
                    break;
                case R.id.ll_tag1:
                    showTinkDialog(1);
                    break;
                case R.id.ll_tag2:
                    showTinkDialog(2);
                    break;
                case R.id.ll_tag3:
                    showTinkDialog(3);
                    break;
                case R.id.btn_choose_photo:
                    selectPhotoPopupWindow.dismiss();
                    // On Android 13 (TIRAMISU) and later the READ_EXTERNAL_STORAGE check is
                    // bypassed and the chooser opens directly; on older versions the permission
                    // must be held or requested first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        openFileChooseImplyForAndroid();
                    } else {
                        CommonUiUtils.showPermissionMsgView(getActivity(), getString(R.string.txt_permission_tips), getString(R.string.txt_request_camera_photo_permission_tips), null);
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE);
                    }
                    break;
                case R.id.tv_mine_vip_become_member:
                    // In store-checking mode this button does nothing.
                    if (SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false)) {
                        break;
                    }
                    VipActivity.start(getActivity());
                    break;
            }
        }


    }

    // 1：练习次数，2：练习时长，其他：棒棒糖个数
    private void showTinkDialog(int type) {
        // Any type other than 1 or 2 shows the lollipop explanation, so 3 and any unexpected value
        // share the last branch.
        String title, content;
        if (type == 1) {
            title = "练习次数";
            content = "总练习次数（自由练习+作业练习）";
        } else if (type == 2) {
            title = "练习时长";
            content = "总练习时长（自由练习+作业练习）";
        } else {
            title = "棒棒糖个数";
            content = "已获得且未使用及未过期的棒棒糖\n总数（自由练习+作业练习）";
        }
        // Both the confirm and cancel callbacks just dismiss the dialog; onDelete is left empty.
        ClassSureDialog testDialog = new ClassSureDialog(requireContext(), title, content, "我知道了", "", true, false);
        testDialog.setInterfaceListener(new ClassSureDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                testDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                testDialog.dismiss();
            }

            @Override
            public void onDelete() {

            }
        });
        testDialog.show();
    }

    private void refreshUiByLoginStatus() {
        // Only the logged-out branch resets content. The logged-in branch just switches
        // visibility, leaving names, stats and VIP panels to onActionGetUserInfoSuccess.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            tv_user_name.setVisibility(View.GONE);
            tv_not_login.setVisibility(View.VISIBLE);
            tv_age.setVisibility(View.GONE);
            // Passes false for setColor, so text colors from an earlier VIP state are not reset
            // here; the name view is hidden in this branch anyway.
            refreshVipArea(false, false);
            tv_practice_total_duration.setText(Utils.formatSeconds(0));
            tv_practice_total_lollipop.setText("0");
            tv_practice_total_times.setText("0");
            cl_mine_bg.setBackgroundResource(R.drawable.bg_mine_normal);
        } else {
            tv_age.setVisibility(View.VISIBLE);
            tv_user_name.setVisibility(View.VISIBLE);
            tv_not_login.setVisibility(View.GONE);

        }
    }

    @Override
    public void onActionSaveStudentSuccess(AppSaveStudent resultModel) {
        closeLoading();
        // Closes the loading dialog opened before the upload, which stays up through saveStudent.
        ToastUtils.showLongText(getString(R.string.txt_update_success));
        //重新拉取资料信息
        EventBus.getDefault().post(new LoginSuccessedEvent());
    }

    @Override
    public void onActionSaveStudentFailed(String msg) {
        // A server message is shown when present, otherwise a generic save-failed text.
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_save_failed) : msg);
        closeLoading();
    }

    @Override
    public void onActionGetUserInfoSuccess(AppUserInfo resultModel) {
        // The loading dialog is closed before the null check, so a null result still clears it and
        // shows the failure toast.
        closeLoading();
        if (resultModel == null) {
            ToastUtils.showLongText(getString(R.string.txt_get_user_info_failed));
            return;
        }

        // Age and VIP state are stored in preferences, and GetUserInfoSuccessedEvent is posted
        // before the views are filled, so other subscribers can read the fresh values.
        userInfo = resultModel;
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_USER_AGE, resultModel.getAges());
        SharedPreferencesUtil.saveBoolData("isVip", resultModel.isVip());
        EventBus.getDefault().post(new GetUserInfoSuccessedEvent());

        // An empty nickname falls back to the user name stored in preferences, or an empty string
        // if none is stored.
        tv_user_name.setText(TextUtils.isEmpty(resultModel.getNickname()) ? SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_USER_NAME, "") : resultModel.getNickname());
        // Any age other than the unknown marker gets the years suffix. For example, ages "5" shows
        // as "5岁 | " followed by the dance-age type.
        String ageText = !TextUtils.equals(resultModel.getAges(), "未知") ? resultModel.getAges() + "岁" : "未知";

        tv_age.setText(ageText + " | " + resultModel.getDance_age_type());
        if (!TextUtils.isEmpty(resultModel.getAvatar())) {
            ImageLoaderManager.getInstance().displayImageForCircle(iv_mine_avatar, resultModel.getAvatar());
        }

        tv_practice_total_duration.setText(Utils.formatSeconds(resultModel.getDuration_total_seconds()));
        tv_practice_total_lollipop.setText(resultModel.getLollipop_total() + "");
        tv_practice_total_times.setText(resultModel.getPractice_total() + "");

        // setColor is true here, so a non-VIP profile also resets the name and age colors to grey
        // after an earlier VIP state.
        refreshVipArea(resultModel.isVip(), true);
        tv_mine_vip_validity.setText(resultModel.getVip_date() + "到期");
        tv_mine_vip.setText(resultModel.getStore_title());
    }

    private void refreshVipArea(boolean isVip, boolean setColor) {
        // The VIP branch switches to the VIP colors and background. In store-checking mode both
        // the VIP and non-VIP panels end up hidden.
        if (isVip) {
            ll_not_vip.setVisibility(View.GONE);
            ll_vip.setVisibility(View.VISIBLE);
            ll_vip.setVisibility(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? View.GONE : View.VISIBLE);
            tv_user_name.setTextColor(Color.parseColor("#805F26"));
            tv_age.setTextColor(Color.parseColor("#C2A97D"));
            cl_mine_bg.setBackgroundResource(R.drawable.bg_mine_vip);
        } else {
            ll_vip.setVisibility(View.GONE);
            ll_not_vip.setVisibility(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? View.GONE : View.VISIBLE);
            // Colors are changed only when asked, so the logged-out reset keeps whatever colors
            // the views already had.
            if (setColor) {
                tv_user_name.setTextColor(Color.parseColor("#666666"));
                tv_age.setTextColor(Color.parseColor("#666666"));
            }
            cl_mine_bg.setBackgroundResource(R.drawable.bg_mine_normal);
        }
    }

    @Override
    public void onActionGetUserInfoFailed(String msg) {
        // Loading is closed first so it never stays up. The toast and the age fallback are skipped
        // once the activity is gone or finishing.
        closeLoading();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_get_user_info_failed) : msg);
        tv_age.setText(getString(R.string.txt_unkown));
    }

    //打开图片修改
    public void openImageChooserActivity() {

        // A new focusable popup is built on each call. Its camera and photo buttons route to
        // onClick through this fragment, and cancel only dismisses.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lay_select_picture_dialog, null);
        selectPhotoPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView take_photo_textView = contentView.findViewById(R.id.btn_choose_camera);
        TextView photo_textView = contentView.findViewById(R.id.btn_choose_photo);
        TextView cancel_textView = contentView.findViewById(R.id.btn_cancel);

        take_photo_textView.setOnClickListener(this);
        photo_textView.setOnClickListener(this);
        // A release above the top of the inner pop_layout dismisses the popup, acting as a tap
        // outside the panel. Returning true consumes every touch on the content view.
        contentView.setOnTouchListener((v, event) -> {
            int height = contentView.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    selectPhotoPopupWindow.dismiss();
                }
            }
            return true;
        });


        cancel_textView.setOnClickListener(v -> selectPhotoPopupWindow.dismiss());


        selectPhotoPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        Window win = getActivity().getWindow();

        // Undoes the dimming applied after showing, restoring full alpha and clearing the dim flag
        // on the activity window whichever way the popup is closed.
        selectPhotoPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = win.getAttributes();
            lp1.alpha = 1.0f;
            win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            win.setAttributes(lp1);
        });

        selectPhotoPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        // Dims the whole activity window behind the popup to half opacity; the dismiss listener
        // above reverses this.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.alpha = 0.5f; //0.0-1.0
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setAttributes(lp);
    }

    /**
     * Only image MIME types are offered. The chosen URI goes through uploadImageToServer, which copies
     * content URIs to a local file first.
     */
    private void openFileChooseImplyForAndroid() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // Request code 200 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hides the explanation view shown before the request, whether the permission was granted
        // or denied.
        CommonUiUtils.hidePermissionMsgView();
        switch (requestCode) {
            case ConstantValue.ACTIVITY_CAMERA_REQ_PERMISSION_CODE:
                // Only the first result is checked, since each request asks for a single
                // permission; an empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(getContext(), "您拒绝了权限申请，无法拍照!", Toast.LENGTH_SHORT).show();
                }
                break;
            case ConstantValue.ACTIVITY_STORE_REQ_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileChooseImplyForAndroid();
                } else {
                    Toast.makeText(getContext(), "你拒绝了权限申请，无法上传附件!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
                // A cancelled pick or an intent with no data URI ends here without a message.
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = null;
                    if (intent != null) {
                        result = intent.getData();
                    }
                    LogUtil.log("MineFragment.onActivityResult() result = " + result);
                    if (result != null) {
                        uploadImageToServer(result);
                    }
                }
                break;
            case FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5:
                if (resultCode == Activity.RESULT_OK) {
                    // The capture intent stores the photo at the path given in openCamera, so the
                    // file path is rebuilt here from the same DCIM directory and IMAGE name rather
                    // than read from the returned intent. The resulting content URI is copied to a
                    // cache file by getRealPathFromUri.
                    File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + IMAGE);
                    Uri uri = FileProvider.getUriForFile(getContext(), ContextHolder.FILE_PROVIDER, file);
                    LogUtil.log("MineFragment.onActivityResult() result 2 = " + uri);

                    if (uri != null) {
                        uploadImageToServer(uri);
                    }
                }
                break;
        }
    }

    private void uploadImageToServer(Uri result) {
        try {
            // If the path lookup returns null, new File(null) throws a NullPointerException that
            // the catch below turns into the upload-failed toast. The loading dialog is shown only
            // after the file is built, so that failure path never opens it.
            File imgFile = new File(getRealPathFromUri(result));
            showLoading(getString(R.string.txt_image_uploading));
            aiModel.actionUpload(imgFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ProfileActivity.uploadImageToServer() error:" + e.getMessage());
            ToastUtils.showLongText(getString(R.string.txt_image_upload_failed));
        }
    }

    // 通过Uri获取图片路径的方法
    private String getRealPathFromUri(Uri uri) {
        // A file-scheme URI is used as-is. Any other scheme, including the camera's FileProvider
        // URI, is copied into a new temp file in the activity cache directory and that file's path
        // is returned; null means the copy failed.
        if (uri == null) {
            return null;
        }

        // 检查Uri的scheme（协议）以判断是本地文件还是内容提供者
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            // 对于file类型的Uri，直接返回其路径（仅适用于File类型的Uri）
            return uri.getPath();
        } else {
            // 对于content类型的Uri，使用ContentResolver来获取数据，复制到缓存目录的临时文件
            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri)) {
                // createTempFile adds a unique part to the name on each call, so repeated uploads
                // do not overwrite one another.
                File tempFile = File.createTempFile("temp_img", ".jpg", getActivity().getCacheDir());
                try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {

                    // Copies in 4096-byte chunks until read returns -1, which marks the end of the
                    // stream.
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }

                    outputStream.flush();
                    return tempFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when opening, creating or copying throws; the caller then fails when
            // building a File from the null path.
            return null;
        }
    }


    /**
     * 打开相机
     */
    public void openCamera() {

        // The external storage state is checked first because the capture target is in the
        // external files DCIM directory.
        if (!SDCardUtil.isSDCardEnableByEnvironment()) {
            ToastUtils.showLongText("请检查您的SD卡!");
            return;
        }
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsoluteFile() + File.separator + IMAGE);
        // Any previous capture is deleted and an empty file is created, so a stale photo is not
        // uploaded if the camera writes nothing; a failed create is only logged.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The FileProvider URI lets the camera app write to this private file; if the URI or
            // intent fails, the not-supported toast is shown.
            Uri uri = FileProvider.getUriForFile(getActivity(), ContextHolder.FILE_PROVIDER, file);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save to the file instead of returning image data,
            // which is why onActivityResult ignores the returned intent for this request code.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.txt_not_support_camera), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActionUploadViewSuccess(ActionUpload resultModel) {
        // An empty url field counts as failure even though the full URL is the one displayed and
        // saved.
        if (resultModel == null || TextUtils.isEmpty(resultModel.getUrl())) {
            ToastUtils.showLongText(getString(R.string.txt_image_upload_failed));
            closeLoading();
            return;
        }
        String imgUrl = resultModel.getFullurl();
        // The loading dialog stays open here and is closed by the save callbacks after saveStudent
        // returns.
        LogUtil.log("MinFragment.onActionUploadViewSuccess() url = " + imgUrl);
        //图片上传完成后，显示到界面上
        ImageLoaderManager.getInstance().displayImageForCircle(iv_mine_avatar, imgUrl);
        //更新到个人信息到后台
        loginModel.saveStudent(null, -1, imgUrl, null, 1);
    }

    @Override
    public void onActionUploadViewFailed(String msg) {
        // Closes the loading dialog from uploadImageToServer and shows the server message, or a
        // generic one when it is empty.
        closeLoading();
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_image_upload_failed) : msg);
    }

    @Override
    protected int getLayoutId() {
        // Layout that BaseFragment inflates; every view id looked up in initViews must exist in
        // it.
        return R.layout.fragment_mine_layout;
    }

    @Override
    public void onActionGetHomeBannerSuccess(AppHomeBanner result) {
        // A non-null list is enough to set up the banner, even if it is empty; in store-checking
        // mode it is set up but kept hidden.
        if (result != null && result.getBanner() != null) {
            second_banner_view.setVisibility(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? View.GONE : View.VISIBLE);
            setupBannerSystem(result.getBanner());
        } else {
            // A missing result or list hides the banner, as does the failure callback below.
            second_banner_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionGetHomeBannerFailed(String msg) {
        second_banner_view.setVisibility(View.GONE);
    }

    private void setupBannerSystem(List<AppHomeBanner.BannerBean> bannerData) {
        // Runs on every successful banner load, so the pager is reconfigured and given new data
        // each time getUserInfo runs. The lifecycle observer ties the pager to this fragment's
        // lifecycle.
        second_banner_view.setIndicatorSliderGap(BannerUtils.dp2px(2)).registerLifecycleObserver(getLifecycle()) // 设置 indicator 之间的间隙（dp px）
                .setIndicatorGravity(4) // 设置指示器 gravity
                .setIndicatorStyle(4) // 设置指示器样式
                .setIndicatorSlideMode(4) // 设置动画模式
                .setIndicatorSliderWidth(BannerUtils.dp2px(4), BannerUtils.dp2px(11)) // 设置 indicator 宽高（dp px）
                .setIndicatorSliderColor(Color.parseColor("#b3ffffff"), Color.parseColor("#FFFFFF")) // 设置 indicator 颜色
                .setIndicatorHeight(BannerUtils.dp2px(4))
                .setIndicatorMargin(0, 0, BannerUtils.dp2px(13), BannerUtils.dp2px(9))
                .setAdapter(new HomeSecondBannerAdapter())
                .setOnPageClickListener((view, position) -> {
                    //验证token
                    String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
                    // Banner taps also require a token and send logged-out users to login without
                    // a message.
                    if (TextUtils.isEmpty(token)) {
                        LoginActivity.start(getContext());
                        return;
                    }
                    // The position indexes the list captured by this call, which is the same list
                    // passed to create below.
                    if (bannerData != null && bannerData.size() > 0) {
                        AppHomeBanner.BannerBean bannerBean = bannerData.get(position);
                        // Type 1 opens VIP, type 2 opens the banner's own URL and type 3 opens the
                        // recommend-friend page; any other type is ignored.
                        switch (bannerBean.getType()) {
                            case 1:
                                VipActivity.start(getContext());
                                break;
                            case 3:
                                UrlUtils.goToWebView(getContext(), UrlUtils.getRecommendFriendUrl(), "", true, false);
                                break;
                            case 2:
                                UrlUtils.goToWebView(getContext(), bannerBean.getUrl());
                                break;
                        }
                    }

                }).create(bannerData);

        // Starts automatic paging after create has supplied the data.
        second_banner_view.startLoop();
    }
}
