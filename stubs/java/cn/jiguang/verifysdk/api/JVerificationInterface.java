// Stand-in for JVerification/JCore (carrier sign-in), which the registry does not serve: only the members this app calls.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Carrier one-tap sign-in. The SIM's number is the system property carrier.phone; without it there
 * is no carrier number, and pre-login and login fail. The login token is "carrier:" followed by the
 * number, which the server turns back into the phone. Results arrive on the main thread; the app
 * only logs the other fields, so they are not filled.
 */
public class JVerificationInterface {
    private static final int CODE_INIT_SUCCESS = 8000;
    private static final int CODE_PRE_LOGIN_SUCCESS = 7000;
    private static final int CODE_PRE_LOGIN_FAILED = 7001;
    private static final int CODE_LOGIN_SUCCESS = 6000;
    private static final int CODE_LOGIN_FAILED = 6001;
    private static final String TOKEN_PREFIX = "carrier:";

    private static volatile boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void init(Context context, RequestCallback<String> callback) {
        initSuccess = true;
        post(() -> callback.onResult(CODE_INIT_SUCCESS, "init success"));
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        boolean hasNumber = carrierPhone() != null;
        post(() -> listener.onResult(hasNumber ? CODE_PRE_LOGIN_SUCCESS : CODE_PRE_LOGIN_FAILED,
                hasNumber ? "pre-login success" : "no carrier number", null));
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener) {
        String phone = carrierPhone();
        post(() -> listener.onResult(phone != null ? CODE_LOGIN_SUCCESS : CODE_LOGIN_FAILED,
                phone != null ? TOKEN_PREFIX + phone : "no carrier number", null));
    }

    private static String carrierPhone() {
        String phone = System.getProperty("carrier.phone");
        return phone == null || phone.trim().isEmpty() ? null : phone.trim();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
