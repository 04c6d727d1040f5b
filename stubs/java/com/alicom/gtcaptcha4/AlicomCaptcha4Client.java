// Stand-in for the Alicom captcha4 slider, which the registry does not serve: only the members this app calls.
package com.alicom.gtcaptcha4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The slider counts as passed at once: verifyWithCaptcha reports success, on the main thread, with
 * fresh captcha fields (captcha_id is the scene id given to init). It never fails. Each success
 * listener replaces the one before.
 */
public class AlicomCaptcha4Client {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String sceneId = "";
    private OnSuccessListener successListener;

    private AlicomCaptcha4Client() {
    }

    public static AlicomCaptcha4Client getClient(Context context) {
        return new AlicomCaptcha4Client();
    }

    public AlicomCaptcha4Client init(String sceneId, AlicomCaptcha4Config config) {
        this.sceneId = sceneId;
        return this;
    }

    public AlicomCaptcha4Client setLogEnable(boolean enable) {
        return this;
    }

    public AlicomCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
        return this;
    }

    public AlicomCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    public void verifyWithCaptcha() {
        Map<String, String> fields = new HashMap<>();
        fields.put("captcha_id", sceneId);
        fields.put("lot_number", randomHex());
        fields.put("pass_token", randomHex() + randomHex());
        fields.put("gen_time", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("captcha_output", randomHex());
        main.post(() -> {
            OnSuccessListener success = successListener;
            if (success != null) {
                success.onSuccess(true, new JSONObject(fields).toString());
            }
        });
    }

    public void destroy() {
        successListener = null;
        main.removeCallbacksAndMessages(null);
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public interface OnSuccessListener {
        void onSuccess(boolean success, String fields);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }
}
