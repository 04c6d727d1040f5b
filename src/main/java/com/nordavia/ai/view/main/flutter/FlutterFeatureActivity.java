/*
 * Hosts a Flutter screen whose route comes from the intent and links it to native screens through
 * two method channels on the engine's messenger. NativeChannel calls are routed to openNativePage,
 * to the config and user id getters, and to the AI game tab lookup. HomeworkChannel submissions
 * set this activity's result and may close it. The shared returnToHomeworkPosted flag ensures that
 * leaving the /training-completion route posts at most one EventBus event: either a
 * ReturnToHomeworkEvent from finish() or a SwitchActionDetailEvent from openActionDetailPage. AI
 * game tab info comes from a fresh HomeForGameModel request each time and is delivered through the
 * private AiGameTabCallback.
 */
package com.nordavia.ai.view.main.flutter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordavia.ai.BuildConfig;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_ai.activity.PracticeReportActivity;
import com.nordavia.ai.lib_base.model.ReturnToHomeworkEvent;
import com.nordavia.ai.lib_base.model.SwitchActionDetailEvent;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.HomeTabResp;
import com.nordavia.ai.lib_network.interfacee.AIGameDataContract;
import com.nordavia.ai.lib_network.model.HomeForGameModel;
import com.nordavia.ai.view.main.flutter.channel.HomeworkChannel;
import com.nordavia.ai.view.main.flutter.channel.NativeChannel;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.ai.view.main.home.AiGameTabInfo;
import com.nordavia.ai.view.main.home.AiGameTabInfoHelper;
import com.nordavia.ai.view.main.home.MoreRecommendPracticeActivity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Flutter 承载页：提供 MethodChannel、获取 AIGame 配置、打开原生页面。
 */
public class FlutterFeatureActivity extends FlutterActivity {

    /**
     * Intent extra naming the Flutter route; getInitialRouteFromIntent reads it and
     * buildInitialParams leaves it out of initialParams.
     */
    public static final String EXTRA_INITIAL_ROUTE = "initial_route";

    /**
     * Page identifiers Flutter passes to openNativePage; any other value is answered with an
     * UNSUPPORTED_NATIVE_PAGE error.
     */
    private static final String PAGE_ACTION_DETAIL = "actionDetail";
    private static final String PAGE_ACTION_PRACTICE = "actionPractice";
    private static final String PAGE_AI_GAME = "aiGame";
    private static final String PAGE_PRACTICE_REPORT = "practiceReport";
    private static final String PAGE_MORE_RECOMMEND_PRACTICE = "moreRecommendPractice";
    private static final String PAGE_NATIVE_CHANNEL_TEST = "native_channel_test";

    /**
     * True once a ReturnToHomeworkEvent has been posted, or once a SwitchActionDetailEvent has
     * replaced it, so repeated finish() calls post nothing more.
     */
    private boolean returnToHomeworkPosted;

    @Override
    public void finish() {
        // Only the /training-completion route notifies the homework flow on exit, and the flag is
        // checked first so the event is posted once.
        if (!returnToHomeworkPosted && "/training-completion".equals(getInitialRouteFromIntent())) {
            returnToHomeworkPosted = true;
            EventBus.getDefault().post(new ReturnToHomeworkEvent());
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dance segment detail route uses a transparent status bar; every other route,
        // including the "/" default, gets a white bar with StatusBarUtil's light mode.
        if ("/dance-segment-detail".equals(getInitialRouteFromIntent())) {
            StatusBarUtil.transparencyBar(this);
        } else {
            getWindow().setStatusBarColor(Color.WHITE);
            StatusBarUtil.statusBarLightMode(this);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // Both channels are bound to this engine's messenger; each registers itself as handler in
        // BaseChannel's constructor, so the instances need not be stored.
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();

        new NativeChannel(messenger, new NativeChannel.Callback() {
            @Override
            public boolean handleOpenNativePage(
                    String page,
                    Map<String, Object> params,
                    MethodChannel.Result result
            ) {
                // Returning true claims the call; openNativePage answers result itself, later and
                // asynchronously for the aiGame page.
                openNativePage(page, params, result);
                return true;
            }

            @Override
            public boolean closeFlutter() {
                finish();
                return true;
            }

            @Override
            public boolean trackEvent(String eventName, Map<String, Object> properties) {
                return true;
            }

            @Override
            public Map<String, Object> getConfig() {
                return buildFlutterConfig();
            }

            @Override
            public String getUserId() {
                // The user id is stored as an int, so a missing entry is sent as the string "0".
                return String.valueOf(SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, 0));
            }

            @Override
            public boolean handleAiGameTabInfo(MethodChannel.Result result) {
                getAiGameTabInfo(result);
                return true;
            }
        });

        new HomeworkChannel(messenger, new HomeworkChannel.Callback() {
            @Override
            public boolean onHomeworkSubmitted(String teacher, boolean shouldClose) {
                // The result intent carries the teacher name to the caller; it is set before
                // finish() so the result is delivered when the activity closes.
                Intent intent = new Intent();
                intent.putExtra("teacher", teacher);
                setResult(RESULT_OK, intent);
                if (shouldClose) {
                    finish();
                }
                return true;
            }
        });
    }

    /**
     * Config returned to Flutter through getConfig: environment is "prod" when
     * BuildConfig.ENVIRONMENT is true and "test" otherwise, and initialParams carries the launch
     * extras.
     */
    private Map<String, Object> buildFlutterConfig() {
        Map<String, Object> config = new HashMap<>();
        String baseUrl = "https://api.service.example/";
        String environment = BuildConfig.ENVIRONMENT ? "prod" : "test";
        String initialRoute = getInitialRouteFromIntent();
        config.put("baseUrl", baseUrl);
        config.put("environment", environment);
        config.put("initialRoute", initialRoute);
        config.put("initialParams", buildInitialParams());
        config.put("appVersion", "v2.7.2");
        return config;
    }

    /**
     * A missing intent, a missing extra and an empty string all give "/", so route comparisons
     * never see null.
     */
    private String getInitialRouteFromIntent() {
        Intent intent = getIntent();
        String route = intent == null ? null : intent.getStringExtra(EXTRA_INITIAL_ROUTE);
        if (route == null || route.length() == 0) {
            return "/";
        }
        return route;
    }

    /**
     * Copies launch extras for Flutter, skipping the route key and "flags" and any value of an
     * unsupported type; e.g. extras {initial_route:"/x", homeworkId:12, meta:Bundle} give
     * {homeworkId:12}.
     */
    private Map<String, Object> buildInitialParams() {
        Map<String, Object> params = new HashMap<>();
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return params;
        }
        for (String key : extras.keySet()) {
            if (EXTRA_INITIAL_ROUTE.equals(key) || "flags".equals(key)) {
                continue;
            }
            Object value = extras.get(key);
            if (isSupportedParamValue(value)) {
                params.put(key, value);
            }
        }
        return params;
    }

    /**
     * Accepts only strings and boxed primitives, which the Flutter standard codec encodes
     * directly; Parcelables, arrays and nested bundles are dropped.
     */
    private boolean isSupportedParamValue(Object value) {
        return value instanceof String
                || value instanceof Boolean
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Float
                || value instanceof Double;
    }

    /**
     * Each branch must answer result exactly once; the aiGame branch hands result to
     * openAiGamePage, which may answer after a network request.
     */
    private void openNativePage(String page, Map<String, Object> params, MethodChannel.Result result) {
        if (PAGE_AI_GAME.equals(page)) {
            openAiGamePage(params, result);
            return;
        }
        if (PAGE_MORE_RECOMMEND_PRACTICE.equals(page)) {
            openMoreRecommendPracticePage(params);
            result.success(null);
            return;
        }
        if (PAGE_ACTION_DETAIL.equals(page) || PAGE_ACTION_PRACTICE.equals(page)) {
            openActionDetailPage(params, PAGE_ACTION_PRACTICE.equals(page));
            result.success(null);
            return;
        }
        // A practiceId of "" or "0" falls back to the stored latest_homework_practice_id, with the
        // passed value as the default, so "0" stays "0" when nothing is stored.
        if (PAGE_PRACTICE_REPORT.equals(page)) {
            String practiceId = getString(params, "practiceId");
            if (TextUtils.isEmpty(practiceId) || "0".equals(practiceId)) {
                practiceId = SharedPreferencesUtil.getStringData(
                        "latest_homework_practice_id",
                        practiceId
                );
            }
            Intent intent = new Intent(this, PracticeReportActivity.class);
            intent.putExtra("practice_id", practiceId);
            intent.putExtra("savedRecordingLocalPath", getString(params, "savedRecordingLocalPath"));
            startActivity(intent);
            result.success(null);
            return;
        }
        // The test page only acknowledges the call and opens nothing.
        if (PAGE_NATIVE_CHANNEL_TEST.equals(page)) {
            result.success(null);
            return;
        }
        result.error("UNSUPPORTED_NATIVE_PAGE", "不支持的原生页面: " + page, null);
    }

    /**
     * On the /training-completion route, no new screen is started: a SwitchActionDetailEvent is
     * posted and this activity finishes, with the flag set first so finish() does not also post
     * ReturnToHomeworkEvent. taskId falls back to homeworkId, then to 0; e.g. {homeworkId:"7"}
     * gives 7.
     */
    private void openActionDetailPage(Map<String, Object> params, boolean autoStartPractice) {
        if ("/training-completion".equals(getInitialRouteFromIntent())) {
            EventBus.getDefault().post(new SwitchActionDetailEvent(
                    getInt(params, "actionId", 0),
                    getInt(params, "taskId", getInt(params, "homeworkId", 0)),
                    getString(params, "homeworkTaskId"),
                    getString(params, "previousScores"),
                    autoStartPractice
            ));
            returnToHomeworkPosted = true;
            finish();
            return;
        }
        // On any other route ActionDetailActivity is started; homeworkTaskId is passed under the
        // "apixTaskId" key.
        Intent intent = new Intent(this, ActionDetailActivity.class);
        intent.putExtra("actionId", getInt(params, "actionId", 0));
        intent.putExtra("taskId", getInt(params, "taskId", getInt(params, "homeworkId", 0)));
        intent.putExtra("apixTaskId", getString(params, "homeworkTaskId"));
        intent.putExtra("previousScores", getString(params, "previousScores"));
        intent.putExtra("autoStartPractice", autoStartPractice);
        startActivity(intent);
    }

    /**
     * A non-empty url param opens the game directly with no network request; otherwise the URL
     * comes from the fetched tab info.
     */
    private void openAiGamePage(Map<String, Object> params, MethodChannel.Result result) {
        String paramUrl = getString(params, "url");
        if (!TextUtils.isEmpty(paramUrl)) {
            AiGameActivity.start(this, paramUrl);
            result.success(null);
            return;
        }

        requestAiGameTabInfo(new AiGameTabCallback() {
            @Override
            public void onSuccess(AiGameTabInfo info) {
                // A disabled tab shows a toast and also returns an AI_GAME_DISABLED error to
                // Flutter with the same message.
                if (info.isEnabled()) {
                    AiGameActivity.start(FlutterFeatureActivity.this, info.getUrl());
                    result.success(null);
                    return;
                }
                ToastUtils.showLongText(getString(R.string.txt_url_empty));
                result.error("AI_GAME_DISABLED", getString(R.string.txt_url_empty), null);
            }

            @Override
            public void onFailed(String message) {
                // An empty failure message is replaced with the data_not_ready string so Flutter
                // always gets a message.
                String errorMsg = TextUtils.isEmpty(message) ? getString(R.string.data_not_ready) : message;
                result.error("AI_GAME_TAB_INFO_FAILED", errorMsg, null);
            }
        });
    }

    /**
     * Accepts camelCase or snake_case keys: topicId wins over topic_id, and event_id is used only
     * when eventId is empty.
     */
    private void openMoreRecommendPracticePage(Map<String, Object> params) {
        int topicId = getInt(params, "topicId", getInt(params, "topic_id", 0));
        String eventId = getString(params, "eventId");
        if (TextUtils.isEmpty(eventId)) {
            eventId = getString(params, "event_id");
        }
        MoreRecommendPracticeActivity.start(this, topicId, eventId, "");
    }

    /**
     * Unlike openAiGamePage, a failed request is reported as success with disabled info, so
     * Flutter always receives an {enabled, url} map.
     */
    private void getAiGameTabInfo(MethodChannel.Result result) {
        requestAiGameTabInfo(new AiGameTabCallback() {
            @Override
            public void onSuccess(AiGameTabInfo info) {
                result.success(buildAiGameTabInfoMap(info));
            }

            @Override
            public void onFailed(String message) {
                result.success(buildAiGameTabInfoMap(AiGameTabInfoHelper.disabled()));
            }
        });
    }

    /**
     * Each call creates a new HomeForGameModel and starts getTabList; AiGameTabInfoHelper.resolve
     * turns the returned tab list into one AiGameTabInfo.
     */
    private void requestAiGameTabInfo(AiGameTabCallback callback) {
        HomeForGameModel model = new HomeForGameModel(new AIGameDataContract.ActionTabView() {
            @Override
            public void onActionGetTabSuccess(List<HomeTabResp> tabList) {
                callback.onSuccess(AiGameTabInfoHelper.resolve(tabList));
            }

            @Override
            public void onActionGetTabFailed(String errorMsg) {
                callback.onFailed(errorMsg);
            }
        }, null);
        model.getTabList();
    }

    private Map<String, Object> buildAiGameTabInfoMap(AiGameTabInfo info) {
        Map<String, Object> data = new HashMap<>();
        data.put("enabled", info.isEnabled());
        data.put("url", info.getUrl());
        return data;
    }

    /**
     * A missing or null value gives ""; anything else is stringified, e.g. 5 becomes "5".
     */
    private String getString(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue (3.9 gives 3), numeric strings are parsed, and anything
     * else, such as "abc", returns defaultValue.
     */
    private int getInt(Map<String, Object> params, String key, int defaultValue) {
        Object value = params.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * Lets openAiGamePage and getAiGameTabInfo share one request path while reacting differently
     * to success and failure.
     */
    private interface AiGameTabCallback {
        void onSuccess(AiGameTabInfo info);

        void onFailed(String message);
    }
}
