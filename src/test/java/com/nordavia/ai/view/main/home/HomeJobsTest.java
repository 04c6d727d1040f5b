/*
 * Drives MainActivity under Robolectric against TestServer and checks the home tab: the header,
 * the AI content fragment's carousel, recommendation lists, banners and competition block. Each
 * test clicks views, then reads the views, the intents the app started and the server's
 * ServerState. Each test sets up its login and edits ServerState before calling openMain, which
 * waits until the recommendation list shows a known move. The close method tears the activity down
 * after each test. View helpers walk the fragment managers on every call, so they always reach the
 * fragment instance that is current. The static helpers are also used by MoreRecommendJobsTest.
 */
package com.nordavia.ai.view.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_base.model.LogoutSuccessedEvent;
import com.nordavia.ai.lib_base.model.PractiseFinishedEvent;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_webview.activity.TransparencyWebViewActivity;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.server.ServerState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home tab's jobs, from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Set by openMain and cleared by close; it is null whenever no activity is open, so close can
     * run twice, as it does when a test calls it mid-way and again after the test.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Obtains the shared TestServer before any test in the class runs, so it exists before the
     * fresh-start rule and openMain use it.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Each test starts logged out, outside review mode. */
    @Rule
    public final TestRule fresh = TestServer.freshStart();

    @After
    public void close() {
        if (controller != null) {
            // Runs the lifecycle down in order, so the activity and its fragments are destroyed
            // before the next test opens a new MainActivity.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Polls until the recommended list holds at least one seed move name. An AssertionError from
     * content(), thrown while AiContentFragment has no view yet, counts as not ready rather than
     * failing the test.
     */
    private MainActivity openMain() {
        controller = TestServer.openMain();
        TestServer.await("home loaded", () -> {
            try {
                return !names(content().findViewById(R.id.rv_recommend_practice)).isEmpty();
            } catch (AssertionError notYet) {
                return false;
            }
        });
        // Clearing the started-activity queue here means later nextStarted checks see only
        // activities started by the test's own taps, not any started while the home loaded.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return controller.get();
    }

    /**
     * Fails the test if MainActivity holds no HomeFragment; there is no caching, so a reopened
     * activity is found afresh.
     */
    private HomeFragment home() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    private View header() {
        return home().getView();
    }

    /**
     * AiContentFragment is a child of HomeFragment, and only an instance whose view exists counts.
     * The lookup therefore throws while the fragment is still being created, which openMain relies
     * on to keep waiting.
     */
    private View content() {
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            if (f instanceof AiContentFragment && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no AiContentFragment");
    }

    static void tap(View v) {
        // After the click, the looper runs for 300 ms so that click handlers, posted work and
        // replies are processed before the caller asserts.
        v.performClick();
        TestServer.idleFor(300);
    }

    /** Runs the looper for a second of real time, for replies that should change nothing. */
    static void settle() {
        // Loops on the wall clock in 50 ms idle slices rather than making one call, so work that
        // arrives during the second is still processed.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            TestServer.idleFor(50);
        }
    }

    /**
     * Wraps the checked IOException so that lambdas and assertions can call this. Tests lock the
     * returned object whenever they mutate it.
     */
    static ServerState state() {
        try {
            return TestServer.get().state();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void headerShowsPlaceholdersLoggedOutAndTheUsersDataLoggedIn() throws Exception {
        openMain();
        TextView danceAge = header().findViewById(R.id.tv_dance_years);
        assertEquals("未登录", danceAge.getText().toString());
        assertEquals(View.GONE, header().findViewById(R.id.iv_blow_arrow).getVisibility());
        assertEquals(View.GONE, header().findViewById(R.id.lay_today_exercise_minutes).getVisibility());
        // the next-step section is for logged-in users only
        assertEquals(View.GONE, content().findViewById(R.id.lay_advanced_recommend_practice).getVisibility());
        // Closes the logged-out activity so the next openMain creates a new MainActivity that
        // reads the logged-in session.
        close();

        int id = TestServer.logIn("13900130001");
        // The dance-age type is set under the state lock before openMain, so the profile the app
        // requests already carries it.
        synchronized (state()) {
            state().userById(id).danceAgeType = 3;
        }
        // Records 150 s of practice on move 101, which the header must show as 今日练习2分钟.
        TestServer.practice(id, 101, 0, 150);
        openMain();
        TextView minutes = header().findViewById(R.id.tv_today_exercise_minutes);
        // Both header texts are polled together because they fill in from replies that arrive
        // after the activity opens.
        TestServer.await("the user's header", () -> "舞龄3年".contentEquals(((TextView) header().findViewById(R.id.tv_dance_years)).getText())
                && "今日练习2分钟".contentEquals(minutes.getText()));
        assertEquals(View.VISIBLE, header().findViewById(R.id.iv_blow_arrow).getVisibility());
        assertTrue(header().findViewById(R.id.lay_today_exercise_minutes).isShown());
    }

    @Test
    public void changingDanceAgeSavesItOnTheServerAndReloadsTheRecommendations() throws Exception {
        int id = TestServer.logIn("13900130002");
        synchronized (state()) {
            state().userById(id).gender = 2;
        }
        openMain();
        // Picks a category other than the first, so the final check can see the list return to 推荐
        // after the dance-age change.
        TestServer.click(content().findViewById(R.id.lay_tab_container), "基础训练");
        View list = content().findViewById(R.id.rv_recommend_practice);
        TestServer.await("基础训练 listed", () -> TestServer.find(list, "侧平举") != null);

        tap(header().findViewById(R.id.tv_dance_years));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Extra idle time lets the popup's options RecyclerView lay out its rows before their
        // texts are read.
        TestServer.idleFor(200);
        assertEquals(Arrays.asList("1年", "2年", "3年", "零基础"), TestServer.visibleTexts(popup.getContentView().findViewById(R.id.rv_options)));
        TestServer.click(popup.getContentView(), "2年");
        assertFalse(popup.isShowing());
        TextView danceAge = header().findViewById(R.id.tv_dance_years);
        TestServer.await("dance age shown", () -> "舞龄2年".contentEquals(danceAge.getText()));
        // 2年 is stored as danceAgeType 2. The gender set before opening is still 2, so the save
        // changes only the dance age.
        assertEquals(2, state().userById(id).danceAgeType);
        assertEquals(2, state().userById(id).gender);
        // the recommendations were loaded again from the first category
        TestServer.await("first category again", () -> TestServer.find(content().findViewById(R.id.lay_tab_container), "推荐").isSelected()
                && TestServer.find(list, "侧平举") == null && TestServer.find(list, "拍手踏步") != null);
    }

    @Test
    public void subTabsComeFromTheServerMenu() {
        openMain();
        View tabs = header().findViewById(R.id.magic_indicator);
        // The menu has three tabs but the pager has two pages; the game tab starts an activity
        // instead of showing a page, as a later test checks.
        TestServer.await("the menu", () -> Arrays.asList("AI课程", "VIP课程", "AI对战场").equals(TestServer.visibleTexts(tabs)));
        ViewPager pager = header().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        TestServer.click(tabs, "VIP课程");
        assertEquals(1, pager.getCurrentItem());
        // After switching, the VipFragment is the only child that reports a visible user hint;
        // every other child fragment must report false.
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            assertEquals(f instanceof VipFragment, f.getUserVisibleHint());
        }
    }

    @Test
    public void reviewModeShowsOnlyTheDanceCourseAndGameTabsAndNoBanners() {
        // Setting the app-store-checking flag before opening selects the review-mode menu: two
        // tabs, one pager page and all three banner views hidden.
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, true);
        openMain();
        View tabs = header().findViewById(R.id.magic_indicator);
        TestServer.await("the menu", () -> Arrays.asList("舞蹈课程", "舞蹈对战").equals(TestServer.visibleTexts(tabs)));
        assertEquals(1, ((ViewPager) header().findViewById(R.id.view_pager)).getAdapter().getCount());
        for (int banner : new int[]{R.id.first_new_banner_view, R.id.middle_banner_view, R.id.second_banner_view}) {
            assertEquals(View.GONE, content().findViewById(banner).getVisibility());
        }
        TestServer.click(tabs, "舞蹈对战");
        // The second tab has no pager page; clicking it must start AiGameActivity.
        TestServer.nextStarted(AiGameActivity.class);
    }

    @Test
    public void theGameTabAndTheCompetitionImagesOpenTheGamePage() throws Exception {
        openMain();
        ViewPager pager = header().findViewById(R.id.view_pager);
        TestServer.await("the menu", () -> TestServer.find(header().findViewById(R.id.magic_indicator), "AI对战场") != null);
        TestServer.click(header().findViewById(R.id.magic_indicator), "AI对战场");
        Intent game = TestServer.nextStarted(AiGameActivity.class);
        // The url extra is built from the server's base url. The pager stays on page 0 because the
        // tab starts another activity rather than switching pages.
        assertEquals(TestServer.get().url() + "/static/ai-game.html", game.getStringExtra("url"));
        assertEquals(0, pager.getCurrentItem());
        // Builds the started AiGameActivity from the captured intent to check that its WebView
        // loaded exactly that url, then tears it down before tapping the home screen again.
        ActivityController<AiGameActivity> page = Robolectric.buildActivity(AiGameActivity.class, game).setup();
        assertEquals(game.getStringExtra("url"), shadowOf((WebView) page.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        page.pause().stop().destroy();

        // The competition image in the content fragment starts the same page with the same url.
        tap(content().findViewById(R.id.look_game_img));
        assertEquals(game.getStringExtra("url"), TestServer.nextStarted(AiGameActivity.class).getStringExtra("url"));
    }

    @Test
    public void carouselStepsTheDurationAndQuickStartsTheCentredMove() throws Exception {
        TestServer.logIn("13900130004");
        openMain();
        View c = content();
        TextView duration = c.findViewById(R.id.tv_practise_duration);
        View increase = c.findViewById(R.id.iv_increase_practise_duration);
        TestServer.await("the carousel", () -> TestServer.visibleTexts(c.findViewById(R.id.first_banner_View)).contains("小鸭摇摆"));
        // The carousel starts centred on 小鸭摇摆 at 01:00.
        assertEquals("01:00", duration.getText().toString());
        // the second move, 拍手踏步, is a beat move of 42 s: steps of 20 s up to 82 s
        tap(c.findViewById(R.id.iv_right_arrow));
        assertEquals("00:42", duration.getText().toString());
        tap(increase);
        tap(increase);
        assertEquals("01:22", duration.getText().toString());
        // At 82 s the increase button is disabled, so the third tap leaves 01:22 unchanged.
        assertFalse(increase.isEnabled());
        tap(increase);
        assertEquals("01:22", duration.getText().toString());

        // Quick start sends the centred move 102, task 0 because the move is not homework, the
        // quick-start flag, and the chosen duration as mm:ss text.
        tap(c.findViewById(R.id.iv_start_ai));
        Intent detail = TestServer.nextStarted(ActionDetailActivity.class);
        assertEquals(102, detail.getIntExtra("actionId", 0));
        assertEquals(0, detail.getIntExtra("taskId", -1));
        assertTrue(detail.getBooleanExtra("extra_quick_start", false));
        assertEquals("01:22", detail.getStringExtra("extra_custom_action_duration"));
    }

    @Test
    public void homeworkMovesLockTheDurationAndOtherMovesStopAtTheirBounds() throws Exception {
        int id = TestServer.logIn("13900130005");
        synchronized (state()) {
            // Adding class 1 to the user and selecting it makes the server return homework tasks,
            // which the carousel lists first.
            state().userById(id).classIds.add(1);
            state().userById(id).selectedClassId = 1;
        }
        openMain();
        View c = content();
        TextView duration = c.findViewById(R.id.tv_practise_duration);
        View decrease = c.findViewById(R.id.iv_decrease_practise_duration);
        View increase = c.findViewById(R.id.iv_increase_practise_duration);
        // first the open homework tasks: 小鸭摇摆 (task 11), 侧平举 (task 12)
        TestServer.await("the carousel", () -> TestServer.visibleTexts(c.findViewById(R.id.first_banner_View)).contains("侧平举"));
        // A homework move's duration is fixed: both stepper buttons are disabled, and a tap leaves
        // 01:00.
        assertFalse(decrease.isEnabled());
        assertFalse(increase.isEnabled());
        tap(increase);
        assertEquals("01:00", duration.getText().toString());
        tap(c.findViewById(R.id.iv_start_ai));
        Intent detail = TestServer.nextStarted(ActionDetailActivity.class);
        // Starting a homework move sends both its move id 101 and its task id 11.
        assertEquals(101, detail.getIntExtra("actionId", 0));
        assertEquals(11, detail.getIntExtra("taskId", 0));

        // Two steps right pass the second homework task and reach the regular moves.
        tap(c.findViewById(R.id.iv_right_arrow));
        tap(c.findViewById(R.id.iv_right_arrow));
        // 小鸭摇摆 again, outside the homework: a static move at its 60 s minimum
        assertEquals("01:00", duration.getText().toString());
        assertFalse(decrease.isEnabled());
        assertTrue(increase.isEnabled());
        // Steps of 30 s here: 60 becomes 90 (01:30). The first decrease returns to 60, and the
        // second stops at that minimum, leaving 01:00.
        tap(increase);
        assertEquals("01:30", duration.getText().toString());
        tap(decrease);
        tap(decrease);
        assertEquals("01:00", duration.getText().toString());
    }

    @Test
    public void aHotMoveOpensItsDetail() throws Exception {
        TestServer.logIn("13900130006");
        openMain();
        View c = content();
        TextView hot = c.findViewById(R.id.tv_left_hot_practice_name);
        // The hot move's name is read from the screen, not fixed, and is mapped back to its seed
        // id to check the detail intent.
        TestServer.await("hot moves", () -> hot.getText().length() > 0);
        String name = hot.getText().toString();
        tap(c.findViewById(R.id.lay_left_hot_practice));
        Intent detail = TestServer.nextStarted(ActionDetailActivity.class);
        assertEquals(moveId(name), detail.getIntExtra("actionId", 0));
        // With true as the default, this passes only if the intent carries the quick-start flag
        // set to false.
        assertFalse(detail.getBooleanExtra("extra_quick_start", true));
    }

    /** The id of the seed's move with this name, or 0. */
    static int moveId(String name) {
        // Scans the seed's moves array in order, and the first exact name match wins. A result of
        // 0 means the text is not a move name, which names() uses to filter card texts.
        for (JsonElement m : state().seed.getAsJsonArray("moves")) {
            if (m.getAsJsonObject().get("name").getAsString().equals(name)) {
                return m.getAsJsonObject().get("id").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void categoryChipsSwitchTheRecommendationsAndPullToRefreshStartsOver() throws Exception {
        TestServer.logIn("13900130007");
        openMain();
        View c = content();
        View chips = c.findViewById(R.id.lay_tab_container);
        View list = c.findViewById(R.id.rv_recommend_practice);
        assertEquals(Arrays.asList("推荐", "基础训练", "节拍舞蹈"), TestServer.visibleTexts(chips));
        assertTrue(TestServer.find(chips, "推荐").isSelected());
        // The recommended category lists these four moves in this order, and with four moves the
        // more link stays hidden.
        assertEquals(Arrays.asList("小鸭摇摆", "拍手踏步", "芭蕾手位", "街舞律动"), names(list));
        assertEquals(View.GONE, c.findViewById(R.id.lay_more_recommend_moves).getVisibility());

        TestServer.click(chips, "节拍舞蹈");
        assertTrue(TestServer.find(chips, "节拍舞蹈").isSelected());
        awaitNames(list, "拍手踏步", "节奏跳跃", "街舞律动");
        TestServer.click(list, "节奏跳跃");
        assertEquals(105, TestServer.nextStarted(ActionDetailActivity.class).getIntExtra("actionId", 0));

        ((SmartRefreshLayout) c.findViewById(R.id.refreshLayout)).autoRefresh();
        awaitNames(list, "小鸭摇摆", "拍手踏步", "芭蕾手位", "街舞律动");
        assertTrue(TestServer.find(chips, "推荐").isSelected());

        // The more-practice entry is tapped while the list shows four moves and still opens
        // MoreRecommendPracticeActivity.
        tap(c.findViewById(R.id.lay_more_recommend_practice));
        TestServer.nextStarted(MoreRecommendPracticeActivity.class);
    }

    /** The move names in a list of move cards. */
    static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        // Order follows visibleTexts; any card text that is not a seed move name is dropped.
        for (String text : TestServer.visibleTexts(list)) {
            if (moveId(text) != 0) {
                names.add(text);
            }
        }
        return names;
    }

    static void awaitNames(View list, String... names) {
        // The failure message captures the names listed when the message string is built, before
        // polling starts.
        TestServer.await(Arrays.toString(names) + " listed, not " + names(list), () -> names(list).equals(Arrays.asList(names)));
    }

    @Test
    public void moreLinkShowsAboveFiveMovesAndNoCategoriesShowTheEmptyState() throws Exception {
        TestServer.logIn("13900130008");
        openMain();
        View c = content();
        SmartRefreshLayout refresh = c.findViewById(R.id.refreshLayout);
        // Deep copy taken before the edits. The finally block writes each top-level key back, so
        // later tests see the original moves and categories even if an assertion fails here.
        JsonObject seed = state().seed.deepCopy();
        try {
            synchronized (state()) {
                // 侧平举 and 弓步伸展 join 推荐: six moves
                for (JsonElement m : state().seed.getAsJsonArray("moves")) {
                    int id = m.getAsJsonObject().get("id").getAsInt();
                    if (id == 103 || id == 104) {
                        m.getAsJsonObject().getAsJsonArray("categories").add(1);
                    }
                }
            }
            refresh.autoRefresh();
            TestServer.await("more link", () -> c.findViewById(R.id.lay_more_recommend_moves).isShown());
            // With six moves in the category, the list shows only five and the more link appears.
            assertEquals(5, names(c.findViewById(R.id.rv_recommend_practice)).size());
            tap(c.findViewById(R.id.lay_more_recommend_moves));
            TestServer.nextStarted(MoreRecommendPracticeActivity.class);

            synchronized (state()) {
                for (JsonElement cat : state().seed.getAsJsonArray("categories")) {
                    // Clearing the home flag on every category leaves the home with no categories:
                    // the empty layout shows, and both the list and the more link are hidden.
                    cat.getAsJsonObject().addProperty("home", false);
                }
            }
            refresh.autoRefresh();
            TestServer.await("empty state", () -> c.findViewById(R.id.ll_recommend_exercises_empty).isShown());
            assertEquals(View.GONE, c.findViewById(R.id.rv_recommend_practice).getVisibility());
            assertEquals(View.GONE, c.findViewById(R.id.lay_more_recommend_moves).getVisibility());
        } finally {
            synchronized (state()) {
                for (String key : seed.keySet()) {
                    // Replaces each top-level key with its saved value while holding the state
                    // lock.
                    state().seed.add(key, seed.get(key));
                }
            }
        }
    }

    @Test
    public void nextStepRecommendsUnpractisedMovesFromTheUsersLevelOn() throws Exception {
        int id = TestServer.logIn("13900130009");
        // Practising move 103 (侧平举) sets the user's level. The next-step list then starts at 弓步伸展
        // and leaves out both the practised move and 小鸭摇摆.
        TestServer.practice(id, 103, 0, 90);
        openMain();
        View c = content();
        View list = c.findViewById(R.id.rv_advanced_recommendations);
        TestServer.await("next steps", () -> c.findViewById(R.id.lay_advanced_recommend_practice).isShown() && !names(list).isEmpty());
        assertEquals("弓步伸展", names(list).get(0));
        assertFalse(names(list).contains("侧平举"));
        assertFalse(names(list).contains("小鸭摇摆"));
        TestServer.click(list, "弓步伸展");
        Intent detail = TestServer.nextStarted(ActionDetailActivity.class);
        assertEquals(104, detail.getIntExtra("actionId", 0));
    }

    static void clickBanner(View banner, int position) {
        // The banner's first child is a ViewPager2, and the pager's first child is the
        // RecyclerView holding its pages.
        ViewPager2 pager = (ViewPager2) ((ViewGroup) banner).getChildAt(0);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        TestServer.await("banner page " + position, () -> {
            // The page is set inside the polled condition, so it is retried until the view holder
            // for that position exists; only then is its item view tapped.
            pager.setCurrentItem(position, false);
            return pages.findViewHolderForAdapterPosition(position) != null;
        });
        tap(pages.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void bannersOpenTheirPageByType() throws Exception {
        TestServer.logIn("13900130010");
        openMain();
        View c = content();
        clickBanner(c.findViewById(R.id.first_new_banner_view), 0);
        // The first banner's two pages start different targets by their type: VipActivity, then
        // WebViewActivity with the server's activity page url.
        TestServer.nextStarted(VipActivity.class);
        clickBanner(c.findViewById(R.id.first_new_banner_view), 1);
        Intent web = TestServer.nextStarted(WebViewActivity.class);
        assertEquals(TestServer.get().url() + "/static/activity.html", web.getStringExtra("url"));
        clickBanner(c.findViewById(R.id.second_banner_view), 0);
        Intent invite = TestServer.nextStarted(TransparencyWebViewActivity.class);
        // The invite url is compared only by the part before its '?'.
        assertTrue(invite.getStringExtra("url").startsWith(UrlUtils.getRecommendFriendUrl().split("\\?")[0]));
        clickBanner(c.findViewById(R.id.middle_banner_view), 0);
        TestServer.nextStarted(AiGameActivity.class);
    }

    @Test
    public void competitionShowsRankingMarqueesAndItsPopupOnlyOnce() throws Exception {
        int id = TestServer.logIn("13900130011");
        TestServer.practice(id, 101, 0, 60);
        JsonObject competition = state().seed.getAsJsonObject("competition");
        // The original popup image is kept, and the finally block restores it, so only this test
        // sees the popup.
        String popup = competition.get("popup_image").getAsString();
        competition.addProperty("popup_image", "/static/popup.png");
        try {
            MainActivity main = openMain();
            View c = content();
            // Waits for both the ranking text, whose rank may be any number, and the popup's go
            // button in the window's decor view.
            TestServer.await("the competition", () -> ((TextView) c.findViewById(R.id.ranking_num_tv)).getText().toString().matches("您当前区域排名：\\d+")
                    && main.getWindow().getDecorView().findViewById(R.id.iv_go) != null);
            assertTrue(((TextView) c.findViewById(R.id.dis_day_tv)).getText().toString().matches("快来完成今日练习，距离上榜还差\\d+天"));
            assertTrue(TestServer.visibleTexts(c.findViewById(R.id.small_marqueeView)).get(0).contains("奖"));
            assertFalse(TestServer.visibleTexts(c.findViewById(R.id.top_marqueeView)).isEmpty());
            TestServer.click(c.findViewById(R.id.game_ranking_rv), "节奏跳跃");
            assertEquals(105, TestServer.nextStarted(ActionDetailActivity.class).getIntExtra("actionId", 0));

            View go = main.getWindow().getDecorView().findViewById(R.id.iv_go);
            assertTrue(go.isShown());
            tap(go);
            TestServer.idleFor(500);
            TestServer.nextStarted(AiGameActivity.class);
            // Once the go button has started the game page, the popup view is no longer in the
            // window.
            assertNull(main.getWindow().getDecorView().findViewById(R.id.iv_go));

            ((SmartRefreshLayout) c.findViewById(R.id.refreshLayout)).autoRefresh();
            // A refresh that fetches the competition again must not bring the popup back. Nothing
            // visible changes, so settle gives the reply a second instead of polling.
            settle();
            assertNull(main.getWindow().getDecorView().findViewById(R.id.iv_go));
        } finally {
            competition.addProperty("popup_image", popup);
        }
    }

    @Test
    public void homeFollowsPracticeLogoutAndLogin() throws Exception {
        int id = TestServer.logIn("13900130012");
        openMain();
        TextView minutes = header().findViewById(R.id.tv_today_exercise_minutes);
        TextView danceAge = header().findViewById(R.id.tv_dance_years);
        TestServer.await("minutes", () -> "今日练习0分钟".contentEquals(minutes.getText()));

        // 125 s of practice on move 102 shows as 2 minutes once PractiseFinishedEvent is posted,
        // so the header reloads on that event.
        TestServer.practice(id, 102, 0, 125);
        EventBus.getDefault().post(new PractiseFinishedEvent());
        TestServer.await("minutes counted", () -> "今日练习2分钟".contentEquals(minutes.getText()));

        // logging out in the settings screen: the session is cleared, then the event posted
        controller.pause();
        SharedPreferencesUtil.removeByKey(SharedPreferencesUtil.SP_KEY_TOKEN);
        SharedPreferencesUtil.removeByKey(SharedPreferencesUtil.SP_KEY_USER_ID);
        EventBus.getDefault().post(new LogoutSuccessedEvent());
        controller.resume();
        TestServer.await("placeholder", () -> "未登录".contentEquals(danceAge.getText()));
        assertEquals(View.GONE, header().findViewById(R.id.iv_blow_arrow).getVisibility());
        assertFalse(minutes.isShown());
        assertFalse(content().findViewById(R.id.lay_advanced_recommend_practice).isShown());

        // the channel the app was opened from (LoadingActivity keeps it) is bound to the account at login
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.KEY_HOME_BIND_CHANNEL, "h5_invite");
        // Logging the same phone in again yields the same user id, whose dance age shows 零基础. The
        // stored channel must then appear among that user's devices.
        TestServer.logIn("13900130012");
        EventBus.getDefault().post(new LoginSuccessedEvent());
        TestServer.await("dance age", () -> "零基础".contentEquals(danceAge.getText()));
        TestServer.await("device bound", () -> state().userById(id).devices.containsKey("h5_invite"));
        assertTrue(minutes.isShown());
        assertTrue(content().findViewById(R.id.lay_advanced_recommend_practice).isShown());
    }
}
