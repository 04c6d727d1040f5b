/*
 * Drives the practice report screen against the shared test server. Each test logs in its own
 * user, records a practice with practise, finds its id with lastPractice and opens the report
 * through open, which waits until the server's data has filled the screen. The first test checks
 * the shown texts, the chart's drawn labels, and whether the replay or its placeholder is visible.
 * The second checks the share, continue and back actions, and how continue and back change when a
 * topic id above zero is passed.
 */
package com.nordavia.ai.lib_ai.activity;

import static com.nordavia.ai.TestServer.text;
import static com.nordavia.ai.lib_ai.activity.ActionDetailJobsTest.await;
import static com.nordavia.ai.lib_ai.activity.ActionDetailJobsTest.practise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_webview.activity.TransparencyWebViewActivity;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.server.ServerState;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The practice report and its actions. */
@RunWith(RobolectricTestRunner.class)
public class PracticeReportJobsTest {

    /**
     * Calls TestServer.get once for the whole class, before the per-test rule and any login use
     * the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Applied around every test; each test logs in with a different number, so the practices
     * lastPractice reads belong to that test's user.
     */
    @Rule
    public final TestRule fresh = TestServer.freshStart();

    @Test
    public void reportShowsScoresPartsChartAndTheReplayOrItsPlaceholder() throws Exception {
        // The returned id is what lastPractice later uses to find this user's practices.
        int userId = TestServer.logIn("13900140020");
        // The replay URL points at a file served by the test server; a non-empty URL is what the
        // video checks below expect to produce the video frame.
        practise(101, 0, TestServer.get().url() + "/cdn/replay.mp4");
        // A topic id of 0 opens the plain report, not the competition variant.
        PracticeReportActivity report = open(lastPractice(userId), 0);

        List<String> texts = TestServer.visibleTexts(report.getWindow().getDecorView());
        // containsAll ignores order and extra texts, and the message prints every collected text
        // when one is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("练习报告", "小鸭摇摆", "初学", "x 3", "86", "1分15秒",
                "动作完成得很好，细节还可以更到位。", "动作分析", "左臂", "90", "右腿", "72", "右膝角度偏小25°")));
        // Only non-empty is checked, since the time shown depends on when the practice was
        // recorded.
        assertTrue(text(report, R.id.tv_report_time).length() > 0);
        // The heatmap draws its labels as text, so drawing it into an offscreen 400x400 bitmap
        // lets the shadow canvas record every drawText call.
        Canvas chart = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        report.findViewById(R.id.heatmap).draw(chart);
        StringBuilder drawn = new StringBuilder();
        // Joins each recorded text on its own line so the check below can search the whole history
        // at once.
        for (int i = 0; i < shadowOf(chart).getTextHistoryCount(); i++) {
            drawn.append(shadowOf(chart).getDrawnTextEvent(i).text).append('\n');
        }
        // Each part is expected as "name|score score.0", e.g. left arm with 90 appears as "左臂|90
        // 90.0".
        assertTrue(drawn.toString(), drawn.indexOf("左臂|90 90.0") >= 0 && drawn.indexOf("右腿|72 72.0") >= 0);
        assertEquals(View.VISIBLE, report.findViewById(R.id.fl_video).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.fl_no_video).getVisibility());

        // This practice has no replay; recorded after the first, it is the one lastPractice now
        // returns.
        practise(101, 0, "");
        PracticeReportActivity noReplay = open(lastPractice(userId), 0);
        assertEquals(View.GONE, noReplay.findViewById(R.id.fl_video).getVisibility());
        assertEquals(View.VISIBLE, noReplay.findViewById(R.id.fl_no_video).getVisibility());
    }

    @Test
    public void shareOpensTheInvitePageContinueClosesAndFromAGameReturnsToIt() throws Exception {
        int userId = TestServer.logIn("13900140021");
        practise(103, 0, "");
        int practiceId = lastPractice(userId);
        PracticeReportActivity report = open(practiceId, 0);

        // The started share activity is read back from Robolectric's record of started activities.
        report.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransparencyWebViewActivity.class.getName(), share.getComponent().getClassName());
        // Only the start of the url extra is checked, so anything after that prefix may vary.
        assertTrue(share.getStringExtra("url").startsWith("https://api.app-site.example/activity/dist"));
        assertEquals("继续练习", text(report, R.id.btn_continue_practice));
        // With topic id 0, continue just finishes the report.
        report.findViewById(R.id.btn_continue_practice).performClick();
        assertTrue(report.isFinishing());

        // opened from a competition (topic_id > 0): continue goes back to the AI game
        PracticeReportActivity fromGame = open(practiceId, 7);
        // With a topic id above zero, the button's label changes and both back paths lead to the
        // AI game.
        assertEquals("返回AI对战场", text(fromGame, R.id.btn_continue_practice));
        // The system back press starts the game with CLEAR_TOP but leaves the report running; the
        // back icon below both starts the game and finishes.
        fromGame.onBackPressed();
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AiGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(fromGame.isFinishing());
        fromGame.findViewById(R.id.iv_back).performClick();
        // Each getNextStartedActivity call consumes one intent, so this reads the one started by
        // the icon, not by the back press.
        assertEquals(AiGameActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromGame.isFinishing());
    }

    /** The report as the record lists open it (practice_id as a string), loaded. */
    private static PracticeReportActivity open(int practiceId, int topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeReportActivity.class);
        intent.putExtra("practice_id", String.valueOf(practiceId));
        intent.putExtra("topic_id", topicId);
        // setup runs the activity through create, start and resume; the report's data arrives
        // later, so the wait below is needed before reading views.
        PracticeReportActivity report = Robolectric.buildActivity(PracticeReportActivity.class, intent).setup().get();
        // A filled practice name is taken as the sign that the report data has been applied.
        await(() -> text(report, R.id.tv_practice_name).length() > 0);
        // Gives work posted after the name is set another 100 ms before the tests read the views.
        TestServer.idleFor(100);
        return report;
    }

    /**
     * Returns the id of the user's last practice; it relies on practicesOf listing the newest last
     * and throws if the user has none.
     */
    private static int lastPractice(int userId) throws Exception {
        List<ServerState.Practice> mine = TestServer.get().state().practicesOf(userId);
        return mine.get(mine.size() - 1).id;
    }
}
