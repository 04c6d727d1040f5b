package com.nordavia.ai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.server.StubServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * One server stand-in for the whole test run: the app's Retrofit client keeps the first base URL
 * it is given, so every test class points api.url (and upload.url) at the same server.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.url", server.url());
            System.setProperty("upload.url", server.url() + StubServer.QINIU_UPLOAD_PATH);
        }
        return server;
    }

    /**
     * Logs the phone in on the server stand-in (SMS code, then mobile_register) and saves the session the
     * way LoginSmsInputActivity does; for tests whose job starts logged in. Returns the user id.
     */
    public static int logIn(String phone) throws IOException {
        post("/api/sms/send", "{\"mobile\":\"" + phone + "\",\"event\":\"register\"}");
        JsonObject user = post("/api/wj.user/mobile_register", "{\"mobile\":\"" + phone + "\",\"code\":\""
                + get().state().lastSmsCode(phone) + "\"}").getAsJsonObject("userinfo");
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_USER_NAME, phone);
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_USER_AVATAR, user.get("avatar").getAsString());
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_TOKEN, user.get("token").getAsString());
        SharedPreferencesUtil.saveIntData(SharedPreferencesUtil.SP_KEY_USER_ID, user.get("user_id").getAsInt());
        return user.get("user_id").getAsInt();
    }

    private static JsonObject post(String path, String json) throws IOException {
        Request request = new Request.Builder().url(get().url() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** Runs the main looper for the given time, in small steps so that replies from the server are delivered. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // a request being answered holds the clock until its reply is on its way
                for (int wait = 0; wait < 1000 && server != null && server.busy(); wait++) {
                    Thread.sleep(2);
                }
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the server's replies have made the condition true (at most 10 s of real time). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached: " + what);
            }
            idleFor(100);
        }
    }

    /** The texts of the shown TextViews under root (none for a view not there yet), in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
