/*
 * Sets up push messaging and the WeChat share configuration, registers vendor push channels once
 * the main registration succeeds, and routes clicked push links to a web page. initialize stores
 * the foreground handler and installs an Activity lifecycle counter, then runs SDK setup on a new
 * background thread. That setup has setting attach message, click, token, in-app and connection
 * listeners before register is called. A click whose custom payload has action "activity" goes to
 * openPushUrl, which uses the counter to choose between the in-app handler on the main thread and
 * the deep-link fallback in AppDeepLinkHelper. The counter and the handler are static state shared
 * by these paths.
 */
package com.nordavia.ai.lib_share;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushConnectStateListener;
import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.common.UPushNotificationChannel;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {
    /**
     * openPushUrl posts through this, so the foreground handler always runs on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Guards lifecycleCallbacksRegistered and startedActivityCount; both are plain fields, so
     * every read and write of them takes this lock.
     */
    private static final Object LIFECYCLE_LOCK = new Object();

    /**
     * Volatile because initialize writes it on the caller's thread while openPushUrl reads it from
     * click callbacks; openPushUrl copies it to a local, so one click works with a single value.
     */
    private static volatile ForegroundWebPageHandler foregroundWebPageHandler;
    private static boolean lifecycleCallbacksRegistered;
    /**
     * Activities started and not yet stopped; a count above zero is what counts as foreground.
     */
    private static int startedActivityCount;

    /**
     * Called only on successful registration, with the token from the SDK's onSuccess; failures
     * are logged and never reported here.
     */
    public interface DeviceTokenCallback {
        void onRegistered(String deviceToken);
    }

    /**
     * Returning false makes openPushUrl fall back to launching the deep link.
     */
    public interface ForegroundWebPageHandler {
        boolean openWebPage(String url);
    }

    /**
     * Only logs the show, click and dismiss events of in-app messages and takes no other action.
     */
    private static final class InAppMessageCallback implements UPushInAppMessageCallback {
        @Override
        public void onShow(Context context, UMessage message) {
            LogUtil.log("inapp message show:" + message.getRaw().toString());
        }

        @Override
        public void onClick(Context context, UMessage message) {
            LogUtil.log("inapp message click:" + message.getRaw().toString());
        }

        @Override
        public void onDismiss(Context context, UMessage message) {
            LogUtil.log("inapp message dismiss:" + message.getRaw().toString());
        }
    }

    /**
     * Builder for initialize; each setter returns this for chaining. Fields left unset stay null
     * and reach the SDK as null, except that a missing vendorConfig skips vendor registration and
     * a missing handler sends every push link to the deep-link fallback.
     */
    public static final class InitializationConfig {
        private String umAppKey;
        private String umMessageSecret;
        private String weixinAppId;
        private String weixinAppSecret;
        private String weixinFileProvider;
        private String resourcePackageName;
        private VendorConfig vendorConfig;
        private ForegroundWebPageHandler foregroundWebPageHandler;

        public InitializationConfig setUmeng(String umAppKey, String umMessageSecret) {
            this.umAppKey = umAppKey;
            this.umMessageSecret = umMessageSecret;
            return this;
        }

        public InitializationConfig setWeixin(String appId, String appSecret, String fileProvider) {
            this.weixinAppId = appId;
            this.weixinAppSecret = appSecret;
            this.weixinFileProvider = fileProvider;
            return this;
        }

        public InitializationConfig setResourcePackageName(String resourcePackageName) {
            this.resourcePackageName = resourcePackageName;
            return this;
        }

        public InitializationConfig setVendorConfig(VendorConfig vendorConfig) {
            this.vendorConfig = vendorConfig;
            return this;
        }

        public InitializationConfig setForegroundWebPageHandler(ForegroundWebPageHandler foregroundWebPageHandler) {
            this.foregroundWebPageHandler = foregroundWebPageHandler;
            return this;
        }
    }

    /**
     * Per-vendor credentials. A vendor is registered only when all of its required fields are
     * non-empty, so setting half of a pair skips that vendor.
     */
    public static final class VendorConfig {
        private String xiaomiAppId;
        private String xiaomiAppKey;
        private String huaweiAppId;
        private String meizuAppId;
        private String meizuAppKey;
        private String oppoAppKey;
        private String oppoAppSecret;
        private String vivoAppId;
        private String vivoAppKey;
        private String honorAppId;

        public VendorConfig setXiaomi(String appId, String appKey) {
            this.xiaomiAppId = appId;
            this.xiaomiAppKey = appKey;
            return this;
        }

        public VendorConfig setHuaweiAppId(String appId) {
            this.huaweiAppId = appId;
            return this;
        }

        public VendorConfig setMeizu(String appId, String appKey) {
            this.meizuAppId = appId;
            this.meizuAppKey = appKey;
            return this;
        }

        public VendorConfig setOppo(String appKey, String appSecret) {
            this.oppoAppKey = appKey;
            this.oppoAppSecret = appSecret;
            return this;
        }

        public VendorConfig setVivo(String appId, String appKey) {
            this.vivoAppId = appId;
            this.vivoAppKey = appKey;
            return this;
        }

        public VendorConfig setHonorAppId(String appId) {
            this.honorAppId = appId;
            return this;
        }
    }

    /**
     * A null context or config skips all setup, including the lifecycle counter. Calling this
     * again replaces the foreground handler and starts another setup thread, but the lifecycle
     * callbacks are added only once.
     */
    public static void initialize(Context context, InitializationConfig config, DeviceTokenCallback callback) {
        if (context == null || config == null) {
            LogUtil.log("push initialization skipped: context or config is null");
            return;
        }

        // registerActivityLifecycleCallbacks only takes effect when this is the Application
        // instance.
        Context appContext = context.getApplicationContext();
        foregroundWebPageHandler = config.foregroundWebPageHandler;
        // The counter only sees Activities started after this call; an Activity already started is
        // not counted until it starts again.
        registerActivityLifecycleCallbacks(appContext);
        // The order inside the thread matters: setting must attach the handlers before register
        // runs, and vendor registration waits for register's success callback.
        new Thread(() -> {
            UMConfigure.init(appContext, config.umAppKey, "umeng", UMConfigure.DEVICE_TYPE_PHONE,
                    config.umMessageSecret);
            PlatformConfig.setWeixin(config.weixinAppId, config.weixinAppSecret);
            PlatformConfig.setWXFileProvider(config.weixinFileProvider);
            UPushNotificationChannel.getDefaultMode(appContext);
            UPushNotificationChannel.getSilenceMode(appContext);

            PushAgent pushAgent = PushAgent.getInstance(appContext);
            setting(pushAgent, config.resourcePackageName);
            pushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String registeredToken) {
                    // Vendor channels are registered only after the main registration succeeds; on
                    // failure they stay unregistered and the token callback is never called.
                    registerVendors(appContext, config.vendorConfig);
                    if (callback != null) {
                        callback.onRegistered(registeredToken);
                    }
                }

                @Override
                public void onFailure(String code, String description) {
                    LogUtil.log("umeng push registration failed: code=" + code + ", desc=" + description);
                }
            });
        }).start();
    }

    /**
     * Applies the resource package name and the notification number, then installs the listeners.
     * Every message and click override calls the SDK default first; apart from
     * dealWithCustomAction they add only logging.
     */
    private static void setting(PushAgent pushAgent, String resourcePackageName) {
        pushAgent.setResourcePackageName(resourcePackageName);
        pushAgent.setDisplayNotificationNumber(0);

        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                LogUtil.log("notification receiver:\n" + msg.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                LogUtil.log("custom receiver:\n" + msg.getRaw().toString());

            }
        });

        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                LogUtil.log("click open activity:\n" + msg.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                LogUtil.log("click launch app:\n" + msg.getRaw().toString());
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                // msg.custom is parsed as JSON into CustomMsg. Only action "activity" opens its
                // url, and other actions are only logged. A payload without a url passes null on,
                // and the link is dropped because both getTargetWebUrl and openCustomScheme treat
                // an empty value as nothing to open.
                CustomMsg customMsg = GsonUtils.getInstance().fromJson(msg.custom, CustomMsg.class);
                if (customMsg != null && "activity".equals(customMsg.getAction())) {
                    openPushUrl(context, customMsg.getUrl());
                }
                LogUtil.log("click custom action:\n" + msg.getRaw().toString());
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                LogUtil.log("click open deeplink:\n" + msg.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                LogUtil.log("dismissNotification:\n" + msg.getRaw().toString());
            }
        });

        pushAgent.setThirdTokenCallback(new UPushThirdTokenCallback() {
            @Override
            public void onToken(String type, String token) {
                // Only the first and last four characters are logged; a token of eight characters
                // or fewer is fully hidden. Example: a 12-character token abcdefghijkl logs as
                // abcd...ijkl.
                String safeToken = "<empty>";
                if (!TextUtils.isEmpty(token)) {
                    if (token.length() <= 8) {
                        safeToken = "<masked>";
                    } else {
                        safeToken = token.substring(0, 4) + "..." + token.substring(token.length() - 4);
                    }
                }
                LogUtil.log("vendor push token received: type=" + type + ", token=" + safeToken);
            }
        });
        pushAgent.setInAppMessageCallback(new InAppMessageCallback());
        pushAgent.setConnectStateListener(new UPushConnectStateListener() {
            @Override
            public void onConnectStateChanged(boolean connected) {
                LogUtil.log("connect state changed: " + connected);
            }
        });
    }

    /**
     * Tries every vendor in a fixed order; each registrar checks its own fields and skips itself
     * when any of them is empty.
     */
    public static void registerVendors(Context context, VendorConfig vendorConfig) {
        if (context == null || vendorConfig == null) {
            return;
        }

        registerXiaomi(context, vendorConfig);
        registerHuawei(context, vendorConfig);
        registerMeizu(context, vendorConfig);
        registerOppo(context, vendorConfig);
        registerVivo(context, vendorConfig);
        registerHonor(context, vendorConfig);
    }

    private static void registerXiaomi(Context context, VendorConfig vendorConfig) {
        if (!hasValues(vendorConfig.xiaomiAppId, vendorConfig.xiaomiAppKey)) {
            return;
        }

        MiPushRegistar.register(context, vendorConfig.xiaomiAppId, vendorConfig.xiaomiAppKey, false);
    }

    private static void registerHuawei(Context context, VendorConfig vendorConfig) {
        if (!hasValues(vendorConfig.huaweiAppId)) {
            return;
        }

        HuaWeiRegister.register(context);
    }

    private static void registerMeizu(Context context, VendorConfig vendorConfig) {
        if (!hasValues(vendorConfig.meizuAppId, vendorConfig.meizuAppKey)) {
            return;
        }

        MeizuRegister.register(context, vendorConfig.meizuAppId, vendorConfig.meizuAppKey);
    }

    private static void registerOppo(Context context, VendorConfig vendorConfig) {
        if (!hasValues(vendorConfig.oppoAppKey, vendorConfig.oppoAppSecret)) {
            return;
        }

        OppoRegister.register(context, vendorConfig.oppoAppKey, vendorConfig.oppoAppSecret);
    }

    private static void registerVivo(Context context, VendorConfig vendorConfig) {
        if (!hasValues(vendorConfig.vivoAppId, vendorConfig.vivoAppKey)) {
            return;
        }

        VivoRegister.register(context);
    }

    /**
     * Public, and so repeats the null checks that the private registrars leave to registerVendors.
     */
    public static void registerHonor(Context context, VendorConfig vendorConfig) {
        if (context == null || vendorConfig == null || !hasValues(vendorConfig.honorAppId)) {
            return;
        }

        HonorRegister.register(context);
    }

    /**
     * True only when every argument is non-null and non-empty; with no arguments it returns true.
     */
    private static boolean hasValues(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 应用在前台时优先交给 ForegroundWebPageHandler 打开网页，
     * 无法处理时降级为自定义协议跳转。
     */
    private static void openPushUrl(Context context, String url) {
        // targetWebUrl is the http(s) page behind url, or empty when url is neither http(s) nor a
        // web deep link. The in-app path needs a handler, a started Activity and that page;
        // otherwise the original url goes to openCustomScheme, which wraps http(s) links into the
        // web deep link.
        final String targetWebUrl = AppDeepLinkHelper.getTargetWebUrl(url);
        final ForegroundWebPageHandler currentHandler = foregroundWebPageHandler;
        if (currentHandler == null || !isAppInForeground() || TextUtils.isEmpty(targetWebUrl)) {
            AppDeepLinkHelper.openCustomScheme(context, url);
            return;
        }

        MAIN_HANDLER.post(() -> {
            // Foreground is checked again on the main thread because the app may have gone to the
            // background between posting and running; a false return from the handler also falls
            // back to the deep link.
            if (!isAppInForeground() || !currentHandler.openWebPage(targetWebUrl)) {
                AppDeepLinkHelper.openCustomScheme(context, url);
            }
        });
    }

    private static void registerActivityLifecycleCallbacks(Context context) {
        // Does nothing unless given an Application. The flag is checked and set under the lock, so
        // repeated initialize calls cannot add a second callback that would count each start
        // twice.
        if (!(context instanceof Application)) {
            return;
        }

        synchronized (LIFECYCLE_LOCK) {
            if (lifecycleCallbacksRegistered) {
                return;
            }

            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    synchronized (LIFECYCLE_LOCK) {
                        startedActivityCount++;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    synchronized (LIFECYCLE_LOCK) {
                        // Clamped at zero, so a stop without a counted start, such as one from an
                        // Activity started before registration, cannot drive the count negative.
                        startedActivityCount = Math.max(0, startedActivityCount - 1);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
            lifecycleCallbacksRegistered = true;
        }
    }

    private static boolean isAppInForeground() {
        synchronized (LIFECYCLE_LOCK) {
            return startedActivityCount > 0;
        }
    }

}
