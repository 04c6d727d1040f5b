/*
 * Chooses once, at creation, between the one-key panel and the phone form, using two static flags
 * set from outside. It switches to the phone form when the user asks or when one-key auth fails.
 * Both paths wait on the agreement checkbox and continue only after PrivacyDialog is accepted. The
 * phone path validates the number and the network, runs the captcha client, sends the SMS through
 * LoginModel and opens the code screen. The one-key path posts the JVerification token through
 * LoginModel and reuses LoginSmsInputActivity's success handling. A LoginSuccessedEvent closes the
 * screen.
 */
package com.nordavia.ai.view.main.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.PromptDialogFragment;
import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.NetWorkInfoUtils;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.StringUtils;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AliGetSmsCodeInfo;
import com.nordavia.ai.lib_network.bean.AppLoginInfo;
import com.nordavia.ai.lib_network.bean.AppLoginSms;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.login.view.ClearableEditText;
import com.nordavia.ai.view.main.login.view.OneKeyLoginView;
import com.nordavia.ai.view.main.login.view.PrivacyDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录入口：极光初始化并预取号完成后显示一键登录，否则（或点“其他登录方式”）显示手机号登录：
 * 输入手机号 → 阿里滑块 → 发送验证码 → LoginSmsInputActivity。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginDataContract.ActionJiGuangLoginView, LoginDataContract.ActionSendSmsCodeView {

    /**
     * 极光一键登录成功的返回码。
     */
    private static final int JIGUANG_LOGIN_SUCCESS = 6000;

    /**
     * 由 MainActivity.preJiGuangLogin 设置。
     */
    private static boolean isJiGuangInit;
    /**
     * Set through setFinishedPreLogin. It is read only in initViews, so a change after onCreate
     * does not switch the panel already shown.
     */
    private static boolean isFinishedPreLogin;

    private RelativeLayout lay_back;
    private LinearLayout lay_phone_login;
    private OneKeyLoginView one_key_login_view;
    private ClearableEditText et_phone;
    private CheckBox cb_agree;
    private TextView tv_user_xieyi;
    private TextView tv_user_yinsi;
    private Button btn_get_sms_code;
    /**
     * Captured from the field on every SMS button tap, even when the number turns out to be
     * invalid. The captcha and send callbacks use this copy, so editing the field afterwards does
     * not change the number that is sent or passed on.
     */
    private String phone;
    private LoginModel loginModel;
    private PrivacyDialog privacyDialog;
    /**
     * Kept so that onDestroy can dismiss it. Each account-deleted callback hands the current
     * instance to showTips and stores the one returned.
     */
    private PromptDialogFragment confirmTipsDialogFragment;

    //阿里滑块-----S
    private AlicomCaptcha4Client alicomCaptcha4Client;
    //阿里滑块-----E

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void setJiGuangInit(boolean jiGuangInit) {
        isJiGuangInit = jiGuangInit;
    }

    public static void setFinishedPreLogin(boolean finishedPreLogin) {
        isFinishedPreLogin = finishedPreLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.statusBarLightMode(this);
        // EventBus throws when the same subscriber is registered twice, so the check guards
        // against that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The views must be found before initListeners attaches to them. loginModel and the
        // captcha client exist before any callback can use them.
        initVariables();
        initViews();
        initListeners();
        initAliClient();
    }

    private void initVariables() {
        // 本页接收一键登录与发送验证码的回调，其余为 null
        loginModel = new LoginModel(this, this, null, null, null, null);
    }

    private void initViews() {
        lay_back = findViewById(R.id.lay_back);
        lay_phone_login = findViewById(R.id.lay_phone_login);
        one_key_login_view = findViewById(R.id.one_key_login_view);
        et_phone = findViewById(R.id.et_phone);
        cb_agree = findViewById(R.id.cb_agree);
        tv_user_xieyi = findViewById(R.id.tv_user_xieyi);
        tv_user_yinsi = findViewById(R.id.tv_user_yinsi);
        btn_get_sms_code = findViewById(R.id.btn_get_sms_code);
        // Decided once, here. For example, init done but pre-login not finished gives false, so
        // the phone form shows.
        showOneKeyLogin(isJiGuangInit && isFinishedPreLogin);
    }

    /**
     * Exactly one panel is visible: true shows one-key and hides the phone form, and false does
     * the reverse.
     */
    private void showOneKeyLogin(boolean isShow) {
        one_key_login_view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        lay_phone_login.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    private void initListeners() {
        lay_back.setOnClickListener(this);
        tv_user_xieyi.setOnClickListener(this);
        tv_user_yinsi.setOnClickListener(this);
        btn_get_sms_code.setOnClickListener(this);
        one_key_login_view.setGiuGuangLoginListener(new OneKeyLoginView.OnGiuGuangLoginListener() {
            @Override
            public void onOtherLogin() {
                showOneKeyLogin(false);
            }

            @Override
            public void onJiGuangKeyLogin() {
                // If the one-key view's own checkbox is already ticked, login starts at once.
                // Otherwise accepting the privacy dialog ticks it and then logs in.
                if (one_key_login_view.isChecked()) {
                    doJiGuangLogin();
                } else {
                    showPrivacyDialog(() -> {
                        one_key_login_view.setChecked(true);
                        doJiGuangLogin();
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.tv_user_xieyi) {
            UrlUtils.goToWebView(this, UrlUtils.getUserAgreementUrl());
        } else if (id == R.id.tv_user_yinsi) {
            UrlUtils.goToWebView(this, UrlUtils.getPrivacyPolicyUrl());
        } else if (id == R.id.btn_get_sms_code) {
            getSmsCode();
        }
    }

    /**
     * 未勾选协议时先弹隐私弹框，同意后勾选并继续。
     */
    private void showPrivacyDialog(Runnable onAgreed) {
        // A new dialog is built on every call and replaces the stored one, so onDestroy dismisses
        // only the latest dialog.
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.setInterfaceListener(new PrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                onAgreed.run();
            }

            // Cancel leaves the checkbox unticked and drops the pending action.
            @Override
            public void onCancelClick() {
            }
        });
        privacyDialog.show();
    }

    private void getSmsCode() {
        phone = et_phone.getText();
        // The checks run in order: an invalid number is reported first, then a missing network.
        // Neither case reaches the privacy dialog or the captcha.
        if (!StringUtils.isMobileNO(phone)) {
            ToastUtils.showLongText("请输入正确的手机号");
            return;
        }
        // -1 为无网络
        if (NetWorkInfoUtils.verify(getApplicationContext()) == -1) {
            ToastUtils.showLongText(getString(R.string.txt_net_error));
            return;
        }
        if (cb_agree.isChecked()) {
            verifyCaptcha();
        } else {
            showPrivacyDialog(() -> {
                cb_agree.setChecked(true);
                verifyCaptcha();
            });
        }
    }

    private void verifyCaptcha() {
        hideSoftKeyboard(this);
        alicomCaptcha4Client.verifyWithCaptcha();
    }

    /**
     * 监听只在这里加一次，每次验证只回调一次。
     */
    private void initAliClient() {
        // The client comes from LoginSmsInputActivity's factory. Because the listeners are added
        // only once, each verification ends in a single send.
        alicomCaptcha4Client = LoginSmsInputActivity.newAliClient(this);
        // Only success = true sends the SMS. The fields JSON is parsed into AliGetSmsCodeInfo to
        // build the request body; success = false does nothing here.
        alicomCaptcha4Client.addOnSuccessListener((success, fields) -> {
            if (success) {
                doSendSmsCode(GsonUtils.getInstance().fromJson(fields, AliGetSmsCodeInfo.class));
            }
        });
        // Each failure message from the client is shown as a short toast.
        alicomCaptcha4Client.addOnFailureListener(ToastUtils::showText);
    }

    private void doSendSmsCode(AliGetSmsCodeInfo aliGetSmsCodeInfo) {
        // Gson returns null for null or empty JSON, so bad captcha output ends here with a toast
        // instead of building a body.
        if (aliGetSmsCodeInfo == null) {
            ToastUtils.showText("数据异常~");
            return;
        }
        // smsCodeBody runs before showLoading, so an exception while building the body leaves no
        // loading dialog to close.
        try {
            // 与重新获取验证码相同的请求体
            String body = LoginSmsInputActivity.smsCodeBody(phone, aliGetSmsCodeInfo);
            showLoading(getString(R.string.txt_loading));
            loginModel.sendSms(body);
        } catch (Exception e) {
            LogUtil.log("LoginActivity.doSendSmsCode() error:" + e.getMessage());
            ToastUtils.showCustomToast(getString(R.string.txt_data_exception));
        }
    }

    @Override
    public void onActionSendSuccess(AppLoginSms appLoginSms) {
        closeLoading();
        // Passes the number captured in getSmsCode, not the field's current text.
        LoginSmsInputActivity.start(this, phone);
    }

    @Override
    public void onActionSendFailed(String msg) {
        closeLoading();
        // An empty or null server message falls back to the generic send-failed text.
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_send_sms_failed) : msg);
    }

    private void doJiGuangLogin() {
        showLoading(getString(R.string.txt_logining));
        // Loading stays up while the SDK works. Code 6000 sends {"loginToken": content} to the
        // server, and any other code closes loading and falls back to the phone form.
        JVerificationInterface.loginAuth(this, true, (code, content, operator) -> {
            LogUtil.log("LoginActivity.doJiGuangLogin() code = " + code + " operator = " + operator);
            if (code == JIGUANG_LOGIN_SUCCESS) {
                Map<String, String> map = new HashMap<>();
                map.put("loginToken", content);
                loginModel.jiGuangLogin(GsonUtils.getInstance().toJson(map));
            } else {
                // 取号失败时改用手机号登录
                closeLoading();
                ToastUtils.showLongText("一键登录失败，请使用手机号登录");
                showOneKeyLogin(false);
            }
        });
    }

    /**
     * A null AppLoginInfo or a null userinfo passes a null phone, while the info itself is always
     * handed on unchanged.
     */
    @Override
    public void onActionJiGuangLoginSuccess(AppLoginInfo appLoginInfo) {
        closeLoading();
        // 与短信登录相同的保存与跳转；手机号取服务端返回的本机号码
        LoginSmsInputActivity.onLoginSuccess(this, appLoginInfo == null || appLoginInfo.getUserinfo() == null ? null :
                appLoginInfo.getUserinfo().getMobile(), appLoginInfo);
    }

    @Override
    public void onActionJiGuangLoginFailed(String msg) {
        closeLoading();
        // An empty or null message falls back to the generic login-failed text.
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_login_failed) : msg);
    }

    @Override
    public void onActionAccountDeleted() {
        closeLoading();
        // This is the same tips dialog the SMS screen uses for a deleted account; any earlier
        // instance is passed in.
        confirmTipsDialogFragment = LoginSmsInputActivity.showTips(this, confirmTipsDialogFragment, getString(R.string.txt_account_deleted));
    }

    /**
     * 短信登录或完善资料完成后关闭登录页。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LoginSuccessedEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The unregister pairs with the register in onCreate. The stored dialogs are dismissed
        // because they belong to this window. The captcha client created in initAliClient is
        // destroyed last.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        if (confirmTipsDialogFragment != null) {
            confirmTipsDialogFragment.dismiss();
        }
        alicomCaptcha4Client.destroy();
    }
}
