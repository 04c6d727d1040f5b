// Stand-in for JVerification/JCore (carrier sign-in), which the registry does not serve: only the members this app calls.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carrier one-tap sign-in. The SIM's number is the system property carrier.phone; without it there
 * is no carrier number, and pre-login and login fail. The login token is "carrier:" followed by the
 * number, which the server turns back into the phone. Results arrive on the main thread.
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
        String phone = carrierPhone();
        if (phone == null) {
            post(() -> listener.onResult(CODE_PRE_LOGIN_FAILED, "no carrier number", null));
            return;
        }
        String masked = mask(phone);
        JSONObject operatorReturn = new JSONObject();
        try {
            operatorReturn.put("operator", operator(phone));
            operatorReturn.put("securityNum", masked);
        } catch (JSONException ignored) {
            // Only string values are put.
        }
        post(() -> listener.onResult(CODE_PRE_LOGIN_SUCCESS, masked, operatorReturn));
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener) {
        String phone = carrierPhone();
        if (phone == null) {
            post(() -> listener.onResult(CODE_LOGIN_FAILED, "no carrier number", null));
            return;
        }
        post(() -> listener.onResult(CODE_LOGIN_SUCCESS, TOKEN_PREFIX + phone, operator(phone)));
    }

    private static String carrierPhone() {
        String phone = System.getProperty("carrier.phone");
        return phone == null || phone.trim().isEmpty() ? null : phone.trim();
    }

    /**
     * 13812345678 gives 138****5678.
     */
    private static String mask(String phone) {
        if (phone.length() < 8) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * CM, CU or CT, by the number's first three digits.
     */
    private static String operator(String phone) {
        String prefix = phone.length() < 3 ? phone : phone.substring(0, 3);
        if ((" 130 131 132 145 155 156 166 175 176 185 186 196 ").contains(" " + prefix + " ")) {
            return "CU";
        }
        if ((" 133 149 153 173 177 180 181 189 190 191 193 199 ").contains(" " + prefix + " ")) {
            return "CT";
        }
        return "CM";
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
