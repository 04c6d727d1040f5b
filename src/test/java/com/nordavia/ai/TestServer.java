package com.nordavia.ai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordavia.ai.lib_commin_ui.loading.LoadingViewFactory;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.Http;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.server.ServerState;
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

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
        }
        // Each Robolectric sandbox (graphics mode) has its own server; the app talks to the current one.
        if (!server.url().equals(System.getProperty("api.url"))) {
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

    /** A practice of the move that ended just now (score 88), as the practice screen's end call stores it. */
    public static ServerState.Practice practice(int userId, int moveId, int taskId, int seconds) throws IOException {
        ServerState st = get().state();
        synchronized (st) {
            ServerState.Practice p = new ServerState.Practice();
            p.id = st.practices.size() + 1;
            p.userId = userId;
            p.moveId = moveId;
            p.taskId = taskId;
            p.duration = seconds;
            p.score = 88;
            p.createdAt = p.endTime = System.currentTimeMillis();
            st.practices.add(p);
            return p;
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

    /**
     * Each test's rule: it starts afresh (SPUtils keeps the stored preferences, LoadingViewFactory an open loading
     * dialog, from test to test), and at its end it waits, without running the looper, until no request is open,
     * so that no late reply reaches the next test.
     */
    public static TestRule freshStart() {
        return new ExternalResource() {
            @Override
            protected void before() {
                SharedPreferencesUtil.removeAll();
                ReflectionHelpers.setStaticField(LoadingViewFactory.class, "loadingView", null);
            }

            @Override
            protected void after() {
                OkHttpClient app = ReflectionHelpers.getStaticField(Http.class, "OKHTTPCLIENT");
                long end = System.currentTimeMillis() + 10000;
                for (long quiet = 0; quiet < 300 && System.currentTimeMillis() < end; quiet += 10) {
                    if (server != null && server.busy() || app != null && app.dispatcher().runningCallsCount() > 0) {
                        quiet = 0;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
    }

    /** Opens MainActivity with the privacy terms accepted, forgets what it started, and taps the given texts in turn. */
    public static ActivityController<MainActivity> openMain(String... taps) {
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(300);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (String text : taps) {
            click(controller.get().getWindow().getDecorView(), text);
        }
        return controller;
    }

    /** The activity started last (from any context) and not yet taken, checked to be of the given class. */
    public static Intent nextStarted(Class<?> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Assert.assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** That activity (see nextStarted), built and shown. */
    public static <T extends Activity> ActivityController<T> openNext(Class<T> cls) {
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup();
    }

    /** Taps the shown view with this text, or its nearest ancestor that listens for clicks. */
    public static void click(View root, String text) {
        View v = find(root, text);
        Assert.assertNotNull("not shown: " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idleFor(300);
    }

    /** The shown TextView with this text under root, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the activity's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest custom toast (ToastUtils.showCustomToast). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Drags a refresh layout's list (rv_list) up past its end, as a user does to load the next page. */
    public static void pullUp(View refreshLayout) {
        RecyclerView list = refreshLayout.findViewById(R.id.rv_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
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
