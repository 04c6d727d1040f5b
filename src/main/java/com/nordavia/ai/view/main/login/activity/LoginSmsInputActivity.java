/*
 * Handles the SMS-code step of phone login: it shows the number the code went to, collects a
 * four-digit code in four single-box fields and logs in through LoginModel once all four boxes are
 * filled. A 60-second countdown keeps the resend link disabled; once it is enabled, a tap runs an
 * Alibaba slider captcha, whose result is sent with the phone number to request a new SMS.
 * LoginModel reports back through the LoginDataContract callbacks on this activity: a successful
 * send restarts the countdown, and a successful login saves the user data and opens the profile or
 * main screen. The static helpers are package-visible so the one-tap login page can share them.
 */
package com.nordavia.ai.view.main.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.alicom.gtcaptcha4.AlicomCaptcha4Config;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.PromptDialogFragment;
import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.CountTimer;
import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.NetWorkInfoUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AliGetSmsCodeInfo;
import com.nordavia.ai.lib_network.bean.AppLoginInfo;
import com.nordavia.ai.lib_network.bean.AppLoginSms;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.view.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the view for both the send-SMS and login contracts, so
 * every network result lands in one of the onAction methods below.
 */
public class LoginSmsInputActivity extends BaseActivity implements View.OnClickListener, LoginDataContract.ActionSendSmsCodeView, LoginDataContract.ActionLoginView {

    public static final String EXTRA_PHONE = "extra_phone";
    /**
     * Sets the number of input boxes and the code length that triggers login; initCodeInputViews
     * binds exactly four boxes, so changing this also needs matching layout ids.
     */
    public static final int MAX_CODE_LENGTH = 4;
    private static final int COUNT_VERIFY_CODE = 60;
    private static final int DELAY_MILLIS = 1000;
    private RelativeLayout lay_back;
    private TextView tv_send_phone;
    private TextView tv_count_down;
    private String phone;
    /**
     * Seconds left in the visible countdown, counted down by the runnable in startCountDown.
     */
    private int count_temp;
    private EditText[] codeViews = new EditText[MAX_CODE_LENGTH];
    /**
     * Rebuilt from scratch after every edit, so it always holds the current contents of the four
     * boxes joined in order.
     */
    private StringBuffer verifyCode = new StringBuffer();
    private LoginModel loginModel;
    /**
     * Kept so that onDestroy can dismiss a tips dialog that is still showing.
     */
    private PromptDialogFragment confirmTipsDialogFragment;

    //阿里滑块-----S
    private static final String ALI_APP_KEY = "YOUR_ALI_APP_KEY";
    private static final String ALI_SCENE_ID = "YOUR_ALI_SCENE_ID";
    private AlicomCaptcha4Client alicomCaptcha4Client;
    //阿里滑块-----E

    public static void start(Context mContext, String phone) {
        Intent intent = new Intent(mContext, LoginSmsInputActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms_input_layout);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.statusBarLightMode(this);

        initVariables();
        initViews();
        initListeners();
        // The countdown starts right away because the previous screen has already sent a code to
        // this number.
        startCountDown();
        initAliClient();
    }

    /**
     * Disables and greys out the resend link, records the start time for this phone in CountTimer,
     * and ticks once per second. The first tick comes after 1 s and shows "60s", and the last
     * shows "1s" at 60 s. At 61 s count_temp is 0, so the link is enabled again in green with its
     * re-send text.
     */
    private void startCountDown() {
        tv_count_down.setEnabled(false);
        tv_count_down.setTextColor(Color.parseColor("#999999"));
        CountTimer.getInstance().start();
        CountTimer.getInstance().storeStartTime(phone, System.currentTimeMillis());
        count_temp = COUNT_VERIFY_CODE;
        ContextHolder.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count_temp == 0) {
                    tv_count_down.setEnabled(true);
                    tv_count_down.setText(getResources().getString(R.string.txt_re_get_sms_code));
                    tv_count_down.setTextColor(Color.parseColor("#86E000"));
                    return;
                }
                tv_count_down.setText(count_temp + "s");
                count_temp--;
                // Reposts the same runnable instead of looping, so each tick runs on the handler
                // thread without blocking it.
                ContextHolder.handler.postDelayed(this, DELAY_MILLIS);
            }
        }, DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (confirmTipsDialogFragment != null) {
            confirmTipsDialogFragment.dismiss();
        }
        CountTimer.getInstance().cancel();
        // Passing null clears every pending callback on the shared handler, which stops the
        // countdown runnable from touching views after the activity is gone.
        ContextHolder.handler.removeCallbacksAndMessages(null);
        if (alicomCaptcha4Client != null) {
            alicomCaptcha4Client.destroy();
            alicomCaptcha4Client = null;
        }
    }

    private void initVariables() {
        this.phone = getIntent().getStringExtra(EXTRA_PHONE);
        // The activity is passed twice, as both callback views; the other collaborators are null
        // because this screen only sends SMS codes and logs in.
        loginModel = new LoginModel(null, this, this, null, null, null);
    }

    private void initViews() {
        lay_back = findViewById(R.id.lay_back);
        tv_send_phone = findViewById(R.id.tv_send_phone);
        // The phone number from the intent is filled into a formatted string resource.
        tv_send_phone.setText(String.format(getString(R.string.txt_send_phone), phone));
        tv_count_down = findViewById(R.id.tv_count_down);
        tv_count_down.setEnabled(false);
        initCodeInputViews();
    }

    private void initCodeInputViews() {
        codeViews[0] = findViewById(R.id.et_code1);
        codeViews[1] = findViewById(R.id.et_code2);
        codeViews[2] = findViewById(R.id.et_code3);
        codeViews[3] = findViewById(R.id.et_code4);

        // index is copied into a final local so each listener knows which box it belongs to when
        // it moves focus forward or back.
        for (int i = 0; i < codeViews.length; i++) {
            final int index = i;
            codeViews[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 当输入一个数字后自动跳转到下一个输入框
                    if (s.length() == 1 && index < codeViews.length - 1) {
                        codeViews[index + 1].requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 检查是否输入了4位验证码
                    verifyCode.setLength(0);
                    for (EditText editText : codeViews) {
                        verifyCode.append(editText.getText().toString());
                    }

                    // Fires on every edit of any box, including clears from onActionSendFailed.
                    // Those leave fewer than four digits, so clearing never starts a login.
                    if (verifyCode.length() == MAX_CODE_LENGTH) {
                        handleCompleteInput();
                    }
                }
            });

            // 处理退格键
            codeViews[i].setOnKeyListener((v, keyCode, event) -> {
                // Handles only the key-down of delete, so one press is not counted twice. A
                // non-empty box loses the character before the cursor; an empty box passes focus
                // to the previous box, with the cursor at its end and nothing deleted.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText currentEditText = (EditText) v;
                    if (currentEditText.getText().length() > 0) {
                        // getSelectionStart can be -1 when there is no selection, so it is clamped
                        // to 0; a cursor at 0 then deletes an empty range.
                        int cursor = Math.max(currentEditText.getSelectionStart(), 0);
                        currentEditText.getText().delete(Math.max(cursor - 1, 0), cursor);
                        return true;
                    } else if (index > 0) {
                        // 当前输入框为空，跳转到前一个输入框
                        codeViews[index - 1].requestFocus();
                        codeViews[index - 1].setSelection(codeViews[index - 1].getText().length());
                        return true;
                    }
                }
                // Returning false leaves other keys, and delete in an empty first box, to the
                // default handling.
                return false;
            });

            // 点击时，光标定位到文字末尾
            codeViews[i].setOnClickListener(v -> {
                EditText editText = (EditText) v;
                if (!TextUtils.isEmpty(editText.getText())) {
                    editText.setSelection(editText.getText().length());
                }
            });

            // 只允许输入数字
            codeViews[i].setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        }

        // 自动弹出键盘
        codeViews[0].postDelayed(() -> {
            // The 200 ms delay gives the window time to attach before focus is requested; the
            // isFinishing check skips the keyboard if the user has already left.
            if (!isFinishing() && codeViews[0].requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(codeViews[0], InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    // 处理完成输入的逻辑
    private void handleCompleteInput() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any box's window token would work because all four boxes share one window; the last box
        // is the one that just received input.
        imm.hideSoftInputFromWindow(codeViews[3].getWindowToken(), 0);

        // 获取验证码并处理
        String code = verifyCode.toString();
        // The length is checked again because handleCompleteInput reads the shared buffer. Login
        // results come back in onActionLoginSuccess, onActionLoginFailed or
        // onActionAccountDeleted.
        if (code.length() == MAX_CODE_LENGTH) {
            showLoading(getString(R.string.txt_logining));
            loginModel.mobileRegister(this.phone, code);
        }
    }

    private void initListeners() {
        lay_back.setOnClickListener(this);
        tv_count_down.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.tv_count_down) {
            int status = NetWorkInfoUtils.verify(getApplicationContext());
            // A status of -1 from NetWorkInfoUtils is treated as no connection, so the captcha is
            // not shown offline.
            if (status == -1) {
                ToastUtils.showLongText(getResources().getString(R.string.txt_net_error));
                return;
            }
            // The link stays disabled during the countdown, so taps before it ends do nothing.
            if (tv_count_down.isEnabled()) {
                setAliCaptchaListener();
                alicomCaptcha4Client.verifyWithCaptcha();
            }
        }
    }

    /**
     * Called from the captcha success listener with the parsed captcha fields. A null parse result
     * is rejected before the network check, and any JSONException from building the body is caught
     * and shown as a data error.
     */
    private void doSendSmsCode(AliGetSmsCodeInfo aliGetSmsCodeInfo) {
        hideSoftKeyboard(this);
        int status = NetWorkInfoUtils.verify(getApplicationContext());
        if (aliGetSmsCodeInfo == null) {
            ToastUtils.showText("数据异常~");
            return;
        }
        if (status != -1) {
            try {
                // The result arrives in onActionSendSuccess or onActionSendFailed.
                loginModel.sendSms(smsCodeBody(this.phone, aliGetSmsCodeInfo));
            } catch (Exception e) {
                LogUtil.log("LoginActivity.doSendSmsCode() error:" + e.getMessage());
                e.printStackTrace();
                ToastUtils.showCustomToast(getResources().getString(R.string.txt_data_exception));
            }
        } else {
            ToastUtils.showCustomToast(getResources().getString(R.string.txt_net_error));
        }
    }

    /**
     * Request body for the SMS send, using the "register" event plus the fields returned by the
     * captcha. 登录页（LoginActivity）发送验证码共用。
     */
    static String smsCodeBody(String phone, AliGetSmsCodeInfo aliGetSmsCodeInfo) throws JSONException {
        // Produces a flat JSON object such as
        // {"mobile":"<phone>","event":"register","lot_number":...,"captcha_output":...,"pass_token":...,"gen_time":...,"captcha_id":...},
        // with the captcha values copied as they came.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", phone);
        jsonObject.put("event", "register");
        jsonObject.put("lot_number", aliGetSmsCodeInfo.getLot_number());
        jsonObject.put("captcha_output", aliGetSmsCodeInfo.getCaptcha_output());
        jsonObject.put("pass_token", aliGetSmsCodeInfo.getPass_token());
        jsonObject.put("gen_time", aliGetSmsCodeInfo.getGen_time());
        jsonObject.put("captcha_id", aliGetSmsCodeInfo.getCaptcha_id());
        return jsonObject.toString();
    }

    @Override
    public void onActionSendSuccess(AppLoginSms appLoginSms) {
        // Restarting the countdown disables the resend link again and stores a fresh start time
        // for this phone.
        startCountDown();
    }

    @Override
    public void onActionSendFailed(String msg) {
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_send_sms_failed) : msg);
        // Clears all boxes and puts focus back on the first one, so the user types the code again
        // from the start.
        for (EditText editText : codeViews) {
            editText.setText("");
        }
        codeViews[0].requestFocus();
    }

    @Override
    public void onActionAccountDeleted() {
        showTips(getString(R.string.txt_account_deleted));
    }

    private void showTips(String msg) {
        // Hides any login spinner first, because the account-deleted result arrives while the
        // loading view started by handleCompleteInput is showing.
        closeLoading();
        confirmTipsDialogFragment = showTips(this, confirmTipsDialogFragment, msg);
    }

    /**
     * 提示框，“我知道了”关闭页面；一键登录页（LoginActivity）共用。返回所用的弹框，供页面销毁时关闭。
     */
    static PromptDialogFragment showTips(FragmentActivity activity, PromptDialogFragment dialog, String msg) {
        // Reuses the passed dialog if there is one, so repeat calls update one instance instead of
        // stacking dialogs. The caller must store the returned dialog for the next call.
        final PromptDialogFragment confirmTipsDialogFragment = dialog == null ? new PromptDialogFragment(activity) : dialog;
        confirmTipsDialogFragment
                .setTitle(msg)
                .setMissText(R.string.txt_cancel2)
                .setSureText(R.string.txt_i_known)
                .setMissOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        confirmTipsDialogFragment.dismiss();
                    }
                })
                .setSureOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // The confirm button finishes the activity as well as dismissing, so
                        // confirming the message leaves the login flow; the cancel button only
                        // dismisses.
                        activity.finish();
                        confirmTipsDialogFragment.dismiss();
                    }
                });
        confirmTipsDialogFragment.show(activity.getSupportFragmentManager(), "");
        return confirmTipsDialogFragment;
    }

    @Override
    public void onActionLoginSuccess(AppLoginInfo appLoginInfo) {
        closeLoading();
        onLoginSuccess(this, this.phone, appLoginInfo);
    }

    /**
     * 短信登录与一键登录（LoginActivity）共用：保存用户信息，新用户去完善资料，否则回到首页，并关闭页面。
     */
    static void onLoginSuccess(Activity activity, String phone, AppLoginInfo appLoginInfo) {
        // A login counts as successful only when the user info has a non-empty token; otherwise
        // the page stays open with a failure toast.
        if (appLoginInfo == null || appLoginInfo.getUserinfo() == null || TextUtils.isEmpty(appLoginInfo.getUserinfo().getToken())) {
            ToastUtils.showLongText(activity.getString(R.string.txt_login_failed));
            return;
        }
        //保存用户信息
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_USER_NAME, phone);
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_USER_AVATAR, appLoginInfo.getUserinfo().getAvatar());
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_TOKEN, appLoginInfo.getUserinfo().getToken());
        SharedPreferencesUtil.saveIntData(SharedPreferencesUtil.SP_KEY_USER_ID, appLoginInfo.getUserinfo().getUser_id());
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_USER_AVATAR_MAN, appLoginInfo.getUserinfo().getAvatar_man());
        // The server flag counts as a new user only when it equals 1, so any other value, 0
        // included, goes to the main screen.
        boolean isNewUser = appLoginInfo.getIs_new_user() == 1;
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_IS_NEW_USER, isNewUser);
        if (isNewUser) {
            goProfileActivity(activity, appLoginInfo);
        } else {
            switchTaskListPage(activity);
        }
        // The calling activity is finished in both branches, so Back from the next screen does not
        // return to login.
        activity.finish();
    }

    private static void goProfileActivity(Activity activity, AppLoginInfo appLoginInfo) {
        ProfileActivity.start(activity, appLoginInfo);
    }

    @Override
    public void onActionLoginFailed(String msg) {
        closeLoading();
        // The server message is shown when present; otherwise a generic login-failed string is
        // used.
        ToastUtils.showLongText(TextUtils.isEmpty(msg) ? getString(R.string.txt_login_failed) : msg);
    }

    private static void switchTaskListPage(Activity activity) {
        // The event is posted before MainActivity starts, so screens that are already subscribed
        // can react to the login.
        EventBus.getDefault().post(new LoginSuccessedEvent());
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


    public void initAliClient() {
        alicomCaptcha4Client = newAliClient(this);
    }

    /**
     * 阿里滑块客户端；登录页（LoginActivity）共用。
     */
    static AlicomCaptcha4Client newAliClient(Context context) {
        // Builds the client with fixed display parameters and initialises it with the scene id.
        // Callers add listeners and call verifyWithCaptcha separately.
        AlicomCaptcha4Client alicomCaptcha4Client = AlicomCaptcha4Client.getClient(context);
        Map<String, Object> params = new HashMap<>();
        params.put("displayMode", 0);
        params.put("rem", 1);
        // The hideBar value is a JSON array listing the close and refresh buttons.
        params.put("hideBar", new JSONArray().put("close").put("refresh")); // 屏蔽关闭按钮和刷新按钮
        params.put("nextWidth", "300px");
        params.put("hideSuccess", true); // 不在验证码上方显示验证通过
        AlicomCaptcha4Config alicomCaptcha4Config = new AlicomCaptcha4Config.Builder()
                .setParams(params).build();
        alicomCaptcha4Client.init(ALI_SCENE_ID, alicomCaptcha4Config);
        return alicomCaptcha4Client;
    }

    private void setAliCaptchaListener() {
        alicomCaptcha4Client.setLogEnable(true); // 设置是否打印相应SDK日志
        // Listeners are added on each tap of the resend link, just before verifyWithCaptcha is
        // called.
        alicomCaptcha4Client.addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
            @Override
            public void onSuccess(boolean success, String fields) {
                if (success) {
                    Log.e("zzlTag 获取的阿里返回的 验证吗数据--s=", fields);
                    // The captcha result string is parsed with Gson into the fields that
                    // smsCodeBody sends; an unverified result is only logged and sends nothing.
                    AliGetSmsCodeInfo aliGetSmsCodeInfo = GsonUtils.getInstance().fromJson(fields, AliGetSmsCodeInfo.class);
                    doSendSmsCode(aliGetSmsCodeInfo);
                } else {
                    Log.e("zzlTag 获取的阿里返回的 验证吗数据0000--", fields);
                }
            }
        });

        alicomCaptcha4Client.addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
            @Override
            public void onFailure(String error) {
                // The SDK's error text is shown to the user as it came.
                ToastUtils.showText(error);
                Log.e("zzlTag 获取的阿里返回的 验证吗数据1111--", error);
            }
        });
    }
}
