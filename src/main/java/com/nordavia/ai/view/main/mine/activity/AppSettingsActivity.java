/*
 * Settings screen that routes row taps to other screens, to external actions and to two
 * confirmation flows. Logout and account deletion both ask through a ClassSureDialog. Logout
 * clears the stored token, user id, new-user flag, age and home-school context and then finishes.
 * Deletion calls LoginModel and runs the same logout only after onActionDeleteAccountSuccess
 * reports true, posting AccountDeleteSuccessedEvent first. A hidden debug-settings row appears
 * after five taps on the main content layout, and a delayed runnable on the shared ContextHolder
 * handler resets the count after a pause.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.view.ClassSureDialog;
import com.nordavia.ai.lib_base.model.AccountDeleteSuccessedEvent;
import com.nordavia.ai.lib_base.model.LogoutSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.lib_network.utils.HeaderUtils;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class AppSettingsActivity extends BaseTitleActivity implements View.OnClickListener, LoginDataContract.ActionDeleteAccountView {

    public static final String KEY_URL = "url";

    private LinearLayout lay_about, lay_delete_account,main_content_layout,lay_personal_data
            ,lay_personal_info_collected, lay_contact_phone, lay_user_agreement, lay_app_debug;

    private AppCompatTextView btn_exit_app;
    private TextView tv_app_version;

    private LoginModel loginModel;
    /**
     * Holds the most recently created confirmation dialog. Each tap on logout or delete replaces
     * it with a new instance, and onDestroy and logout dismiss it if it is still showing.
     */
    private ClassSureDialog classSureDialog;
    /**
     * This is the pause in milliseconds after the latest tap on main_content_layout before the tap
     * count is reset.
     */
    private static final long TIMEOUT = 5000; // 超时时间为 5 秒（5000 毫秒）

    /**
     * Counts taps on main_content_layout toward revealing lay_app_debug. It goes back to zero on
     * the fifth tap or when the delayed reset runs.
     */
    private int clickDebugCount = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        // 修改状态栏文字颜色为亮色模式
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (classSureDialog != null && classSureDialog.isShowing()) {
            classSureDialog.dismiss();
        }
        // With a null token, removeCallbacksAndMessages drops every pending runnable and message
        // on ContextHolder.handler, not just the reset posted here. This stops a queued reset from
        // firing after the activity is gone.
        ContextHolder.handler.removeCallbacksAndMessages(null);
    }

    private void initVariables() {
        // Only the last constructor argument, this activity, is supplied, so deleteAccount results
        // come back to onActionDeleteAccountSuccess or onActionDeleteAccountFailed.
        loginModel = new LoginModel(null, null, null, null, null, this);
    }

    private void initViews() {
        initTitleBar(true, getString(R.string.txt_settings));
        lay_about = findViewById(R.id.lay_about);
        lay_delete_account = findViewById(R.id.lay_delete_account);
        main_content_layout = findViewById(R.id.main_content_layout);
        lay_personal_data = findViewById(R.id.lay_personal_data);
        lay_personal_info_collected = findViewById(R.id.lay_personal_info_collected);
        lay_contact_phone = findViewById(R.id.lay_contact_phone);
        lay_user_agreement = findViewById(R.id.lay_user_agreement);
        lay_app_debug = findViewById(R.id.lay_app_debug);
        btn_exit_app = findViewById(R.id.btn_exit_app);
        tv_app_version = findViewById(R.id.tv_app_version);
        // Reads the same version text that the about screen shows.
        tv_app_version.setText(HeaderUtils.getAppVersion());
    }

    private void initListeners() {
        lay_delete_account.setOnClickListener(this);
        main_content_layout.setOnClickListener(this);
        lay_personal_info_collected.setOnClickListener(this);
        lay_personal_data.setOnClickListener(this);
        lay_contact_phone.setOnClickListener(this);
        btn_exit_app.setOnClickListener(this);
        lay_about.setOnClickListener(this);
        lay_app_debug.setOnClickListener(this);
        lay_user_agreement.setOnClickListener(this);
    }

    @Override
    protected int getTitleTopMargin() {
        return DesityUtil.dip2px(this, 40.0F);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_about:
                AppAboutActivity.start(this);
                break;
            case R.id.lay_contact_phone:
                Utils.callTelephone(this, getString(R.string.txt_contact_phone));
                break;
            case R.id.lay_personal_info_collected:
                UrlUtils.goToWebView(this, UrlUtils.getPhoneListUrl());
                break;
            case R.id.lay_user_agreement:
                AppUserAgreementActivity.start(this);
                break;
            case R.id.btn_exit_app:
                classSureDialog = new ClassSureDialog(this, "温馨提示", "请确认是否退出登录？", "退出登录", "取消", true, true);
                classSureDialog.setInterfaceListener(new ClassSureDialog.InterfaceListener() {
                    @Override
                    public void onSubmitClick() {
                        logout();
                        // The event is posted after logout has removed the stored keys and
                        // requested finish, so subscribers run against the cleared preferences.
                        EventBus.getDefault().post(new LogoutSuccessedEvent());
                    }

                    @Override
                    public void onCancelClick() {
                        // 取消
                    }

                    @Override
                    public void onDelete() {

                    }
                });
                classSureDialog.show();
                break;
            case R.id.lay_delete_account:
                classSureDialog = new ClassSureDialog(this, "温馨提示", "注销后将清除此账号所有数据确定注销码？", "确定","取消", true, true);
                classSureDialog.setInterfaceListener(new ClassSureDialog.InterfaceListener() {
                    @Override
                    public void onSubmitClick() {
                        // Either delete-account callback closes this loading indicator.
                        showLoading(getString(R.string.txt_loading));
                        loginModel.deleteAccount();
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onDelete() {

                    }
                });
                classSureDialog.show();
                break;
            case R.id.lay_app_debug:
                AppDebugSettingsActivity.start(this);
                break;
            case R.id.lay_personal_data:
                PersonalDataActivity.start(this);
                break;
            case R.id.main_content_layout:
                clickDebugCount ++ ;
                // 清除之前的消息队列
                ContextHolder.handler.removeCallbacksAndMessages(null);

                // The fifth tap shows the row and zeroes the count without posting a new reset.
                // Nothing on this screen hides the row again.
                if (clickDebugCount >= 5) {
                    lay_app_debug.setVisibility(View.VISIBLE);
                    clickDebugCount = 0;
                } else {
                    // 启动定时器，如果超过 5 秒内没有达到点击次数，重置点击次数
                    ContextHolder.handler.postDelayed(() -> clickDebugCount = 0, TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onActionDeleteAccountSuccess(boolean isSuccess) {
        closeLoading();
        if (isSuccess) {
            // The deletion event goes out before logout clears preferences and finishes the
            // activity, so subscribers of this event still see the old stored values.
            EventBus.getDefault().post(new AccountDeleteSuccessedEvent());
            this.logout();
        } else {
            ToastUtils.showLongText(getString(R.string.txt_delete_account_failed));
        }
    }

    /**
     * Shared by the logout dialog and a successful deletion. finish only schedules destruction, so
     * dismissing the dialog right after it still acts on a live window.
     */
    private void logout() {
        // 清理Token
        SharedPreferencesUtil.removeByKey(SharedPreferencesUtil.SP_KEY_TOKEN);
        SharedPreferencesUtil.removeByKey(SharedPreferencesUtil.SP_KEY_USER_ID);
        SharedPreferencesUtil.removeByKey(SharedPreferencesUtil.SP_KEY_IS_NEW_USER);
        SharedPreferencesUtil.removeByKey(SharedPreferencesUtil.SP_KEY_USER_AGE);
        SharedPreferencesUtil.clearHomeSchoolContext();
        finish();
        if (classSureDialog != null && classSureDialog.isShowing()) {
            classSureDialog.dismiss();
        }
    }

    @Override
    public void onActionDeleteAccountFailed(String errorMsg) {
        closeLoading();
        // A null or empty server message falls back to the generic deletion-failed string.
        ToastUtils.showLongText( TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_delete_account_failed) : errorMsg);
    }

}
