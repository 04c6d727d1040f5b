/*
 * Tests PayManager's two payment paths. For Alipay, startPayment must return before any result,
 * which later arrives through the callback; then the private handleAlipayResult, reached by
 * reflection, is fed a table of resultStatus values and each mapped result checked after the main
 * looper runs. For WeChat, TestWechat captures the pay request, and the main looper's virtual
 * clock is advanced to show the timeout fires at 120 seconds exactly once, with a later answer
 * ignored.
 */
package com.nordavia.ai.lib_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nordavia.ai.TestServer;
import com.nordavia.ai.TestWechat;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alipay (a public call nothing in the app makes) and the WeChat payment's timeout. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Test
    public void alipayRunsOffTheMainThreadAndMapsItsResultCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager.PaymentParams params = new PayManager.PaymentParams();
        // A fixed order string; the real SDK turns it down, so only the failure path is reached.
        params.alipayOrderInfo = "app_id=2021000000000000&method=alipay.trade.app.pay&sign=test";
        List<Object> results = new ArrayList<>();
        PayManager.getInstance().startPayment(activity, PayManager.PayType.ALIPAY, params, (result, message) -> {
            results.add(result);
            results.add(message);
        });
        // payV2 blocks until Alipay answers, on its own thread; the main looper runs on meanwhile
        assertTrue(results.isEmpty());
        TestServer.await("Alipay's answer", () -> !results.isEmpty());
        // the real SDK turns the order down here (no Alipay app, no Alipay server)
        assertEquals(PayManager.PayResult.FAILED, results.get(0));

        // Calling the mapping directly tests every result code without depending on the SDK.
        Method handle = PayManager.class.getDeclaredMethod("handleAlipayResult", Map.class, PayManager.PayCallback.class);
        handle.setAccessible(true);
        // Each row is a resultStatus and the expected result name: an empty status gives UNKNOWN,
        // a null map gives FAILED, and the unlisted 7001 gives FAILED with the code in the
        // message.
        Object[][] cases = {{"9000", "SUCCESS"}, {"8000", "UNKNOWN"}, {"4000", "FAILED"}, {"5000", "FAILED"},
                {"6001", "CANCELED"}, {"6002", "NETWORK_ERROR"}, {"6004", "UNKNOWN"}, {"7001", "FAILED"},
                {"", "UNKNOWN"}, {null, "FAILED"}};
        for (Object[] c : cases) {
            results.clear();
            // The null row passes a null map, not a map holding a null status.
            Map<String, String> answer = c[0] == null ? null : Collections.singletonMap("resultStatus", (String) c[0]);
            handle.invoke(PayManager.getInstance(), answer, (PayManager.PayCallback) (result, message) -> {
                results.add(result.name());
                results.add(message);
            });
            // Idling lets a callback posted to the main looper run before the result is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The assertion message is the status, so a failing row names itself.
            assertEquals(String.valueOf(c[0]), c[1], results.get(0));
            if ("7001".equals(c[0])) {
                assertEquals("Alipay error code: 7001", results.get(1));
            }
        }
    }

    @Test
    public void weChatSilenceTimesOutOnceAndALateAnswerIsDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager.PaymentParams params = new PayManager.PaymentParams();
        params.appId = "wx_stub_app";
        params.partnerId = "1900000001";
        params.prepayId = "wx_test_prepay";
        params.nonceStr = "nonce";
        params.timeStamp = "1700000000";
        params.sign = "sign";
        List<String> results = new ArrayList<>();
        // Installed before startPayment so the outgoing pay request is captured.
        TestWechat.install();
        PayManager.getInstance().startPayment(activity, PayManager.PayType.WECHAT, params, (result, message) -> {
            results.add(result.name());
            results.add(message);
        });
        assertEquals("wx_test_prepay", TestWechat.requests.get(0).prepayId);
        assertEquals("Sign=WXPay", TestWechat.requests.get(0).packageValue);
        // After 119 seconds of looper time there is still no result; one more second reaches the
        // 120-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("TIMEOUT", "支付超时"), results);

        // A success answer after the timeout leaves the results unchanged, so the callback runs at
        // most once.
        TestWechat.answer(PayResp.ErrCode.ERR_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("TIMEOUT", "支付超时"), results);
    }
}
