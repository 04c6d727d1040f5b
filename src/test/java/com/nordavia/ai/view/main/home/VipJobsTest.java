/*
 * Drives the VIP screens under Robolectric against a shared in-process test server. Each test logs
 * in its own user or none, opens a screen either from the main activity or directly, and waits
 * with TestServer.await for content that loads from the server. It then checks view visibility,
 * texts, dialogs, popups and toasts, and the orders the server state holds. Payment goes through
 * TestWechat, whose requests list the buy helper counts and whose answer call delivers a PayResp
 * error code. Other helpers write a paid order straight into server state and read the url extra
 * of the next started web page.
 */
package com.nordavia.ai.view.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.TestWechat;
import com.nordavia.ai.application.MyApplication;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.server.ServerState;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zhpan.bannerview.BannerViewPager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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

/** The VIP page, buying with WeChat Pay (with the VIP move's detail page it unlocks), the agreements, and the feedback / Q&A tabs. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {

    /**
     * Calls TestServer.get() once before all tests of the class; the result is dropped, so the
     * call is made only for its side effect.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Rule built by TestServer.freshStart and applied around every test method of the class.
     */
    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /**
     * A user with a paid order reaches the VIP page from the Mine screen. The member block
     * replaces the shop and pay panels, and each of the eight privilege tiles opens a popup sheet
     * on its own card.
     */
    @Test
    public void memberSeesStatusAndEachPrivilegeOpensItsSwipeableSheet() throws Exception {
        int userId = TestServer.logIn("13900150001");
        // The order goes into server state before the main activity opens, so the page loads for a
        // member; its createdAt is reused below for the expected expiry.
        ServerState.Order order = paidOrder(userId);
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        main.get().findViewById(R.id.tv_mine_vip_become_member).performClick();

        ActivityController<VipActivity> vip = TestServer.openNext(VipActivity.class);
        View page = vip.get().getWindow().getDecorView();
        // Expiry is creation time plus 365 days: 365 × 86,400,000 = 31,536,000,000 ms, formatted
        // in the default time zone.
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.createdAt + 365 * 86_400_000L));
        List<String> member = Arrays.asList("用户0001", "VIP会员", expiry + "到期");
        TestServer.await("the member view " + member, () -> TestServer.visibleTexts(page).containsAll(member));
        assertEquals(View.GONE, page.findViewById(R.id.lay_vip_shop).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lay_vip_pay).getVisibility());

        // tiles, titles and cards are parallel arrays: index i of each belongs to the same
        // privilege, so their orders must stay aligned.
        int[] tiles = {R.id.lay_vip_privileges_practice, R.id.lay_vip_privileges_replay, R.id.lay_vip_privileges_album,
                R.id.lay_vip_privileges_download, R.id.lay_vip_privileges_discount, R.id.lay_vip_privileges_gift,
                R.id.lay_vip_privileges_blind_box, R.id.lay_vip_privileges_priority};
        String[] titles = {"无限练习", "高清回放", "成长相册", "视频下载", "机构折扣", "兑换好礼", "成就盲盒", "优先参与"};
        String[] cards = {"AI舞伴随行 无限练", "回放视频清晰度", "电子成长相册", "回放视频允许下载", "机构报名费打折",
                "棒棒糖兑换礼品", "舞蹈成就盲盒", "优先参与线下活动权"};
        for (int i = 0; i < tiles.length; i++) {
            page.findViewById(tiles[i]).performClick();
            // The idle lets the popup show before getLatestPopupWindow, which returns the most
            // recent popup of the whole application.
            TestServer.idleFor(100);
            PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(sheet.isShowing());
            TextView title = sheet.getContentView().findViewById(R.id.tv_vip_privileges_title);
            assertEquals(titles[i], title.getText().toString());
            assertTrue(TestServer.visibleTexts(sheet.getContentView()).contains(cards[i]));
            // The last index has no titles[i + 1], so the swipe check stops one short of the array
            // end.
            if (i < tiles.length - 1) {
                // a swipe to the next card shows that card's title
                ((BannerViewPager<?>) sheet.getContentView().findViewById(R.id.banner)).nextPage();
                // The banner's page change needs time to run; the same title view is read again,
                // so the sheet updates it in place.
                TestServer.idleFor(500);
                assertEquals(titles[i + 1], title.getText().toString());
            }
            sheet.getContentView().findViewById(R.id.img_close).performClick();
            assertFalse(sheet.isShowing());
            // Closing must bring the window alpha back to exactly 1 (zero tolerance), undoing any
            // dimming made while the sheet was open.
            assertEquals(1f, vip.get().getWindow().getAttributes().alpha, 0f);
        }
        vip.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * A user with no order picks goods in the price bar, accepts the agreement and confirms
     * payment. With no WeChat client, only a toast appears, and the server holds one unpaid order
     * for the goods picked.
     */
    @Test
    public void buyingWithoutWeChatEndsUnpaidWithTheNotInstalledMessage() throws Exception {
        int userId = TestServer.logIn("13900150002");
        MyApplication.getInstance().initData();
        ActivityController<MainActivity> main = TestServer.openMain();
        View root = main.get().getWindow().getDecorView();
        // The menu entry is found by its visible text, so the test waits for that text before
        // clicking it.
        TestServer.await("the menu", () -> TestServer.find(root, "VIP课程") != null);
        TestServer.click(root, "VIP课程");
        // the first goods is preselected in the price bar; picking another one changes it
        TestServer.await("the goods", () -> "开通年度会员".contentEquals(((TextView) root.findViewById(R.id.tv_vip_name)).getText()));
        assertEquals("198/年", ((TextView) root.findViewById(R.id.tv_pay_price)).getText().toString());
        TestServer.click(root, "半年会员");
        assertEquals("开通半年会员", ((TextView) root.findViewById(R.id.tv_vip_name)).getText().toString());
        assertEquals("118/半年", ((TextView) root.findViewById(R.id.tv_pay_price)).getText().toString());

        // agreement not ticked: the agreement dialog comes first, accepting it ticks the box
        root.findViewById(R.id.lay_pay).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.btn_sure).performClick();
        assertTrue(root.findViewById(R.id.check_btn).isSelected());
        // After the agreement dialog is accepted, the latest dialog is the pay confirmation, so
        // getLatestDialog is read again rather than reused.
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_sure).performClick();
        String notInstalled = main.get().getString(R.string.txt_error_activity_wx_no_install);
        TestServer.await("the not-installed message", () -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));
        // The confirm still created an order: goods 2 is the one picked above, and its fee of
        // 11800 is a hundred times the 118 shown in the price bar.
        List<ServerState.Order> orders = TestServer.get().state().ordersOf(userId);
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).goodsId);
        assertEquals(11800, orders.get(0).totalFee, 0);
        assertFalse(orders.get(0).paid);
        // The shop panel stays visible, so the page did not switch to the member view.
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_vip_shop).getVisibility());
        main.pause().stop().destroy();
    }

    /**
     * A VIP move's detail page offers opening VIP. Buying from there, a cancel leaves the VIP page
     * a shop, while a later success turns it into the member view and makes the detail page
     * reload. The server keeps both orders.
     */
    @Test
    public void weChatAnsweringPaidTurnsThePageToMemberAndReloadsTheDetailPage() throws Exception {
        int userId = TestServer.logIn("13900150003");
        ActivityController<ActionDetailActivity> detail = Robolectric.buildActivity(ActionDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class).putExtra("actionId", 104)).setup();
        // a VIP move: the price panel instead of the start panel
        TestServer.await("the move", () -> TestServer.text(detail.get(), R.id.tv_title).length() > 0);
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.ll_vip_open).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.lay_start_panel).getVisibility());
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.lay_vip_price).getVisibility());
        assertEquals("198", TestServer.text(detail.get(), R.id.tv_pay_price));
        detail.get().findViewById(R.id.ll_vip_open).performClick();
        ActivityController<VipActivity> vip = TestServer.openNext(VipActivity.class);
        TestServer.await("the goods", () -> TestServer.text(vip.get(), R.id.tv_pay_price).length() > 0);
        View page = vip.get().getWindow().getDecorView();

        // The fake client is installed before any buy, unlike the not-installed test.
        TestWechat.install();
        // With the box ticked up front, buy goes straight to the pay dialog and never sees the
        // agreement dialog.
        page.findViewById(R.id.check_btn).performClick();
        // first the user cancels in WeChat, then pays
        buy(page);
        TestWechat.answer(PayResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_vip_shop).getVisibility());
        buy(page);
        TestWechat.answer(PayResp.ErrCode.ERR_OK);
        assertEquals(vip.get().getString(R.string.txt_pay_success), ShadowToast.getTextOfLatestToast());
        // Both pages change asynchronously, so one wait covers the VIP page and the detail page
        // together.
        TestServer.await("the member view and the detail reloaded", () -> page.findViewById(R.id.lay_user_buy_info).getVisibility() == View.VISIBLE
                && detail.get().findViewById(R.id.lay_start_panel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.lay_vip_shop).getVisibility());
        assertTrue(TestServer.visibleTexts(page).contains("VIP会员"));
        // PaySuccessedEvent reached the detail page: it reloaded and now offers the practice
        assertEquals(View.GONE, detail.get().findViewById(R.id.ll_vip_open).getVisibility());
        // The test relies on ordersOf listing orders in the order they were made: the cancelled
        // one first, the paid one second.
        List<ServerState.Order> orders = TestServer.get().state().ordersOf(userId);
        assertEquals(2, orders.size());
        assertFalse(orders.get(0).paid);
        assertTrue(orders.get(1).paid);
        vip.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    /**
     * Both agreement links on the page and both links inside the agreement dialog open the web
     * page activity. Following a link from the dialog leaves the dialog showing.
     */
    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        TestServer.logIn("13900150004");
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class).setup();
        TestServer.await("the goods", () -> TestServer.text(vip.get(), R.id.tv_pay_price).length() > 0);
        View page = vip.get().getWindow().getDecorView();
        page.findViewById(R.id.tv_agreement).performClick();
        // Only the URL prefix is checked, so anything appended after it does not fail the test.
        assertTrue(nextWebUrl().startsWith("https://www.app-site.example/member.html"));
        page.findViewById(R.id.tv_auto_renewal).performClick();
        assertTrue(nextWebUrl().startsWith("https://www.app-site.example/renew.html"));

        // The agreement box is not ticked here, so tapping pay brings up the agreement dialog
        // rather than the pay dialog.
        page.findViewById(R.id.lay_pay).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_vip_privacy1).performClick();
        assertTrue(nextWebUrl().startsWith("https://www.app-site.example/member.html"));
        agreement.findViewById(R.id.tv_vip_privacy2).performClick();
        assertTrue(nextWebUrl().startsWith("https://www.app-site.example/renew.html"));
        assertTrue(agreement.isShowing());
        vip.pause().stop().destroy();
    }

    /**
     * With no login, the VIP page opens on the feedback list with no Q&A items and no empty view.
     * Switching tabs swaps the lists, and switching back shows feedback again.
     */
    @Test
    public void feedbackAndQaTabsShowTheirLists() {
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class).setup();
        View page = vip.get().getWindow().getDecorView();
        List<String> feedback = Arrays.asList("朵朵妈妈", "杭州", "孩子每天跟着AI舞伴练十分钟，动作越来越标准了。");
        TestServer.await("the feedback list", () -> TestServer.visibleTexts(page).containsAll(feedback));
        List<String> texts = TestServer.visibleTexts(page);
        assertFalse(texts.contains("会员到期后练习记录还在吗？"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_empty).getVisibility());

        page.findViewById(R.id.tv_qa).performClick();
        List<String> qa = Arrays.asList("会员到期后练习记录还在吗？", "练习记录和回放会一直保留，续费后可继续高清复看。");
        TestServer.await("the Q&A list", () -> TestServer.visibleTexts(page).containsAll(qa));
        assertFalse(TestServer.visibleTexts(page).contains("朵朵妈妈"));

        page.findViewById(R.id.tv_feedback).performClick();
        // Another entry of the feedback list is awaited, so the return is confirmed by fresh
        // content and not by the first item.
        TestServer.await("the feedback list again", () -> TestServer.visibleTexts(page).contains("小宇爸爸"));
        vip.pause().stop().destroy();
    }

    /** Confirms the pay dialog: the order goes to WeChat. */
    private static void buy(View page) {
        // The count is taken before sending, so the wait looks for exactly one more request
        // however many earlier calls in the test made.
        int sent = TestWechat.requests.size();
        page.findViewById(R.id.lay_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        TestServer.await("the order sent to WeChat", () -> TestWechat.requests.size() == sent + 1);
    }

    /**
     * Builds a paid order for goods 1 with fee 19800 and appends it while holding the state's
     * monitor, so it cannot interleave with other code synchronized on the same object. The id is
     * size + 1: with two orders it gets 3, and outTradeNo gets the same number.
     */
    private static ServerState.Order paidOrder(int userId) throws Exception {
        ServerState state = TestServer.get().state();
        synchronized (state) {
            ServerState.Order order = new ServerState.Order();
            order.id = state.orders.size() + 1;
            order.userId = userId;
            order.goodsId = 1;
            order.totalFee = 19800;
            order.createdAt = System.currentTimeMillis();
            order.outTradeNo = "wxtest" + order.id;
            order.paid = true;
            state.orders.add(order);
            return order;
        }
    }

    /**
     * Consumes the next started WebViewActivity intent and returns its url extra.
     */
    private static String nextWebUrl() {
        return TestServer.nextStarted(WebViewActivity.class).getStringExtra("url");
    }
}
