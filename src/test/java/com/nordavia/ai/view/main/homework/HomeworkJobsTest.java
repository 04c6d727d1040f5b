/*
 * Tests the screens that host Flutter by playing the Dart side. Each test takes the DartExecutor
 * of an attached engine and sends method calls to it on one of two channels, NATIVE for the
 * general calls and HOMEWORK for homework calls. It then checks the RecordedResult (success value,
 * error code, answered, notImplemented), the activities started, the results set, the views
 * changed and the calls sent back, read with getSentToDart. The hosts covered are the homework tab
 * inside MainActivity, OrganizationSelectorActivity and FlutterFeatureActivity. One helper posts
 * to the backend directly, as Dart does for an upload token.
 */
package com.nordavia.ai.view.main.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.MainMenuItem;
import com.nordavia.ai.view.main.flutter.FlutterFeatureActivity;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.ai.view.main.home.MoreRecommendPracticeActivity;
import com.nordavia.server.ServerState;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.RecordedResult;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The homework tab and the Flutter hosts: no Dart runs, so each test sends the MethodChannel calls
 * in through the engine's messenger as the Dart side would.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    /**
     * Channel names; they must match the names the hosts register, or the calls below reach no
     * handler.
     */
    private static final String NATIVE = "dance_ai/native";
    private static final String HOMEWORK = "dance_ai/homework";

    /**
     * Calls TestServer.get() once before the class's tests; the result is dropped, so only its
     * side effect matters.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /** Opens MainActivity logged in as phone and taps the given texts in turn. */
    private static ActivityController<MainActivity> openTab(String phone, String... tabs) throws Exception {
        TestServer.logIn(phone);
        return TestServer.openMain(tabs);
    }

    /** The Dart side of the homework tab's engine. */
    private static DartExecutor homeworkDart(MainActivity main) {
        ViewGroup container = main.findViewById(R.id.homework_flutter_container);
        return ((FlutterView) container.getChildAt(0)).getAttachedFlutterEngine().getDartExecutor();
    }

    /**
     * Only for hosts that extend FlutterActivity; the cast fails for any other activity.
     */
    private static DartExecutor dartOf(Activity flutterActivity) {
        return ((FlutterActivity) flutterActivity).getFlutterEngine().getDartExecutor();
    }

    /**
     * The config call takes no arguments; its success value is read as a map with keys such as
     * initialRoute, appVersion, studentId and initialParams.
     */
    private static Map<?, ?> config(DartExecutor dart) {
        return (Map<?, ?>) dart.callFromDart(NATIVE, "dance_ai/config/get", null).success;
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("count", 3) gives {count=3}. Keys
     * must be Strings, an odd count of arguments throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * For handlers that answer asynchronously: polls until the result is marked answered.
     */
    private static void awaitAnswer(RecordedResult r) {
        TestServer.await("the call answered", () -> r.answered);
    }

    /**
     * Reached through the Mine tab, the homework tab serves config, token, student id, headers and
     * log calls. It leaves closeFlutter unimplemented, and its badge call shows a count of 3 on
     * the tab and hides the badge at 0.
     */
    @Test
    public void homeworkTabHostsFlutterAnswersNativeCallsAndShowsBadge() throws Exception {
        ActivityController<MainActivity> controller = openTab("13900160001", "我的", "作业");
        MainActivity main = controller.get();
        DartExecutor dart = homeworkDart(main);
        // getStudentId and the config read the stored student id, so the test waits until it is
        // non-empty.
        TestServer.await("home-school context", () -> !SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_STUDENT_ID, "").isEmpty());

        Map<?, ?> config = config(dart);
        assertEquals("/homework", config.get("initialRoute"));
        assertEquals("v2.7.2", config.get("appVersion"));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        assertEquals(token, dart.callFromDart(NATIVE, "dance_ai/auth/getToken", null).success);
        // the student id comes from the server's home-school context, loaded with the Mine tab
        String studentId = (String) dart.callFromDart(NATIVE, "dance_ai/auth/getStudentId", null).success;
        // The expected id is the stored user id as text; e.g. user 7 gives "7".
        assertEquals(String.valueOf(SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, 0)), studentId);
        assertEquals(studentId, config.get("studentId"));
        Map<?, ?> headers = (Map<?, ?>) dart.callFromDart(NATIVE, "dance_ai/network/getCommonHeaders", null).success;
        assertEquals("android", headers.get("os-type"));
        assertTrue(dart.callFromDart(NATIVE, "dance_ai/log/message", map("tag", "hw", "message", "hi")).answered);
        // the tab host leaves the feature host's calls unanswered
        assertTrue(dart.callFromDart(NATIVE, "dance_ai/navigation/closeFlutter", null).notImplemented);

        // The badge call must get a real result, not notImplemented.
        RecordedResult badge = dart.callFromDart(HOMEWORK, "updatePendingBadge", map("count", 3));
        assertTrue(badge.answered && !badge.notImplemented);
        // find returns the label view; the loop walks up its parents to the MainMenuItem that owns
        // the badge view.
        View tab = TestServer.find(main.getWindow().getDecorView(), "作业");
        while (!(tab instanceof MainMenuItem)) tab = (View) tab.getParent();
        TextView badgeView = tab.findViewById(R.id.tv_menu_badge);
        assertEquals(View.VISIBLE, badgeView.getVisibility());
        assertEquals("3", badgeView.getText().toString());
        dart.callFromDart(HOMEWORK, "updatePendingBadge", map("count", 0));
        assertEquals(View.GONE, badgeView.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void organizationSelectorOpensFromHomeworkAndClosesItself() throws Exception {
        // The homework tab starts OrganizationSelectorActivity. Built from that intent, it runs on
        // its own route and finishes on the close call.
        ActivityController<MainActivity> controller = openTab("13900160002", "作业");
        assertTrue(homeworkDart(controller.get()).callFromDart(HOMEWORK, "openOrganizationSelector", null).answered);
        // The recorded intent is consumed here and reused to build the selector with the same
        // extras.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(OrganizationSelectorActivity.class.getName(), next.getComponent().getClassName());

        OrganizationSelectorActivity selector = Robolectric.buildActivity(OrganizationSelectorActivity.class, next).setup().get();
        DartExecutor dart = dartOf(selector);
        assertEquals("/organization-selector", config(dart).get("initialRoute"));
        assertTrue(dart.callFromDart(HOMEWORK, "closeOrganizationSelector", null).answered);
        assertTrue(selector.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * The detail opens for a result on its route with the given params. Submitting finishes it
     * with RESULT_OK, and MainActivity then sends showSubmitToast to Dart with the trimmed teacher
     * name.
     */
    @Test
    public void homeworkDetailOpensOnItsRouteAndSubmissionToastsTheTeacher() throws Exception {
        ActivityController<MainActivity> controller = openTab("13900160003", "作业");
        MainActivity main = controller.get();
        DartExecutor homework = homeworkDart(main);
        homework.callFromDart(HOMEWORK, "openHomeworkDetail",
                map("danceSegment", true, "taskId", "12", "title", "小鸭摇摆", "imageCount", 2));
        // The detail is started for a result, so it is read with getNextStartedActivityForResult;
        // its intent is needed again for receiveResult.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FlutterFeatureActivity.class.getName(), detail.getComponent().getClassName());

        FlutterFeatureActivity page = Robolectric.buildActivity(FlutterFeatureActivity.class, detail).setup().get();
        DartExecutor dart = dartOf(page);
        Map<?, ?> config = config(dart);
        assertEquals("/dance-segment-detail", config.get("initialRoute"));
        Map<?, ?> params = (Map<?, ?>) config.get("initialParams");
        assertEquals("12", params.get("taskId"));
        assertEquals("小鸭摇摆", params.get("title"));
        // imageCount comes back as the Integer 2, so the number type survives the trip through the
        // intent.
        assertEquals(2, params.get("imageCount"));

        // The name is padded with spaces; the argument of the later toast call must come out
        // trimmed.
        dart.callFromDart(HOMEWORK, "homeworkSubmitted", map("teacher", " 王老师 "));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The two activities are built separately, so the result is handed to MainActivity by
        // hand.
        shadowOf(main).receiveResult(detail, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        List<MethodCall> sent = homework.getSentToDart(HOMEWORK);
        MethodCall toast = sent.get(sent.size() - 1);
        assertEquals("showSubmitToast", toast.method);
        assertEquals("王老师", toast.arguments);
        controller.pause().stop().destroy();
    }

    /**
     * Native code uploads a file for Dart. With a token from the backend, the file is stored on
     * the server under the key, and the last progress message reports 100 for its upload id; a key
     * outside the token's scope gets the error upload_failed.
     */
    @Test
    public void flutterUploadsHomeworkVideoToQiniuWithProgress() throws Exception {
        ActivityController<MainActivity> controller = openTab("13900160004", "作业");
        DartExecutor dart = homeworkDart(controller.get());
        // Dart gets a Qiniu token for its scene from the backend, then hands it with the file to the app
        JsonObject token = apiPost("/apix/v1/upload/token", "{\"scene\":\"video_replay\"}");
        // The key is built under the token's path, so it lies inside the scope the token allows.
        String key = token.get("path").getAsString() + "/hw-13900160004.mp4";
        File video = new File(controller.get().getCacheDir(), "hw.mp4");
        // 200 × 1024 = 204,800 bytes, each set to 7; the stored file must have this length.
        byte[] bytes = new byte[200 * 1024];
        Arrays.fill(bytes, (byte) 7);
        Files.write(video.toPath(), bytes);

        RecordedResult r = dart.callFromDart(NATIVE, "dance_ai/media/uploadVideo", map("filePath", video.getPath(),
                "uploadToken", token.get("upload_token").getAsString(), "objectKey", key, "uploadId", "u1"));
        awaitAnswer(r);
        assertEquals(key, r.success);
        ServerState.StoredFile stored = TestServer.get().state().files.get(key);
        assertNotNull(stored);
        assertEquals(bytes.length, stored.bytes.length);
        // Only the last progress message is checked; percentages sent before it are not asserted.
        List<MethodCall> sent = dart.getSentToDart(NATIVE);
        MethodCall last = sent.get(sent.size() - 1);
        assertEquals("dance_ai/media/uploadProgress", last.method);
        assertEquals(map("uploadId", "u1", "percent", 100), last.arguments);

        // a key outside the token's scope is refused by the server
        RecordedResult refused = dart.callFromDart(NATIVE, "dance_ai/media/uploadVideo", map("filePath", video.getPath(),
                "uploadToken", token.get("upload_token").getAsString(), "objectKey", "avatar/x.mp4", "uploadId", "u2"));
        awaitAnswer(refused);
        assertEquals("upload_failed", refused.errorCode);
        controller.pause().stop().destroy();
    }

    /**
     * The feature host maps page names to native activities and their extras, answers user id,
     * analytics and AI game tab calls, and finishes on closeFlutter. An unknown page gets the
     * error UNSUPPORTED_NATIVE_PAGE.
     */
    @Test
    public void featureHostOpensNativePagesAndAnswersItsCalls() throws Exception {
        int userId = TestServer.logIn("13900160005");
        ActivityController<FlutterFeatureActivity> controller = Robolectric.buildActivity(FlutterFeatureActivity.class,
                new Intent().putExtra("initial_route", "/homework-detail")).setup();
        FlutterFeatureActivity page = controller.get();
        DartExecutor dart = dartOf(page);
        String open = "dance_ai/navigation/openNativePage";

        assertTrue(dart.callFromDart(NATIVE, open, map("page", "actionPractice", "params",
                map("actionId", 101, "homeworkId", "11", "homeworkTaskId", "hw-11"))).answered);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("actionId", 0));
        // Names and types change on the way: the string homeworkId "11" arrives as the int extra
        // taskId 11, and homeworkTaskId arrives as apixTaskId.
        assertEquals(11, detail.getIntExtra("taskId", 0));
        assertEquals("hw-11", detail.getStringExtra("apixTaskId"));
        assertTrue(detail.getBooleanExtra("autoStartPractice", false));

        // The aiGame call is answered asynchronously, so the test awaits it before reading the
        // started intent.
        RecordedResult game = dart.callFromDart(NATIVE, open, map("page", "aiGame"));
        awaitAnswer(game);
        Intent gameIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(AiGameActivity.class.getName(), gameIntent.getComponent().getClassName());
        assertTrue(gameIntent.getStringExtra("url").endsWith("/static/ai-game.html"));
        RecordedResult tabInfo = dart.callFromDart(NATIVE, "dance_ai/home/getAiGameTabInfo", null);
        awaitAnswer(tabInfo);
        assertEquals(Boolean.TRUE, ((Map<?, ?>) tabInfo.success).get("enabled"));

        dart.callFromDart(NATIVE, open, map("page", "practiceReport", "params", map("practiceId", 5)));
        // The number practiceId 5 becomes the string extra "5"; below, the string topic_id "7"
        // becomes the int extra 7.
        assertEquals("5", shadowOf(page).getNextStartedActivity().getStringExtra("practice_id"));
        dart.callFromDart(NATIVE, open, map("page", "moreRecommendPractice", "params", map("topic_id", "7")));
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(MoreRecommendPracticeActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(7, more.getIntExtra(MoreRecommendPracticeActivity.EXTRA_TOPIC_ID, 0));
        assertEquals("UNSUPPORTED_NATIVE_PAGE", dart.callFromDart(NATIVE, open, map("page", "shop")).errorCode);

        // getUserId answers the numeric id as a string.
        assertEquals(String.valueOf(userId), dart.callFromDart(NATIVE, "dance_ai/auth/getUserId", null).success);
        RecordedResult track = dart.callFromDart(NATIVE, "dance_ai/analytics/trackEvent", map("name", "open"));
        assertTrue(track.answered && !track.notImplemented);
        // Unlike the homework tab, this host handles closeFlutter and finishes itself.
        dart.callFromDart(NATIVE, "dance_ai/navigation/closeFlutter", null);
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Tapping the mall entry on the Mine tab starts the feature host on the root route "/".
     */
    @Test
    public void lollipopMallFromMineOpensFlutterOnRootRoute() throws Exception {
        ActivityController<MainActivity> controller = openTab("13900160006", "我的", "棒棒糖商城");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FlutterFeatureActivity.class.getName(), next.getComponent().getClassName());
        FlutterFeatureActivity mall = Robolectric.buildActivity(FlutterFeatureActivity.class, next).setup().get();
        assertEquals("/", config(dartOf(mall)).get("initialRoute"));
        controller.pause().stop().destroy();
    }

    /** A call the Dart side makes to the backend itself, with the user's token. */
    private static JsonObject apiPost(String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().url() + path)
                .header("token", SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
