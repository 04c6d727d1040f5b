/*
 * Starts Alipay or WeChat payments from an Activity and reports each outcome as a PayResult
 * through a PayCallback. A caller gets the singleton and calls init with the WeChat app id before
 * any WeChat payment, then calls startPayment, which checks the Activity and parameters and
 * dispatches by PayType. Alipay runs payV2 on a single background thread and posts the result back
 * to the main thread. WeChat sends a PayReq and leaves the callback in WechatPayCallbackHolder for
 * the later result. Each payment shares a one-element boolean array with a delayed timeout task,
 * so the first of result, error or timeout sets it and the others are dropped.
 */
package com.nordavia.ai.lib_pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 支付管理器（支持微信和支付宝）
 */
public class PayManager {


    /**
     * Returns null until init has been called with a non-empty WeChat app id.
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }

    public enum PayType {
        ALIPAY,
        WECHAT
    }

    // 支付结果枚举
    public enum PayResult {
        SUCCESS,           // 支付成功
        FAILED,            // 支付失败
        CANCELED,          // 支付取消
        UNKNOWN,           // 结果未知
        NOT_INSTALLED,     // 未安装支付客户端
        INVALID_PARAMS,    // 参数无效
        NETWORK_ERROR,     // 网络错误
        TIMEOUT            // 超时
    }

    // 回调接口
    public interface PayCallback {
        /**
         * notifyCallback runs this on the main thread, while WechatPayCallbackHolder calls it
         * directly on whatever thread delivers the WeChat result.
         */
        void onResult(PayResult result, String message);
    }

    // 支付参数
    public static class PaymentParams {
        // 微信参数
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String sign;
        /**
         * Copied unchanged into the PayReq and not required by either validation.
         */
        public String extData;

        // 支付宝参数
        public String alipayOrderInfo;

        /**
         * True when either the Alipay order string or all three core WeChat ids are non-empty,
         * regardless of the chosen PayType. For example, params holding only alipayOrderInfo pass
         * here and a WECHAT payment is rejected later in startWechatPay.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(alipayOrderInfo) ||
                    (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId));
        }
    }

    /**
     * With one worker thread, overlapping Alipay payments run their payV2 calls one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile PayManager instance;
    /**
     * Stays null unless init gets a non-empty app id, and the WeChat checks then report not
     * installed.
     */
    private IWXAPI wxApi;
    private String wechatAppId;
    private boolean alipaySandboxMode = false; // 是否使用支付宝沙箱环境
    /**
     * Turned into milliseconds with a long product, so 120 gives a 120000 ms delay.
     */
    private int timeoutSeconds = 120;        // 支付超时时间（秒）

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化支付管理器
     *
     * @param context       上下文
     * @param wechatAppId   微信AppID
     */
    public void init(Context context, String wechatAppId) {
        // Stored even when empty, in which case any earlier wxApi is kept.
        this.wechatAppId = wechatAppId;

        if (!TextUtils.isEmpty(wechatAppId)) {
            // The singleton keeps only the application context, never the passed context itself.
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wechatAppId, true);
            wxApi.registerApp(wechatAppId);
        }
    }

    /**
     * 设置支付宝沙箱模式
     */
    public void setAlipaySandboxMode(boolean isSandbox) {
        this.alipaySandboxMode = isSandbox;
    }

    /**
     * 设置支付超时时间（秒）
     */
    public void setTimeout(int seconds) {
        // setTimeout(5) gives 10 and setTimeout(300) keeps 300, because there is no upper bound.
        this.timeoutSeconds = Math.max(10, seconds); // 最小10秒
    }

    /**
     * 发起支付
     *
     * @param activity 上下文Activity
     * @param payType  支付类型：支付宝或微信
     * @param params   支付参数
     * @param callback 支付结果回调
     */
    public void startPayment(Activity activity, PayType payType,
                             PaymentParams params, PayCallback callback) {

        // Failures here still reach the callback asynchronously, through the main handler.
        if (activity == null || activity.isFinishing()) {
            notifyCallback(callback, PayResult.INVALID_PARAMS, "Activity is null or finishing");
            return;
        }

        // 参数校验
        if (params == null || !params.isValid()) {
            notifyCallback(callback, PayResult.INVALID_PARAMS, "Invalid payment parameters");
            return;
        }


        // A null payType throws NullPointerException here, because switching on an enum
        // dereferences it.
        switch (payType) {
            case ALIPAY:
                startAlipay(activity, params.alipayOrderInfo, callback);
                break;
            case WECHAT:
                startWechatPay(activity, params, callback);
                break;
            default:
                notifyCallback(callback, PayResult.INVALID_PARAMS, "Unsupported payment type");
        }
    }

    /**
     * 发起支付宝支付
     */
    private void startAlipay(Activity activity, String orderInfo, PayCallback callback) {
        // Reached when the params passed isValid through the WeChat ids alone.
        if (TextUtils.isEmpty(orderInfo)) {
            notifyCallback(callback, PayResult.INVALID_PARAMS, "Alipay order info is empty");
            return;
        }

        // 超时处理
        final boolean[] isTimeout = {false};
        // This task is never removed, so it still runs after a result, but it finds the flag set
        // and reports nothing.
        mainHandler.postDelayed(() -> {
            if (!isTimeout[0]) {
                isTimeout[0] = true;
                notifyCallback(callback, PayResult.TIMEOUT, "支付超时");
            }
        }, timeoutSeconds * 1000L);

        // payV2 runs on the executor thread, and its outcome is only acted on once posted back to
        // the main looper.
        executor.execute(() -> {
            try {
                PayTask alipay = new PayTask(activity);
                Map<String, String> resultMap = alipay.payV2(orderInfo, alipaySandboxMode);

                // Checking and setting the flag inside a main-thread post keeps it ordered with
                // the timeout task, which also runs on the main looper.
                mainHandler.post(() -> {
                    if (!isTimeout[0]) {
                        isTimeout[0] = true;
                        handleAlipayResult(resultMap, callback);
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isTimeout[0]) {
                        isTimeout[0] = true;
                        notifyCallback(callback, PayResult.FAILED,
                                "Alipay exception: " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * 处理支付宝支付结果
     */
    private void handleAlipayResult(Map<String, String> result, PayCallback callback) {
        if (result == null) {
            notifyCallback(callback, PayResult.FAILED, "Alipay result is null");
            return;
        }

        // Only resultStatus is read, and every other entry of the map is ignored.
        String resultStatus = result.get("resultStatus");
        if (TextUtils.isEmpty(resultStatus)) {
            notifyCallback(callback, PayResult.UNKNOWN, "Alipay status code missing");
            return;
        }

        // Any code not listed goes to default as FAILED with the raw code in the message, so
        // "1234" gives "Alipay error code: 1234".
        switch (resultStatus) {
            case "9000": // 支付成功
                notifyCallback(callback, PayResult.SUCCESS, "Alipay payment success");
                break;
            case "8000": // 处理中
                notifyCallback(callback, PayResult.UNKNOWN, "Alipay payment processing");
                break;
            case "4000": // 支付失败
            case "5000":
                notifyCallback(callback, PayResult.FAILED, "Alipay payment failed");
                break;
            case "6001": // 取消支付
                notifyCallback(callback, PayResult.CANCELED, "Alipay payment canceled");
                break;
            case "6002": // 网络错误
                notifyCallback(callback, PayResult.NETWORK_ERROR, "Alipay network error");
                break;
            case "6004": // 结果未知
                notifyCallback(callback, PayResult.UNKNOWN, "Alipay payment unknown");
                break;
            default:
                notifyCallback(callback, PayResult.FAILED, "Alipay error code: " + resultStatus);
        }
    }

    /**
     * 发起微信支付
     */
    private void startWechatPay(Activity activity, PaymentParams params, PayCallback callback) {

        // Installation and support are checked before the params, so a device without WeChat
        // reports NOT_INSTALLED even for incomplete params. A null wxApi also ends up here.
        if (!isWechatInstalled(activity)) {
            notifyCallback(callback, PayResult.NOT_INSTALLED, activity.getString(R.string.txt_error_activity_wx_no_install));
            return;
        }

        if (!isWechatPaySupported()) {
            notifyCallback(callback, PayResult.FAILED, "WeChat payment not supported");
            return;
        }

        // Stricter than isValid: nonceStr, timeStamp and sign are required too, while extData
        // stays optional.
        if (TextUtils.isEmpty(params.appId) ||
                TextUtils.isEmpty(params.partnerId) ||
                TextUtils.isEmpty(params.prepayId) ||
                TextUtils.isEmpty(params.nonceStr) ||
                TextUtils.isEmpty(params.timeStamp) ||
                TextUtils.isEmpty(params.sign)) {
            notifyCallback(callback, PayResult.INVALID_PARAMS, "WeChat payment params invalid");
            return;
        }

        // 超时处理
        final boolean[] isTimeout = {false};
        // The real result normally arrives later through WechatPayCallbackHolder.handleResult,
        // which sets this same flag.
        mainHandler.postDelayed(() -> {
            if (!isTimeout[0]) {
                isTimeout[0] = true;
                notifyCallback(callback, PayResult.TIMEOUT, "支付超时");
            }
        }, timeoutSeconds * 1000L);

        // Stored before sendReq so the holder is ready when the result comes back. A later WeChat
        // payment overwrites these, so only the most recent payment can receive the holder's
        // result.
        WechatPayCallbackHolder.setCallback(new WeakReference<>(callback));
        WechatPayCallbackHolder.setTimeoutFlag(new WeakReference<>(isTimeout));


        try {
            PayReq request = new PayReq();
            request.appId = params.appId;
            request.partnerId = params.partnerId;
            request.prepayId = params.prepayId;
            // Fixed package value used for WeChat app payment requests.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = params.nonceStr;
            request.timeStamp = params.timeStamp;
            request.sign = params.sign;
            request.extData = params.extData;

            // A false return means the request was not handed to WeChat. Setting the flag first
            // silences the pending timeout, so only this FAILED is reported.
            boolean result = wxApi.sendReq(request);
            if (!result) {
                isTimeout[0] = true;
                notifyCallback(callback, PayResult.FAILED, "Failed to send WeChat payment request");
            }
        } catch (Exception e) {
            // The flag is set for the same reason, so the timeout does not add a second result.
            isTimeout[0] = true;
            notifyCallback(callback, PayResult.FAILED, "WeChat exception: " + e.getMessage());
        }
    }


    /**
     * 检查微信是否安装
     */
    public boolean isWechatInstalled(Context context) {
        // The context argument is not used, and the answer comes only from wxApi.
        if (wxApi == null) return false;
        return wxApi.isWXAppInstalled();
    }

    /**
     * 检查微信支付功能是否支持
     */
    public boolean isWechatPaySupported() {
        if (wxApi == null) return false;
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        return wxSdkVersion >= 0x22000001; // 微信支付最低支持版本
    }

    /**
     * 通知回调（确保在主线程执行）
     */
    private void notifyCallback(PayCallback callback, PayResult result, String message) {
        // A null callback just drops the result. post queues the call even when already on the
        // main thread, so the callback never runs inline.
        if (callback != null) {
            mainHandler.post(() -> callback.onResult(result, message));
        }
    }
}
