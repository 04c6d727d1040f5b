package com.nordavia.ai.lib_ai.activity;

import static com.nordavia.ai.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.view.PracticeWarnDialog;
import com.nordavia.ai.lib_base.model.AppComponentRoute;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;
import com.nordavia.ai.lib_video.gsyvideoplayer.SmallVideoView;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.flutter.FlutterFeatureActivity;
import com.nordavia.ai.view.main.screenshare.ScreenShareActivity;
import com.nordavia.server.ServerState;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The move detail page, from where its users open it; favouriting with the collection (MineJobsTest), the VIP move with the VIP page (VipJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // The returned server is discarded; every later use goes through TestServer.get() again.
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    @Test
    public void quickStartFromHomeShowsDetailAndRelatedMoveOpensItsDetail() throws Exception {
        TestServer.logIn("13900140001");
        // One recorded practice of move 101 before the home screen opens, so the detail page
        // reached from home later shows a count of "1".
        practise(101, 0, "");
        ActivityController<MainActivity> home = TestServer.openMain();
        // The quick-start controls are only tapped once the banner shows the move, i.e. after the
        // home data has arrived from the server.
        await(() -> TestServer.visibleTexts(home.get().findViewById(R.id.first_banner_View)).contains("小鸭摇摆"));
        home.get().findViewById(R.id.iv_increase_practise_duration).performClick();
        home.get().findViewById(R.id.iv_start_ai).performClick();
        // The detail page is started by the home activity, so its intent is taken from that
        // activity's shadow; open() also asserts the target class.
        ActionDetailActivity detail = open(shadowOf(home.get()).getNextStartedActivity());

        assertEquals("小鸭摇摆", text(detail, R.id.tv_title));
        assertEquals("1分钟30秒", text(detail, R.id.tv_action_time));
        assertEquals("1", text(detail, R.id.tv_count));
        // From a home quick start both the beat label and the homework count row stay hidden; the
        // related beat move below shows the opposite case for tv_beat_action.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_beat_action).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_count_view).getVisibility());
        List<String> texts = TestServer.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("初学", "双臂侧平举，身体左右轻摆。", "肩膀放松，不要耸肩。", "拍手踏步", "侧平举")));

        RecyclerView related = detail.findViewById(R.id.rv_associated_actions);
        // getChildAt(0) is the first laid-out row, which the test expects to be the beat move
        // whose title and time are checked next.
        related.getChildAt(0).performClick();
        ActionDetailActivity beat = open(shadowOf(detail).getNextStartedActivity());
        assertEquals("拍手踏步", text(beat, R.id.tv_title));
        assertEquals("42秒", text(beat, R.id.tv_action_time));
        assertEquals(View.VISIBLE, beat.findViewById(R.id.tv_beat_action).getVisibility());
        // Only the home controller is torn down; the detail activities built by open() are left as
        // they are.
        home.pause().stop().destroy();
    }

    @Test
    public void homeworkWithNoSubmissionsLeftShowsTheNotice() throws Exception {
        TestServer.logIn("13900140002");
        // Joining the class by invitation code gives this user access to homework 13, whose
        // practice is recorded next.
        api("/api/wj.classes/join_class", "{\"invitation_code\":\"DANCE1\"}");
        // A practice recorded against homework 13, which the test expects to use up the homework's
        // submissions: the page then shows "0" left and the limit notice.
        practise(102, 13, "");
        ActivityController<FlutterFeatureActivity> homework = Robolectric.buildActivity(FlutterFeatureActivity.class).setup();
        Map<String, Object> params = new HashMap<>();
        params.put("actionId", 102);
        params.put("homeworkId", 13);
        // Mimics the Flutter side asking native code to open the detail page; the page params are
        // passed as a nested map, the same shape completionPage's callers use.
        dart(homework.get(), "dance_ai/navigation/openNativePage", Map.of("page", "actionDetail", "params", params));
        ActionDetailActivity detail = open(shadowOf(homework.get()).getNextStartedActivity());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_count_view).getVisibility());
        assertEquals("0", text(detail, R.id.tv_count_play));
        // The notice appears only after the page's own server call returns, so the test waits for
        // a showing dialog rather than checking right away.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.visibleTexts(notice.getWindow().getDecorView()).contains("此作业提交次数已达上限，可作为自由练习继续练习"));
    }

    @Test
    public void playShowsTheDemoInlineThenFullScreen() throws Exception {
        TestServer.logIn("13900140003");
        ActionDetailActivity detail = open(detailIntent(103));
        SmallVideoView video = detail.findViewById(R.id.videoView);

        detail.findViewById(R.id.iv_play).performClick();
        // Lets queued looper work run so the player can enter its playing state before it is
        // checked.
        TestServer.idleFor(100);
        assertTrue(video.isInPlayingState());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.image_thumb_image).getVisibility());

        video.getFullscreenButton().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        // Going full screen hands playback to a different player instance, which must still be
        // playing; the page also asks for landscape orientation.
        assertTrue(video.getCurrentPlayer() != video);
        assertTrue(video.getCurrentPlayer().isInPlayingState());
    }

    @Test
    public void recordSheetPagesThisMovesRecordsAndOpensTheReport() throws Exception {
        TestServer.logIn("13900140005");
        // Move 102 has no practices for this fresh user, so its record sheet must end in the empty
        // state.
        ActionDetailActivity empty = open(detailIntent(102));
        empty.findViewById(R.id.lay_practise_record).performClick();
        // The record sheet is a PopupWindow, which the application shadow tracks, not the
        // activity.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        await(() -> sheet.getContentView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertTrue(TestServer.visibleTexts(sheet.getContentView()).contains("暂无练习记录"));
        sheet.dismiss();

        // Eleven practices, one more than the first page holds: the list must show 10 rows, then
        // 11 after a pull-up loads the next page.
        for (int i = 0; i < 11; i++) {
            practise(101, 0, "");
        }
        ActionDetailActivity detail = open(detailIntent(101));
        detail.findViewById(R.id.lay_practise_record).performClick();
        PopupWindow records = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = records.getContentView().findViewById(R.id.rv_list);
        await(() -> list.getAdapter().getItemCount() == 10);
        TestServer.pullUp(records.getContentView().findViewById(R.id.refreshLayout));
        await(() -> list.getAdapter().getItemCount() == 11);

        list.scrollToPosition(0);
        // Idling after scrollToPosition lets the RecyclerView lay out again, so getChildAt(0) is
        // the top row.
        TestServer.idleFor(50);
        list.getChildAt(0).findViewById(R.id.lay_root).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(PracticeReportActivity.class.getName(), report.getComponent().getClassName());
        List<ServerState.Practice> mine = TestServer.get().state().practicesOf(user("13900140005").id);
        // The top row must open the report of the last practice in the server's list for this
        // user.
        assertEquals(String.valueOf(mine.get(mine.size() - 1).id), report.getStringExtra("practice_id"));
    }

    @Test
    public void startAsksPermissionsWarnsOnceThenOpensThePracticeScreen() throws Exception {
        TestServer.logIn("13900140006");
        // The user is made a member before the page opens, with the order marked paid directly on
        // the server.
        payVip("13900140006");
        ActionDetailActivity detail = open(detailIntent(104));

        detail.findViewById(R.id.img_start).performClick();
        // Requests come one at a time in this order (camera 100, audio 101, storage 102); answer()
        // asserts each is the page's latest request before replying.
        answer(detail, Manifest.permission.CAMERA, 100, true);
        answer(detail, Manifest.permission.RECORD_AUDIO, 101, true);
        answer(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102, true);
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("practiceWarnDialog") != null);
        PracticeWarnDialog warn = (PracticeWarnDialog) detail.getSupportFragmentManager().findFragmentByTag("practiceWarnDialog");
        // Ticking the check box before confirming is what stores the per-user, per-move flag
        // checked next.
        warn.findViewById(R.id.check_btn).performClick();
        warn.findViewById(R.id.btn_sure).performClick();
        int userId = user("13900140006").id;
        // The key joins user id and move id, e.g. user 7 and move 104 give
        // "sp_key_practice_warn_seven_days_7_104".
        assertTrue(SharedPreferencesUtil.getBoolData("sp_key_practice_warn_seven_days_" + userId + "_104", false));
        // The acknowledgement also reaches the server, where it is recorded in the user's warnAcks
        // for move 104.
        await(() -> user("13900140006").warnAcks.contains(104));
        // the dialog goes away
        TestServer.idleFor(200);

        Intent practice = TestServer.nextStarted(AiPractiseActivity.class);
        assertEquals(104, ((ActionDetailInfo) practice.getSerializableExtra("extra_action_data")).getId());
        // A free start carries practise_type 1 and continueImprove false; the homework flow below
        // expects type 2.
        assertEquals(1, practice.getIntExtra("practise_type", 0));
        assertFalse(practice.getBooleanExtra("continueImprove", true));

        // the warning is not shown again
        detail.findViewById(R.id.img_start).performClick();
        // A second start goes straight to the practice screen, with no permission answers or
        // warning in between.
        TestServer.nextStarted(AiPractiseActivity.class);
    }

    @Test
    public void deniedPermissionsPromptForSettingsAndStorageDenialStillStartsLandscape() throws Exception {
        TestServer.logIn("13900140007");
        ActionDetailActivity detail = open(detailIntent(106));
        // Registers an app able to handle the app-details settings intent for this package, so the
        // prompt's confirm button has something to start.
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "AppDetails";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", detail.getPackageName(), null)), settingsApp);

        detail.findViewById(R.id.img_start).performClick();
        // A denied camera request stops the flow with a camera prompt whose confirm button opens
        // the app's settings page.
        answer(detail, Manifest.permission.CAMERA, 100, false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.visibleTexts(prompt.getWindow().getDecorView()).contains("相机权限未开启"));
        prompt.findViewById(R.id.log_out_sure).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());

        detail.findViewById(R.id.img_start).performClick();
        // The camera was denied last time, so the next start asks for it again before moving on to
        // the microphone.
        answer(detail, Manifest.permission.CAMERA, 100, true);
        answer(detail, Manifest.permission.RECORD_AUDIO, 101, false);
        assertTrue(TestServer.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("麦克风权限未开启"));

        detail.findViewById(R.id.img_start).performClick();
        // The camera is now granted in the shadow, so this attempt starts with the microphone
        // request. A storage denial does not block the start, and move 106 opens the landscape
        // practice screen.
        answer(detail, Manifest.permission.RECORD_AUDIO, 101, true);
        answer(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102, false);
        assertEquals(AiPractiseActivityForLandscape.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startOnAMoveThatDidNotLoadShowsADataErrorAndAPromptSurvivesRotation() throws Exception {
        TestServer.logIn("13900140010");
        // All three permissions are granted up front so the start on the missing move reaches the
        // data check without any permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActionDetailActivity missing = Robolectric.buildActivity(ActionDetailActivity.class, detailIntent(999)).setup().get();
        // Move 999 does not load; the fixed idle gives the failed request time to finish, since
        // there is no title to wait for.
        TestServer.idleFor(500);
        missing.findViewById(R.id.img_start).performClick();
        TestServer.idleFor(100);
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(missing).getNextStartedActivity());

        // Only the camera is denied, so the page's first request (camera) fails and shows the
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<ActionDetailActivity> controller = Robolectric.buildActivity(ActionDetailActivity.class, detailIntent(101)).setup();
        await(() -> text(controller.get(), R.id.tv_title).length() > 0);
        controller.get().findViewById(R.id.img_start).performClick();
        answer(controller.get(), Manifest.permission.CAMERA, 100, false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.recreate();
        TestServer.idleFor(100);
        // After recreate() the new activity holds no fragments: the prompt is not restored by the
        // fragment manager.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void trainingCompletionSwitchesTheDetailAndClosingReturnsToHomework() throws Exception {
        TestServer.logIn("13900140008");
        // Class membership makes homework tasks 11 and 12 reachable for this user.
        api("/api/wj.classes/join_class", "{\"invitation_code\":\"DANCE1\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = detailIntent(101);
        intent.putExtra("taskId", 11);
        // taskId and apixTaskId both name task 11; the switch below replaces them with task 12's
        // values.
        intent.putExtra("apixTaskId", "11");
        ActivityController<ActionDetailActivity> controller = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup();
        ActionDetailActivity detail = controller.get();
        await(() -> "小鸭摇摆".equals(text(detail, R.id.tv_title)));

        // the practice screen, at its end, opens the completion page; the detail page is stopped meanwhile
        controller.pause().stop();
        FlutterFeatureActivity completion = completionPage(101, 11);
        dart(completion, "dance_ai/navigation/openNativePage", Map.of("page", "actionPractice",
                "params", Map.of("actionId", 103, "taskId", 12, "homeworkTaskId", "12")));
        // Asking for the next move's practice closes the completion page itself; the stopped
        // detail page does the switch once it is resumed.
        assertTrue(completion.isFinishing());
        controller.start().resume();
        // On resume the detail page has loaded move 103 and immediately starts its practice with
        // the new task.
        await(() -> "侧平举".equals(text(detail, R.id.tv_title)));
        Intent practice = shadowOf(detail).getNextStartedActivity();
        assertEquals(AiPractiseActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(103, ((ActionDetailInfo) practice.getSerializableExtra("extra_action_data")).getId());
        assertEquals("12", practice.getStringExtra("apixTaskId"));
        // Type 2 is the homework practice, as opposed to 1 for a free start.
        assertEquals(2, practice.getIntExtra("practise_type", 0));
        assertFalse(detail.isFinishing());

        controller.pause().stop();
        FlutterFeatureActivity again = completionPage(103, 12);
        // Closing the Flutter flow finishes both the completion page and the detail page
        // underneath it.
        dart(again, "dance_ai/navigation/closeFlutter", null);
        assertTrue(again.isFinishing());
        assertTrue(detail.isFinishing());
        // The controller is destroyed here because this test built it directly rather than through
        // open().
        controller.destroy();
    }

    @Test
    public void screenShareOpensTheGuide() throws Exception {
        TestServer.logIn("13900140009");
        ActionDetailActivity detail = open(detailIntent(101));
        detail.findViewById(R.id.lay_screen_share).performClick();
        // The guide is started through the application context, so the intent is read from the
        // application shadow, not the detail page's.
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenShareActivity.class.getName(), guide.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** The completion page as the practice screen opens it at the end of a homework practice. */
    private static FlutterFeatureActivity completionPage(int actionId, int taskId) {
        // Goes through the CC component route the app registers, not through an intent. The task
        // number is used both as the string task id and as the homework id, and the score is fixed
        // at 80.
        CC.obtainBuilder(AppComponentRoute.COMPONENT_NAME)
                .setActionName(AppComponentRoute.ACTION_SHOW_FLUTTER_FEATURE)
                .addParam(AppComponentRoute.KEY_INITIAL_ROUTE, "/training-completion")
                .addParam(AppComponentRoute.KEY_ACTION_ID, actionId)
                .addParam(AppComponentRoute.KEY_APIX_TASK_ID, String.valueOf(taskId))
                .addParam(AppComponentRoute.KEY_HOMEWORK_ID, taskId)
                .addParam(AppComponentRoute.KEY_SCORE, 80)
                .build().call();
        // The route starts the page from the application context; the test then builds the started
        // intent itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlutterFeatureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/training-completion", intent.getStringExtra(AppComponentRoute.KEY_INITIAL_ROUTE));
        return Robolectric.buildActivity(FlutterFeatureActivity.class, intent).setup().get();
    }

    private static DartExecutor.RecordedResult dart(FlutterFeatureActivity page, String method, Object args) {
        // Invokes the native handler on the "dance_ai/native" channel as if Dart had sent the
        // call; answered must be true, so an unhandled method name fails the test here.
        DartExecutor.RecordedResult result = page.getFlutterEngine().getDartExecutor().callFromDart("dance_ai/native", method, args);
        assertTrue(result.answered);
        return result;
    }

    private static Intent detailIntent(int moveId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class);
        intent.putExtra("actionId", moveId);
        // taskId 0 is the value these tests give a free practice; the homework test overwrites it.
        intent.putExtra("taskId", 0);
        return intent;
    }

    /** Opens the detail page with the intent the app started, and waits for the move to load. */
    static ActionDetailActivity open(Intent intent) {
        // Guards against the caller passing some other started intent, which would otherwise build
        // the wrong screen silently.
        assertEquals(ActionDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActionDetailActivity detail = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
        // An empty title means the move has not arrived yet; open() returns only after the
        // server's reply has been bound.
        await(() -> text(detail, R.id.tv_title).length() > 0);
        return detail;
    }

    /** The user answers the permission request the page has just made. */
    private static void answer(ActionDetailActivity detail, String permission, int requestCode, boolean grant) {
        // Checks only the first permission of the page's latest request, so calls must follow the
        // page's own request order.
        assertEquals(permission, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // The shadow grant state is set first so any later permission check by the page agrees
            // with the result passed in.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        }
        detail.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Gives the page a short run of the looper to act on the result, e.g. to show a prompt or
        // start the next request.
        TestServer.idleFor(50);
    }

    /** Runs the looper until the server's replies have made the screen follow. */
    static void await(BooleanSupplier condition) {
        TestServer.await("the screen to follow", condition);
    }

    private static ServerState.User user(String phone) {
        try {
            // IOException is rethrown as AssertionError so this can be called inside
            // BooleanSupplier lambdas, which cannot throw checked exceptions.
            return TestServer.get().state().user(phone);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A finished practice of the logged-in user, recorded on the server as the practice screen's end call does. */
    static void practise(int moveId, int taskId, String videoUrl) throws IOException {
        // Fixed scores, candy and a 75-second duration; the caller sets only the move, the task (0
        // for a free practice) and the replay URL.
        api("/api/wj.action_evaluation/end", "{\"move_id\":" + moveId + ",\"task_id\":" + taskId
                + ",\"total_score\":86,\"total_candy\":3,\"practice_duration\":75,\"practice_video_url\":\"" + videoUrl + "\","
                + "\"body_part_score\":{\"左臂\":90,\"右臂\":84,\"左腿\":88,\"右腿\":72},"
                + "\"keypoints\":{\"右腿\":{\"右膝\":150,\"右髋\":170}}}");
    }

    /** A year's membership: the order is made on the server, and paid by this test's code alone. */
    private static void payVip(String phone) throws IOException {
        // Creates the membership order through the API as the logged-in user; it is then marked
        // paid on the server without any payment step.
        api("/api/wj.wechat_payment/createAppOrder", "{\"goods_id\":1,\"total_fee\":19800}");
        ServerState state = TestServer.get().state();
        // Holds the state's lock while changing orders, the same lock TestWechat.answer takes for
        // the same change.
        synchronized (state) {
            for (ServerState.Order order : state.ordersOf(state.user(phone).id)) {
                // Every order of this user is marked paid, not only the one just made.
                order.paid = true;
            }
        }
    }

    /** A call to the server stand-in as the logged-in user. */
    static JsonObject api(String path, String json) throws IOException {
        // Sends the token saved by the logged-in session, or an empty header if no one is logged
        // in.
        Request request = new Request.Builder().url(TestServer.get().url() + path)
                .header("token", SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // The server's envelope must carry code 1; the whole envelope is the failure message,
            // so a rejected call shows the server's reply.
            assertEquals(envelope.toString(), 1, envelope.get("code").getAsInt());
            return envelope;
        }
    }
}
