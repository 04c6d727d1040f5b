/*
 * Tests of the Mine tab and the record screens it opens, plus helpers other test classes import:
 * WebAndShareJobsTest statically imports root. Each test seeds the test server's ServerState
 * directly, always inside synchronized blocks on that state, and then opens screens through
 * TestServer. Results are awaited as visible texts, adapter row counts and started intents.
 * practice and candy add rows to the server's lists, while fragmentView and rows read a fragment's
 * list. Paging is exercised by pulling up a refresh layout after a first page of ten.
 */
package com.nordavia.ai.view.main.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_ai.activity.PracticeReportActivity;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_webview.activity.TransparencyWebViewActivity;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.home.VipActivity;
import com.nordavia.ai.view.main.mine.activity.LollipopRecordActivity1;
import com.nordavia.ai.view.main.mine.activity.MemberSubscriptionRecordActivity;
import com.nordavia.ai.view.main.mine.activity.MyCollectionActivity;
import com.nordavia.ai.view.main.mine.activity.PracticeRecordActivity;
import com.nordavia.server.ServerState;

import java.time.LocalDate;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab and the record screens it opens (the collection with favouriting), and the lollipop record. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Runs once before any test here, so all of them share the instance TestServer.get() returns.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Wraps each test; what a fresh start covers is defined in TestServer.
     */
    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /** The Mine tab's view (the other tabs hold views with the same ids). */
    public static View mine(MainActivity main) {
        // Searching the fragment manager keeps later id lookups inside the Mine tab; when no
        // MineFragment is attached the test fails with an AssertionError instead of a null view.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no Mine tab");
    }

    public static View root(Activity activity) {
        // The decor view spans the whole activity window, so text and id searches from it also
        // reach views outside the content area.
        return activity.getWindow().getDecorView();
    }

    /** A practice of 小鸭摇摆 with its candy. */
    static ServerState.Practice practice(int uid, int taskId, int duration, int candy) throws Exception {
        // Always practice of move 101; taskId 0 is free practice and any other id a homework task.
        ServerState.Practice p = TestServer.practice(uid, 101, taskId, duration);
        ServerState st = TestServer.get().state();
        // Mutations of the shared state are made while holding its lock, as everywhere else in
        // these tests.
        synchronized (st) {
            p.candy = candy;
            if (candy > 0) {
                // taskId 0 gives candy kind 1 and any other task kind 2; the lollipop test's
                // "作业练习" filter matches only the kind-2 entry it adds. No candy row is added when
                // candy is 0.
                ServerState.CandyEntry e = candy(uid, taskId == 0 ? 1 : 2, candy, false);
                // Ties the candy entry to its practice and gives both the same time.
                e.practiceId = p.id;
                e.createdAt = p.createdAt;
            }
            return p;
        }
    }

    @Test
    public void mineTabShowsProfileStatsVipAreaAndBanner() throws Exception {
        int uid = TestServer.logIn("13900170001");
        ServerState st = TestServer.get().state();
        synchronized (st) {
            // A birthday exactly seven years back makes the profile read "7岁", and danceAgeType 2
            // reads "学舞1~2年".
            st.userById(uid).birthday = LocalDate.now().minusYears(7).toString();
            st.userById(uid).danceAgeType = 2;
        }
        practice(uid, 0, 600, 2);
        candy(uid, 4, 4, false);
        candy(uid, 1, 1, false);
        candy(uid, 1, 3, true);
        ActivityController<MainActivity> controller = TestServer.openMain("我的");
        MainActivity main = controller.get();
        View mine = mine(main);
        // the lollipops earned and not yet used: 2 + 4 + 1 - 3
        List<String> shown = List.of("用户0001", "7岁 | 学舞1~2年", "1", "10分", "4", "开通会员");
        // The banner is waited for too, because it becomes visible apart from the profile texts.
        TestServer.await("profile and stats " + shown, () -> TestServer.visibleTexts(mine.findViewById(R.id.cl_mine_bg)).containsAll(shown)
                && mine.findViewById(R.id.second_banner_view).getVisibility() == View.VISIBLE);
        // The user has no membership, so only the non-VIP area shows.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_not_vip).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_vip).getVisibility());

        // a stat explains itself
        mine.findViewById(R.id.ll_tag2).performClick();
        // Clicking a stat opens a dialog that holds its title and a one-line explanation; btn_sure
        // closes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.visibleTexts(dialog.getWindow().getDecorView()).containsAll(List.of("练习时长", "总练习时长（自由练习+作业练习）")));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());

        // "become member" and the banner's type-1 page open the VIP page
        mine.findViewById(R.id.tv_mine_vip_become_member).performClick();
        TestServer.nextStarted(VipActivity.class);
        View banner = mine.findViewById(R.id.second_banner_view);
        ViewPager2 pager = (ViewPager2) ((ViewGroup) banner).getChildAt(0);
        // ViewPager2 keeps its pages in an inner RecyclerView, whose view holders are fetched by
        // adapter position once the looper has idled after the page change.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestServer.nextStarted(VipActivity.class);
        // the type-3 page opens the invite page
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestServer.nextStarted(TransparencyWebViewActivity.class);
        controller.pause().stop().destroy();
    }

    @Test
    public void appStoreReviewHidesGiftExchangeAndOrderRecords() throws Exception {
        TestServer.logIn("13900170002");
        // With the app-store-checking flag set, the menu drops gift exchange and order records.
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, true);
        ActivityController<MainActivity> controller = TestServer.openMain("我的");
        ViewGroup menu = mine(controller.get()).findViewById(R.id.ll_mine_bottom);
        List<String> texts = TestServer.visibleTexts(menu);
        // Seven entries are left in the menu, help and feedback among them.
        assertEquals(7, menu.getChildCount());
        assertFalse(texts.contains("礼品兑换"));
        assertFalse(texts.contains("会员订购记录"));
        assertTrue(texts.contains("帮助与反馈"));
        controller.pause().stop().destroy();
    }

    /**
     * Appends one candy row to the server state and returns it so callers can link it to a
     * practice.
     */
    static ServerState.CandyEntry candy(int uid, int kind, int amount, boolean spent) throws Exception {
        ServerState st = TestServer.get().state();
        synchronized (st) {
            ServerState.CandyEntry e = new ServerState.CandyEntry();
            // Ids count up from the list size, so the fourth entry added gets id 4; this holds
            // only while no entry is removed.
            e.id = st.candies.size() + 1;
            e.userId = uid;
            e.kind = kind;
            e.amount = amount;
            e.spent = spent;
            // Spent rows are named as a sticker exchange, earned ones after the move.
            e.name = spent ? "兑换贴纸" : "小鸭摇摆";
            e.createdAt = System.currentTimeMillis();
            st.candies.add(e);
            return e;
        }
    }

    /** The view of the first fragment of cls that activity holds. */
    static View fragmentView(androidx.fragment.app.FragmentActivity activity, Class<?> cls) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Throws AssertionError naming the class when no such fragment is attached.
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static int rows(View screen) {
        // Counts every row the adapter holds, not only those laid out on screen.
        return ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount();
    }

    @Test
    public void practiceRecordsListBothTabsPagedAndOpenTheReport() throws Exception {
        int uid = TestServer.logIn("13900170003");
        // Twelve free practices plus one homework practice on task 11.
        for (int i = 0; i < 12; i++) practice(uid, 0, 60, 1);
        ServerState.Practice homework = practice(uid, 11, 90, 2);
        ActivityController<MainActivity> main = TestServer.openMain("我的", "练习记录");
        ActivityController<PracticeRecordActivity> records = TestServer.openNext(PracticeRecordActivity.class);
        View free = fragmentView(records.get(), FreePracticeListFragment.class);
        // Ten rows arrive in the first page; pulling up loads the remaining two.
        TestServer.await("first page", () -> rows(free) == 10);
        TestServer.pullUp(free.findViewById(R.id.refreshLayout));
        TestServer.await("second page", () -> rows(free) == 12);

        TestServer.click(root(records.get()), "作业练习");
        View tasks = fragmentView(records.get(), PracticeRecordTaskListFragment.class);
        RecyclerView list = tasks.findViewById(R.id.rv_list);
        // "2个" matches the 2 candies of the only homework practice.
        TestServer.await("homework record", () -> TestServer.visibleTexts(list).contains("2个"));
        assertEquals(1, rows(tasks));
        list.getChildAt(0).findViewById(R.id.lay_root).performClick();
        Intent report = TestServer.nextStarted(PracticeReportActivity.class);
        // The report is opened with the homework practice's id as a string extra.
        assertEquals(String.valueOf(homework.id), report.getStringExtra("practice_id"));
        records.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void orderRecordsShowTheEmptyStateThenPagedOrders() throws Exception {
        int uid = TestServer.logIn("13900170004");
        ActivityController<MainActivity> main = TestServer.openMain("我的", "会员订购记录");
        ActivityController<MemberSubscriptionRecordActivity> empty = TestServer.openNext(MemberSubscriptionRecordActivity.class);
        // No orders exist yet, so the list shows its empty state.
        TestServer.await("empty state", () -> TestServer.visibleTexts(root(empty.get())).contains("暂无订购记录"));
        empty.pause().stop().destroy();

        ServerState st = TestServer.get().state();
        synchronized (st) {
            // Eleven orders, one more than a page; goodsId 3 is listed as "季度会员".
            for (int i = 0; i < 11; i++) {
                ServerState.Order o = new ServerState.Order();
                o.id = st.orders.size() + 1;
                o.userId = uid;
                o.goodsId = 3;
                o.outTradeNo = "wx" + o.id;
                o.createdAt = System.currentTimeMillis();
                st.orders.add(o);
            }
        }
        // The screen is opened again so it fetches the new orders.
        TestServer.click(mine(main.get()), "会员订购记录");
        ActivityController<MemberSubscriptionRecordActivity> orders = TestServer.openNext(MemberSubscriptionRecordActivity.class);
        TestServer.await("first page", () -> rows(root(orders.get())) == 10);
        assertTrue(TestServer.visibleTexts(root(orders.get())).contains("季度会员"));
        TestServer.pullUp(orders.get().findViewById(R.id.refreshLayout));
        TestServer.await("second page", () -> rows(root(orders.get())) == 11);
        assertFalse(TestServer.visibleTexts(root(orders.get())).contains("暂无订购记录"));
        orders.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The collection, and favouriting on the detail page as the collection opens it. */
    @Test
    public void collectionOpensDetailAndFollowsUnAndReFavouriting() throws Exception {
        int uid = TestServer.logIn("13900170005");
        ServerState.User user = TestServer.get().state().userById(uid);
        synchronized (TestServer.get().state()) {
            // 102 is added before 101, yet the first row of the list is 101, "小鸭摇摆".
            user.favourites.add(102);
            user.favourites.add(101);
        }
        ActivityController<MainActivity> main = TestServer.openMain("我的", "我的收藏");
        ActivityController<MyCollectionActivity> collection = TestServer.openNext(MyCollectionActivity.class);
        RecyclerView list = collection.get().findViewById(R.id.rv_list);
        TestServer.await("both favourites", () -> list.getChildCount() == 2);
        assertEquals(2, rows(root(collection.get())));
        assertTrue(TestServer.visibleTexts(list.getChildAt(0)).contains("小鸭摇摆"));

        list.getChildAt(0).performClick();
        ActivityController<ActionDetailActivity> detail = TestServer.openNext(ActionDetailActivity.class);
        // The detail page loads as already favourited, since 101 is in the user's favourites.
        TestServer.await("the move loaded", () -> "已收藏".equals(TestServer.text(detail.get(), R.id.tv_collect)));
        detail.get().findViewById(R.id.lay_collect).performClick();
        // The collection behind the detail page follows the change, dropping to one row.
        TestServer.await("unfavourited", () -> "收藏".equals(TestServer.text(detail.get(), R.id.tv_collect)) && rows(root(collection.get())) == 1);
        assertEquals("已取消收藏", TestServer.toast());
        assertFalse(user.favourites.contains(101));
        detail.get().findViewById(R.id.lay_collect).performClick();
        TestServer.await("favourited", () -> "已收藏".equals(TestServer.text(detail.get(), R.id.tv_collect)) && rows(root(collection.get())) == 2);
        assertEquals("已收藏", TestServer.toast());
        assertTrue(user.favourites.contains(101));
        // Lets the list rebind so its first row can be read again after the re-favourite.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.visibleTexts(list.getChildAt(0)).contains("小鸭摇摆"));
        detail.pause().stop().destroy();
        collection.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void lollipopRecordShowsTotalsFiltersByTypeAndPages() throws Exception {
        int uid = TestServer.logIn("13900170006");
        // Earned: ten rows of 1 plus one of 5, for 15 in total; one spent row of 4 leaves 11 to
        // use.
        for (int i = 0; i < 10; i++) candy(uid, 1, 1, false);
        candy(uid, 2, 5, false);
        candy(uid, 1, 4, true);
        // A bare Activity is enough to launch the record screen through its static start.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LollipopRecordActivity1.start(from);
        ActivityController<LollipopRecordActivity1> record = TestServer.openNext(LollipopRecordActivity1.class);
        LollipopRecordActivity1 screen = record.get();
        View earned = fragmentView(screen, LoliipopRecordFragment.class);
        TestServer.await("totals and first page", () -> "15".equals(TestServer.text(screen, R.id.tv_cumulative))
                && "11".equals(TestServer.text(screen, R.id.tv_consumable)) && rows(earned) == 10);
        TestServer.pullUp(earned.findViewById(R.id.refreshLayout));
        // Eleven earned rows: ten on the first page, one more after pulling up.
        TestServer.await("second page", () -> rows(earned) == 11);

        // the type filter: homework only, then invite rewards (none)
        screen.findViewById(R.id.rl_payment_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestServer.click(dialog.getWindow().getDecorView(), "作业练习");
        // Only the kind-2 row of 5 is homework; choosing a type also closes the dialog.
        TestServer.await("homework only", () -> rows(earned) == 1);
        assertFalse(dialog.isShowing());
        assertEquals("作业练习", TestServer.text(screen, R.id.tv_payment_details1));
        screen.findViewById(R.id.rl_payment_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邀请奖励");
        TestServer.await("no invite rewards", () -> TestServer.visibleTexts(earned).contains("暂时没有邀请奖励记录"));

        // the used tab
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tab_lollipop_tab_layout)).getTabAt(1).view.performClick();
        // A one-element array lets the lambda pass the found view out.
        View[] used = new View[1];
        TestServer.await("the used list", () -> {
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // The used tab's fragment has the same class, so it is told apart by having a
                // different view from the earned list.
                if (f instanceof LoliipopRecordFragment && f.getView() != earned) used[0] = f.getView();
            }
            // "线上兑换" is how the spent row is listed.
            return used[0] != null && TestServer.visibleTexts(used[0]).contains("线上兑换");
        });
        // Switching tabs shows the filter as "全部类型" again.
        assertEquals("全部类型", TestServer.text(screen, R.id.tv_payment_details1));
        assertEquals(1, rows(used[0]));

        // the rules page
        TestServer.click(root(screen), "规则");
        Intent rules = shadowOf(screen).getNextStartedActivity();
        // Only the part before "?" is compared, since the started URL may carry extra query
        // parameters.
        assertTrue(rules.getStringExtra("url").startsWith(UrlUtils.getLollipopUrl().split("\\?")[0]));
        record.pause().stop().destroy();
    }
}
