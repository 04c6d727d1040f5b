/*
 * Acts as the launch screen: it gets privacy consent, checks for an app update, loads the remote
 * startup config and then opens MainActivity. On first run the privacy dialog gates init(); once
 * consent is stored, later launches call init() directly. init() asks for the update version, and
 * the success callback either hands off to the update component or requests the init config. Both
 * config callbacks end in goLoginPage(), which starts MainActivity after a three-second delay and
 * closes this screen. A failed update check shows a retry dialog. Deep-link channel values are
 * stored and bound whenever init() runs or a new intent arrives.
 */
package com.nordavia.ai.view.loading;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import com.billy.cc.core.component.CC;
import com.nordavia.ai.R;
import com.nordavia.ai.application.MyApplication;
import com.nordavia.ai.lib_base.model.EventObject;
import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.NetWorkInfoUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppConfigInfo;
import com.nordavia.ai.lib_network.bean.AppGetUpdateInfo;
import com.nordavia.ai.lib_network.interfacee.AppConfigContract;
import com.nordavia.ai.lib_network.model.AppConfigModel;
import com.nordavia.ai.lib_network.model.HomeForGameModel;
import com.nordavia.ai.lib_network.utils.HeaderUtils;
import com.nordavia.ai.lib_pullalive.app.AliveJobService;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.login.view.FirstPrivacyDialog;
import com.shuyu.gsyvideoplayer.GSYVideoADManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingActivity extends BaseActivity implements AppConfigContract.ActionGetAppUpdateView, AppConfigContract.ActionGetAppInitConfigView {

    private FirstPrivacyDialog privacyDialog;
    private AppConfigModel appConfigModel;
    /**
     * Latest update record from the server. It stays null until the update check succeeds with a
     * non-empty list, and onResume reads it to offer the update again.
     */
    private AppGetUpdateInfo appGetUpdateInfo;
    private Dialog errorDialog;

    /**
     * Every message, whatever its content, opens MainActivity with this screen's intent and closes
     * this screen. goLoginPage posts it with a delay, and onDestroy clears it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            MainActivity.start(LoadingActivity.this, getIntent());
            LoadingActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, but finish() only schedules the close, so the rest of onCreate still
        // executes.
        avoidLauncherAgain();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_loading_layout);
        // The flag is saved as true only when the user accepts the privacy dialog, so the default
        // false means consent has not yet been given.
        boolean isShowPrivacy = SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, false);
        if (isShowPrivacy) {
            init();
        } else {
            // Collection authorization stays off until consent is given in onSubmitClick.
            JCollectionAuth.setAuth(this, false);
            showPrivacyDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleDeepLink and the delayed MainActivity start see
        // the newest link data.
        setIntent(intent);
        handleDeepLink();
    }

    private void handleDeepLink() {
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String url = uri.toString();
                Log.e(GSYVideoADManager.TAG, "url: " + url);
                // 协议
                String scheme = uri.getScheme();
                Log.e(GSYVideoADManager.TAG, "scheme: " + scheme);
                // host
                String host = uri.getHost();
                Log.e(GSYVideoADManager.TAG, "host: " + host);
                // query 参数部分
                String query = uri.getQuery();
                Log.e(GSYVideoADManager.TAG, "query: " + query);

                // 获取 channel 参数值
                String channel = uri.getQueryParameter("channel");
                Log.e(GSYVideoADManager.TAG, "channel: " + channel);

                // 确保 channel 不为 null 且不为空
                if (channel != null && !channel.trim().isEmpty()) {
                    // 保存 channel 到 SharedPreferences
                    SharedPreferencesUtil.saveStringData("key_home_bind_channel", channel);

                    // 检查 token 是否存在
                    String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
                    
                    // Binding needs a stored login token; without one, this call only keeps the
                    // saved channel.
                    if (token != null && !token.trim().isEmpty()) {
                        // token 存在，直接调用 bindDevice
                        Log.e(GSYVideoADManager.TAG, "token exists, calling bindDevice with channel: " + channel);
                        HomeForGameModel homeForGameModel = new HomeForGameModel(null, null);
                        homeForGameModel.bindDevice(channel);
                    } else {
                        // token 不存在，此处不绑定
                        Log.e(GSYVideoADManager.TAG, "token is empty, will bind device after login");
                    }
                } else {
                    // channel 为空，不调用 bindDevice
                    Log.e(GSYVideoADManager.TAG, "channel is null or empty, skip bindDevice");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen calls the update component again while a newer version is
        // known. Nothing happens before the first update check succeeds.
        updateUpdateDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataApp(EventObject object) {
        // Only events from the update activity move startup on. On that path getAppInitConfig is
        // never called, so the saved config is not refreshed.
        if (object.getFrom().equals("UpdataAppActivity")) {
            goLoginPage();
        }
    }

    private void updateUpdateDialog() {
        int versionCode = HeaderUtils.getAppVersionCode(this);
        // Compares the server's internal version code with the installed one. For example, 12
        // against 11 calls the component, while 11 against 11 does nothing.
        if (appGetUpdateInfo != null && appGetUpdateInfo.getInternal_version_code() > versionCode) {
            CC.obtainBuilder("UpdateVersionComponent")
                    .setContext(this)
                    .addParam("updateVersion", appGetUpdateInfo)
                    .build()
                    .call();
        }
    }

    private void init() {
        MyApplication.getInstance().initData();
        // The model is reused if it was already built, so a repeated init does not create a second
        // one.
        if (appConfigModel == null) {
            appConfigModel = new AppConfigModel(null, this, this);
        }
        pullAliveService();
        // Starts the chain: its callbacks choose between the update component, the init config
        // request and the error dialog.
        appConfigModel.getAppUpdateVersion();
        // 在init中也处理 deep link（如果有的话）
        handleDeepLink();
    }

    private void showPrivacyDialog() {
        // Dismisses an earlier dialog that is still showing, so only one privacy dialog is on
        // screen.
        if (null != privacyDialog && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        privacyDialog = new FirstPrivacyDialog(this);
        privacyDialog.show();
        privacyDialog.setInterfaceListener(new FirstPrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                // Because consent is saved first, the next launch skips this dialog and calls init
                // directly.
                SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
                JCollectionAuth.setAuth(LoadingActivity.this, true);
                init();
            }

            @Override
            public void onCancelClick() {
                // Declining closes the screen without calling init, so there is no update check,
                // no config request and no deep-link handling.
                LoadingActivity.this.finish();
            }
        });
    }

    private void avoidLauncherAgain() {
        // A launcher tap while this activity is not the root of its task closes this extra launch
        // screen, so startup is not run again over the running app.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    /**
     * 开启保活服务
     */
    private void pullAliveService() {
        try {
            // A failure while starting the keep-alive job is only printed, and startup continues.
            AliveJobService.start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goLoginPage() {
        // Each call posts its own delayed message, and each message starts MainActivity.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops a pending delayed start, so MainActivity is not opened after this screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (null != privacyDialog) {
            privacyDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    protected boolean isShowNetErrorTips() {
        // Returning false turns off the base screen's network error tips; network failures on this
        // screen go to the retry dialog.
        return false;
    }

    @Override
    public void onActionGetAppUpdateSuccess(List<AppGetUpdateInfo> list) {
        closeLoading();
        // An empty or null list means no update is known, so startup goes on with the init config.
        if (list == null || list.isEmpty()) {
            appConfigModel.getAppInitConfig();
            return;
        }
        // Only the first entry is used, and it is kept for onResume.
        appGetUpdateInfo = list.get(0);
        int versionCode = HeaderUtils.getAppVersionCode(this);
        if (appGetUpdateInfo.getInternal_version_code() > versionCode) {
            CC.obtainBuilder("UpdateVersionComponent")
                    .setContext(this)
                    .addParam("updateVersion", appGetUpdateInfo)
                    .build()
                    .call();
        } else {
            appConfigModel.getAppInitConfig();
        }
    }

    @Override
    public void onActionGetAppUpdateFailed(String failed) {
        closeLoading();
        // Shows the generic network-error text when there is no connection; otherwise it shows the
        // server's failure message.
        boolean isNetWorkError = NetWorkInfoUtils.isNetWorkError(getApplicationContext());
        showErrorDialog(isNetWorkError ? getString(R.string.txt_net_error) : failed);
    }

    private void showErrorDialog(final String message) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        // The dialog cannot be cancelled, so back or an outside tap cannot leave startup with no
        // choice made.
        errorDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("信息提示")
                .setMessage(message)
                .setNegativeButton("退出", (dialog, which) -> {
                    finish();
                })
                .setPositiveButton("重试", (dialog, which) -> {
                    // Retry with no network keeps the dialog open and shows a toast instead of
                    // sending a new request.
                    if (NetWorkInfoUtils.isNetWorkError(this)) {
                        ToastUtils.showText(getString(R.string.txt_net_error));
                        canCloseDialog(dialog, false);
                        return;
                    }
                    canCloseDialog(dialog, true);
                    // Retrying starts again from the update check, not from the init config.
                    appConfigModel.getAppUpdateVersion();
                }).show();
    }

    private void canCloseDialog(DialogInterface dialog, boolean isCan) {
        try {
            // Writes the private showing flag declared on the dialog's parent class. False makes
            // the dismiss that follows a button click do nothing, so the dialog stays up; true
            // lets it close. Lookup errors are only printed.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isCan);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActionGetAppInitConfigSuccess(AppConfigInfo info) {
        if (info != null) {
            try {
                // These saves run in order; an exception from any of them, such as a null config,
                // skips the rest but not goLoginPage.
                SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, info.getConfig().isAppStoreChecking());
                SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_APP_MODE, info.getMode());
                SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_PRE_START_TIPS, GsonUtils.getInstance().toJson(info.getPre_start_tips()));
                SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_PRACTICE_TIPS, GsonUtils.getInstance().toJson(info.getPractice_tips()));
                HashMap<String, String> startScoreTips = info.getPre_start_tips().get("move_check");
                // For example, a start_score of "60" stores 60; a non-numeric value throws, and
                // the exception is caught and logged.
                if (startScoreTips != null && startScoreTips.containsKey("start_score")) {
                    String startScoreStr = startScoreTips.get("start_score");
                    SharedPreferencesUtil.saveIntData(SharedPreferencesUtil.SP_KEY_START_SCORE, Integer.parseInt(startScoreStr));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("LoadingActivity.onActionGetAppInitConfigSuccess() error:" + e.getMessage());
            }
        }
        // Runs whether info is null or parsing failed, so config problems never block startup.
        goLoginPage();
    }

    @Override
    public void onActionGetAppInitConfigFailed(String failed) {
        // A failed config request is not retried; startup goes on with whatever values were saved
        // earlier.
        goLoginPage();
    }
}
