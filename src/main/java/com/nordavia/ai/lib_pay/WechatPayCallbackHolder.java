/*
 * Holds the callback and timeout flag of the most recent WeChat payment between startWechatPay and
 * the later WeChat result, and maps that result's code to a PayResult. Both are static weak
 * references that PayManager sets before sending the request and handleResult clears after use.
 */
package com.nordavia.ai.lib_pay;

import java.lang.ref.WeakReference;

public class WechatPayCallbackHolder {
    private static WeakReference<PayManager.PayCallback> callbackRef;
    private static WeakReference<boolean[]> timeoutFlagRef;

    public static void setCallback(WeakReference<PayManager.PayCallback> callback) {
        callbackRef = callback;
    }

    public static void setTimeoutFlag(WeakReference<boolean[]> timeoutFlag) {
        timeoutFlagRef = timeoutFlag;
    }

    /**
     * Checks and sets the shared flag first, so it returns silently if a TIMEOUT or send failure
     * was already reported. A second call finds both references cleared and reports nothing.
     */
    public static void handleResult(int errCode, String errStr) {
        PayManager.PayCallback callback = callbackRef != null ? callbackRef.get() : null;
        boolean[] isTimeout = timeoutFlagRef != null ? timeoutFlagRef.get() : null;

        if (isTimeout != null && isTimeout[0]) {
            return; // 已处理
        }
        if (isTimeout != null) {
            isTimeout[0] = true;
        }

        PayManager.PayResult result;
        String message;

        // 0, -1 and -2 map to SUCCESS, FAILED and CANCELED. Any other code, such as -5, becomes
        // FAILED with the number in the message.
        switch (errCode) {
            case 0:
                result = PayManager.PayResult.SUCCESS;
                message = "恭喜，支付成功！";
                break;
            case -1:
                result = PayManager.PayResult.FAILED;
                message = "支付失败: " + errStr;
                break;
            case -2:
                result = PayManager.PayResult.CANCELED;
                message = "您取消了支付";
                break;
            default:
                result = PayManager.PayResult.FAILED;
                message = "支付失败: " + errCode;
        }

        if (callback != null) {
            // Called directly on the current thread rather than posted through PayManager's main
            // handler.
            callback.onResult(result, message);
        }

        // 清理引用
        callbackRef = null;
        timeoutFlagRef = null;
    }
}
