/*
 * Exercises MoreRecommendPracticeActivity and MoveSearchActivity under Robolectric against
 * TestServer, reusing HomeJobsTest's static helpers. The first test reaches the more screen from
 * MainActivity, so the child's age, saved once the VIP tab is opened, decides the starting level.
 * The search tests open MoveSearchActivity through its start method with topic, event and date
 * arguments. Opened activities are held in two controllers, which close tears down with the screen
 * first.
 */
package com.nordavia.ai.view.main.home;

import static com.nordavia.ai.TestServer.find;
import static com.nordavia.ai.TestServer.nextStarted;
import static com.nordavia.ai.view.main.home.HomeJobsTest.awaitNames;
import static com.nordavia.ai.view.main.home.HomeJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.nordavia.server.ServerState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MoreRecommendPracticeActivity and MoveSearchActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreRecommendJobsTest {

    /**
     * Only the first test sets main, while every test sets screen, so close skips whichever is
     * null.
     */
    private ActivityController<?> main;
    private ActivityController<?> screen;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    @After
    public void close() {
        // The list order destroys the screen before MainActivity.
        for (ActivityController<?> c : Arrays.asList(screen, main)) {
            if (c != null) {
                c.pause().stop().destroy();
            }
        }
    }

    @Test
    public void levelFollowsTheChildsAgeAndLevelAndPartChipsFilterTheMoves() throws Exception {
        int id = TestServer.logIn("13900130020");
        ServerState st = TestServer.get().state();
        synchronized (st) {
            // A birthday seven years and one day ago gives age 7 on any run date, whether or not
            // the birthday would fall today.
            st.userById(id).birthday = LocalDate.now().minusYears(7).minusDays(1).toString();
        }
        main = TestServer.openMain();
        View home = null;
        for (Fragment f : ((MainActivity) main.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f.getView();
            }
        }
        // the VIP course tab loads the user's profile, and with it the child's age
        View tabs = home.findViewById(R.id.magic_indicator);
        TestServer.await("the menu", () -> find(tabs, "VIP课程") != null);
        TestServer.click(tabs, "VIP课程");
        // The age is polled as the string 7 in shared preferences; it is stored once the VIP tab
        // has loaded the profile.
        TestServer.await("age saved", () -> "7".equals(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_USER_AGE, "")));
        // Returns to the AI course tab, where the more-practice entry is tapped.
        TestServer.click(tabs, "AI课程");
        tap(home.findViewById(R.id.lay_more_recommend_practice));
        Intent intent = nextStarted(MoreRecommendPracticeActivity.class);

        // Builds the activity from the captured intent, because Robolectric records started
        // activities without launching them.
        screen = Robolectric.buildActivity(MoreRecommendPracticeActivity.class, intent).setup();
        MoreRecommendPracticeActivity more = (MoreRecommendPracticeActivity) screen.get();
        View chips = more.findViewById(R.id.lay_tab_container);
        View list = more.findViewById(R.id.rv_advanced_recommendations);
        // 7 years: 7-8岁, level 4
        assertTrue(more.findViewById(R.id.lay_level_4).isSelected());
        awaitNames(list, "节奏跳跃", "芭蕾手位");
        // At level 4 five chips appear, including 柔韧拉伸; level 1 later shows four, so the chip set
        // follows the level.
        assertEquals(Arrays.asList("全部", "推荐", "基础训练", "节拍舞蹈", "柔韧拉伸"), TestServer.visibleTexts(chips));
        assertTrue(find(chips, "全部").isSelected());

        TestServer.click(chips, "节拍舞蹈");
        awaitNames(list, "节奏跳跃");
        assertTrue(find(chips, "节拍舞蹈").isSelected());
        assertFalse(find(chips, "全部").isSelected());

        ((SmartRefreshLayout) more.findViewById(R.id.refreshLayout)).autoRefresh();
        // The refresh resets the selection to 全部 and the list to both level-4 moves.
        awaitNames(list, "节奏跳跃", "芭蕾手位");
        assertTrue(find(chips, "全部").isSelected());

        // Clicking the 5岁及以下 text anywhere in the window selects level 1 and deselects level 4.
        TestServer.click(more.getWindow().getDecorView(), "5岁及以下");
        assertTrue(more.findViewById(R.id.lay_level_1).isSelected());
        assertFalse(more.findViewById(R.id.lay_level_4).isSelected());
        awaitNames(list, "小鸭摇摆", "拍手踏步");
        assertEquals(Arrays.asList("全部", "推荐", "基础训练", "节拍舞蹈"), TestServer.visibleTexts(chips));

        TestServer.click(list, "拍手踏步");
        Intent detail = nextStarted(ActionDetailActivity.class);
        assertEquals(102, detail.getIntExtra("actionId", 0));
        // With true as the default, the quick-start extra must be present and false.
        assertFalse(detail.getBooleanExtra("extra_quick_start", true));

        tap(more.findViewById(R.id.tv_move_search));
        nextStarted(MoveSearchActivity.class);
    }

    private MoveSearchActivity openSearch() {
        // as the homework page opens it for a topic: the topic, event and clock-in date go on to the detail
        MoveSearchActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 7, "e1", "2024-05-01");
        screen = TestServer.openNext(MoveSearchActivity.class);
        return (MoveSearchActivity) screen.get();
    }

    @Test
    public void searchListsMovesByKeywordAndOpensTheDetailForTheTopic() throws Exception {
        TestServer.logIn("13900130021");
        MoveSearchActivity search = openSearch();
        View list = search.findViewById(R.id.rv_search_result);
        ((EditText) search.findViewById(R.id.et_search)).setText(" 步 ");
        tap(search.findViewById(R.id.tv_search));
        awaitNames(list, "拍手踏步", "弓步伸展");

        TestServer.click(list, "弓步伸展");
        Intent detail = nextStarted(ActionDetailActivity.class);
        assertEquals(104, detail.getIntExtra("actionId", 0));
        assertEquals(7, detail.getIntExtra("topic_id", 0));
        assertEquals("e1", detail.getStringExtra("event_id"));
        assertEquals("2024-05-01", detail.getStringExtra("clock_in_time"));
    }

    @Test
    public void blankKeywordAsksForOneAndNoMatchShowsTheEmptyState() throws Exception {
        // This test never logs in, so the search runs logged out.
        MoveSearchActivity search = openSearch();
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("  ");
        tap(search.findViewById(R.id.tv_search));
        // A blank keyword shows a toast instead of searching.
        assertEquals(search.getString(R.string.txt_search_move_empty), ShadowToast.getTextOfLatestToast());

        keyword.setText("不存在的动作");
        // The keyboard's search action runs the same search as the button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await("empty state", () -> search.findViewById(R.id.ll_empty).isShown());
        assertFalse(search.findViewById(R.id.rv_search_result).isShown());

        // logged out, a found move leads to login first
        keyword.setText("舞");
        tap(search.findViewById(R.id.tv_search));
        awaitNames(search.findViewById(R.id.rv_search_result), "街舞律动");
        TestServer.click(search.findViewById(R.id.rv_search_result), "街舞律动");
        nextStarted(LoginActivity.class);
    }
}
