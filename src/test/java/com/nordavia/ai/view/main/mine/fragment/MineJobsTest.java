package com.nordavia.ai.view.main.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.SPUtils;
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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab (J58) and the record screens it opens (J40, J42, J43), and the lollipop record (J41). */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** utilcodex's SPUtils keeps its SharedPreferences in a static map, so stored keys outlive a test. */
    @Before
    public void clearPreferences() {
        SPUtils.getInstance(SharedPreferencesUtil.CONFIG).clear(true);
    }

    /** Opens MainActivity (privacy already accepted) and taps the "我的" tab. */
    public static ActivityController<MainActivity> openMineTab() {
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.idleFor(300);
        click(root(controller.get()), "我的");
        TestServer.idleFor(1500);
        return controller;
    }

    /** The Mine tab's view (the other tabs hold views with the same ids). */
    public static View mine(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no Mine tab");
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Clicks the shown view with this text, or its nearest ancestor that listens for clicks. */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The activity that from started last, checked to be cls, built and shown. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        TestServer.idleFor(1000);
        return controller;
    }

    /** Drags the list up past its end as a user does to load the next page. */
    public static void pullUp(View refreshLayout) {
        RecyclerView list = refreshLayout.findViewById(R.id.rv_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        TestServer.idleFor(1000);
    }

    static ServerState.Practice practice(int uid, int taskId, int duration, int candy) throws Exception {
        ServerState st = TestServer.get().state();
        synchronized (st) {
            ServerState.Practice p = new ServerState.Practice();
            p.id = st.practices.size() + 1;
            p.userId = uid;
            p.moveId = 101;
            p.taskId = taskId;
            p.duration = duration;
            p.score = 88;
            p.candy = candy;
            p.createdAt = System.currentTimeMillis();
            st.practices.add(p);
            if (candy > 0) {
                ServerState.CandyEntry e = new ServerState.CandyEntry();
                e.id = st.candies.size() + 1;
                e.userId = uid;
                e.kind = taskId == 0 ? 1 : 2;
                e.amount = candy;
                e.practiceId = p.id;
                e.name = "小鸭摇摆";
                e.createdAt = p.createdAt;
                st.candies.add(e);
            }
            return p;
        }
    }

    @Test
    public void mineTabShowsProfileStatsVipAreaAndBanner() throws Exception {
        int uid = TestServer.logIn("13900170001");
        ServerState st = TestServer.get().state();
        synchronized (st) {
            st.userById(uid).birthday = LocalDate.now().minusYears(7).toString();
            st.userById(uid).danceAgeType = 2;
        }
        practice(uid, 0, 600, 3);
        ActivityController<MainActivity> controller = openMineTab();
        MainActivity main = controller.get();
        View mine = mine(main);
        List<String> texts = TestServer.visibleTexts(mine.findViewById(R.id.cl_mine_bg));
        assertTrue(texts.toString(), texts.containsAll(List.of("用户0001", "7岁 | 学舞1~2年", "1", "10分", "3", "开通会员")));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_not_vip).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_vip).getVisibility());

        // a stat explains itself
        mine.findViewById(R.id.ll_tag2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.visibleTexts(dialog.getWindow().getDecorView()).containsAll(List.of("练习时长", "总练习时长（自由练习+作业练习）")));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());

        // "become member" and the banner's type-1 page open the VIP page
        mine.findViewById(R.id.tv_mine_vip_become_member).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View banner = mine.findViewById(R.id.second_banner_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager2 pager = (ViewPager2) ((ViewGroup) banner).getChildAt(0);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the type-3 page opens the invite page
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(TransparencyWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void appStoreReviewHidesGiftExchangeAndOrderRecords() throws Exception {
        TestServer.logIn("13900170002");
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, true);
        ActivityController<MainActivity> controller = openMineTab();
        ViewGroup menu = mine(controller.get()).findViewById(R.id.ll_mine_bottom);
        List<String> texts = TestServer.visibleTexts(menu);
        assertEquals(7, menu.getChildCount());
        assertFalse(texts.contains("礼品兑换"));
        assertFalse(texts.contains("会员订购记录"));
        assertTrue(texts.contains("帮助与反馈"));
        controller.pause().stop().destroy();
    }

    static void candy(int uid, int kind, int amount, boolean spent) throws Exception {
        ServerState st = TestServer.get().state();
        synchronized (st) {
            ServerState.CandyEntry e = new ServerState.CandyEntry();
            e.id = st.candies.size() + 1;
            e.userId = uid;
            e.kind = kind;
            e.amount = amount;
            e.spent = spent;
            e.name = spent ? "兑换贴纸" : "小鸭摇摆";
            e.createdAt = System.currentTimeMillis();
            st.candies.add(e);
        }
    }

    /** The view of the first fragment of cls that activity holds. */
    static View fragmentView(androidx.fragment.app.FragmentActivity activity, Class<?> cls) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static int rows(View screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount();
    }

    @Test
    public void practiceRecordsListBothTabsPagedAndOpenTheReport() throws Exception {
        int uid = TestServer.logIn("13900170003");
        for (int i = 0; i < 12; i++) practice(uid, 0, 60, 1);
        ServerState.Practice homework = practice(uid, 11, 90, 2);
        ActivityController<MainActivity> main = openMineTab();
        click(mine(main.get()), "练习记录");
        ActivityController<PracticeRecordActivity> records = next(main.get(), PracticeRecordActivity.class);
        View free = fragmentView(records.get(), FreePracticeListFragment.class);
        assertEquals(10, rows(free));
        pullUp(free.findViewById(R.id.refreshLayout));
        assertEquals(12, rows(free));

        click(root(records.get()), "作业练习");
        TestServer.idleFor(300);
        View tasks = fragmentView(records.get(), PracticeRecordTaskListFragment.class);
        assertEquals(1, rows(tasks));
        RecyclerView list = tasks.findViewById(R.id.rv_list);
        assertTrue(TestServer.visibleTexts(list).contains("2个"));
        list.getChildAt(0).findViewById(R.id.lay_root).performClick();
        Intent report = shadowOf(records.get()).getNextStartedActivity();
        assertEquals(PracticeReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(String.valueOf(homework.id), report.getStringExtra("practice_id"));
        records.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void orderRecordsShowTheEmptyStateThenPagedOrders() throws Exception {
        int uid = TestServer.logIn("13900170004");
        ActivityController<MainActivity> main = openMineTab();
        click(mine(main.get()), "会员订购记录");
        ActivityController<MemberSubscriptionRecordActivity> orders = next(main.get(), MemberSubscriptionRecordActivity.class);
        assertTrue(TestServer.visibleTexts(root(orders.get())).contains("暂无订购记录"));
        orders.pause().stop().destroy();

        ServerState st = TestServer.get().state();
        synchronized (st) {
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
        click(mine(main.get()), "会员订购记录");
        orders = next(main.get(), MemberSubscriptionRecordActivity.class);
        assertEquals(10, rows(root(orders.get())));
        assertTrue(TestServer.visibleTexts(root(orders.get())).contains("季度会员"));
        pullUp(orders.get().findViewById(R.id.refreshLayout));
        assertEquals(11, rows(root(orders.get())));
        assertFalse(TestServer.visibleTexts(root(orders.get())).contains("暂无订购记录"));
        orders.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void collectionOpensDetailAndFollowsUnAndReFavouriting() throws Exception {
        int uid = TestServer.logIn("13900170005");
        ServerState.User user = TestServer.get().state().userById(uid);
        synchronized (TestServer.get().state()) {
            user.favourites.add(102);
            user.favourites.add(101);
        }
        ActivityController<MainActivity> main = openMineTab();
        click(mine(main.get()), "我的收藏");
        ActivityController<MyCollectionActivity> collection = next(main.get(), MyCollectionActivity.class);
        RecyclerView list = collection.get().findViewById(R.id.rv_list);
        assertEquals(2, rows(root(collection.get())));
        assertTrue(TestServer.visibleTexts(list.getChildAt(0)).contains("小鸭摇摆"));

        list.getChildAt(0).performClick();
        ActivityController<ActionDetailActivity> detail = next(collection.get(), ActionDetailActivity.class);
        detail.get().findViewById(R.id.lay_collect).performClick();
        TestServer.idleFor(800);
        assertFalse(user.favourites.contains(101));
        assertEquals(1, rows(root(collection.get())));
        detail.get().findViewById(R.id.lay_collect).performClick();
        TestServer.idleFor(800);
        assertTrue(user.favourites.contains(101));
        assertEquals(2, rows(root(collection.get())));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.visibleTexts(list.getChildAt(0)).contains("小鸭摇摆"));
        detail.pause().stop().destroy();
        collection.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void lollipopRecordShowsTotalsFiltersByTypeAndPages() throws Exception {
        int uid = TestServer.logIn("13900170006");
        for (int i = 0; i < 10; i++) candy(uid, 1, 1, false);
        candy(uid, 2, 5, false);
        candy(uid, 1, 4, true);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LollipopRecordActivity1.start(from);
        ActivityController<LollipopRecordActivity1> record = next(from, LollipopRecordActivity1.class);
        LollipopRecordActivity1 screen = record.get();
        assertEquals("15", ((TextView) screen.findViewById(R.id.tv_cumulative)).getText().toString());
        assertEquals("11", ((TextView) screen.findViewById(R.id.tv_consumable)).getText().toString());
        View earned = fragmentView(screen, LoliipopRecordFragment.class);
        assertEquals(10, rows(earned));
        pullUp(earned.findViewById(R.id.refreshLayout));
        assertEquals(11, rows(earned));

        // the type filter: homework only, then invite rewards (none)
        screen.findViewById(R.id.rl_payment_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "作业练习");
        TestServer.idleFor(800);
        assertFalse(dialog.isShowing());
        assertEquals("作业练习", ((TextView) screen.findViewById(R.id.tv_payment_details1)).getText().toString());
        assertEquals(1, rows(earned));
        screen.findViewById(R.id.rl_payment_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邀请奖励");
        TestServer.idleFor(800);
        assertTrue(TestServer.visibleTexts(earned).contains("暂时没有邀请奖励记录"));

        // the used tab
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tab_lollipop_tab_layout)).getTabAt(1).view.performClick();
        TestServer.idleFor(1000);
        assertEquals("全部类型", ((TextView) screen.findViewById(R.id.tv_payment_details1)).getText().toString());
        View used = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoliipopRecordFragment && f.getView() != earned) used = f.getView();
        }
        assertEquals(1, rows(used));
        assertTrue(TestServer.visibleTexts(used).contains("线上兑换"));

        // the rules page
        click(root(screen), "规则");
        Intent rules = shadowOf(screen).getNextStartedActivity();
        assertTrue(rules.getStringExtra("url").startsWith(UrlUtils.getLollipopUrl().split("\\?")[0]));
        record.pause().stop().destroy();
    }
}
