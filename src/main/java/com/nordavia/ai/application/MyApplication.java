/*
 * Sets up the process and gives the rest of the app a static handle to the Application. onCreate
 * stores the instance and initializes the global context and utility holders. It then sets up
 * networking, routing, dialogs and the two CC components, and enables the run log when debug mode
 * was saved in preferences. initData starts the payment, speech and push SDKs, and its flag lets
 * it run only once per process even though it is called on every launch. initLogs writes one line
 * of device and version info through LogUtil.
 */
package com.nordavia.ai.application;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.billy.cc.core.component.CC;
import com.blankj.utilcode.util.Utils;
import com.kongzue.dialogx.DialogX;
import com.nordavia.ai.BuildConfig;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_config.ConstantValue;
import com.nordavia.ai.lib_network.NetWorkHelper;
import com.nordavia.ai.lib_pay.PayManager;
import com.nordavia.ai.lib_share.PushHelper;
import com.nordavia.ai.lib_update.app.UpdateVersionComponent;
import com.nordavia.ai.lib_upload.ReplayVideoUploadManager;
import com.nordavia.ai.speech.SpeechServer;
import com.nordavia.ai.view.main.home.AiGameActivity;

/**
 * 应用入口：进程级初始化。
 * <p>
 * onCreate 只做不采集用户信息的初始化（全局 Context、网络层、路由、弹窗、组件注册）；
 * 推送、支付、语音等三方 SDK 要等用户同意隐私政策后由 LoadingActivity 调 {@link #initData()}。
 */
public class MyApplication extends Application {

    /**
     * Set at the start of onCreate, before any other setup, so getInstance returns null only
     * before the Application has been created.
     */
    private static MyApplication instance;

    /**
     * Not persisted: it resets with every new process, so initData runs its SDK setup again after
     * a restart.
     */
    private boolean isDataInited;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before ContextHolder and the SDKs are initialized, so code
        // they trigger can already call getInstance.
        instance = this;
        ContextHolder.init(this);
        Utils.init(this);
        // 网络层必须在任何 Model 类加载前初始化，BaseModel 的静态字段在类加载时就用 baseUrl 构建 Retrofit
        String apiUrl = System.getProperty("api.url");
        // A non-empty "api.url" system property replaces the built-in API_URL. An empty or unset
        // property falls back to BuildConfig.API_URL.
        NetWorkHelper.init(this, TextUtils.isEmpty(apiUrl) ? BuildConfig.API_URL : apiUrl, BuildConfig.MARKET_TYPE);
        ARouter.init(this);
        DialogX.init(this);
        // The components are registered here so that CC calls by component name, such as
        // AiPractiseActivity's call to AppComponent, find a handler from the first activity
        // onward.
        CC.registerComponent(new AppComponent());
        CC.registerComponent(new UpdateVersionComponent());
        ReplayVideoUploadManager.getInstance().init(this);
        // The debug-mode flag is read from SharedPreferences, so it takes effect on the next
        // launch after it is saved. When it is off, initLogs is not called and no header line is
        // written.
        if (SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_APP_DEBUG_MODE, false)) {
            initLogs();
        }
    }

    /**
     * 用户同意隐私政策后调用（每次启动由 LoadingActivity 调用），只执行一次。
     */
    public void initData() {
        // The flag is set before the SDK calls, so a second call returns here even if one of those
        // calls threw on the first attempt.
        if (isDataInited) {
            return;
        }
        isDataInited = true;
        PayManager.getInstance().init(this, ConstantValue.WX_APPID);
        SpeechServer.getInstance().init(this);
        // Push is set up with the vendor channel IDs from BuildConfig. The foreground handler and
        // the token callback below are the two places where push delivers data back into the app.
        PushHelper.initialize(this, new PushHelper.InitializationConfig()
                        .setUmeng(ConstantValue.UM_APPKEY, ConstantValue.UM_MESSAGE_SECRET)
                        .setWeixin(ConstantValue.WX_APPID, ConstantValue.UM_APPSECRET, ContextHolder.FILE_PROVIDER)
                        .setResourcePackageName(BuildConfig.APPLICATION_ID)
                        .setVendorConfig(new PushHelper.VendorConfig()
                                .setXiaomi(BuildConfig.UMENG_XIAOMI_APP_ID, BuildConfig.UMENG_XIAOMI_APP_KEY)
                                .setHuaweiAppId(BuildConfig.UMENG_HUAWEI_APP_ID)
                                .setMeizu(BuildConfig.UMENG_MEIZU_APP_ID, BuildConfig.UMENG_MEIZU_APP_KEY)
                                .setOppo(BuildConfig.UMENG_OPPO_APP_KEY, BuildConfig.UMENG_OPPO_APP_SECRET)
                                .setVivo(BuildConfig.UMENG_VIVO_APP_ID, BuildConfig.UMENG_VIVO_APP_KEY)
                                .setHonorAppId(BuildConfig.UMENG_HONOR_APP_ID))
                        // 应用在前台时，推送里的网页直接在 AI 页面打开
                        .setForegroundWebPageHandler(url -> {
                            // A web page pushed while the app is in the foreground opens in
                            // AiGameActivity, started from the Application context.
                            AiGameActivity.start(this, url);
                            return true;
                        }),
                // 推送的 device token 存起来，公共请求头 device-token 读取它
                deviceToken -> SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_DEVICE_TOKEN, deviceToken));
    }

    /**
     * 开启运行日志：调试模式打开时 LogUtil 把日志追加写入文件，这里先记下设备与版本信息。
     */
    public void initLogs() {
        // The line records the version name and code, the maker, model and Android release, so
        // each log file can be matched to a build and a device.
        LogUtil.log("MyApplication", "App运行日志 version=" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")"
                + " device=" + Build.MANUFACTURER + " " + Build.MODEL + " android=" + Build.VERSION.RELEASE);
    }
}
