package com.nordavia.ai;

import android.content.Intent;
import android.os.Bundle;

import com.nordavia.ai.lib_pay.PayManager;
import com.nordavia.ai.wxapi.WXPayEntryActivity;
import com.nordavia.server.ServerState;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat as the tests alone make it (without it a payment stays unpaid: the real SDK finds no WeChat app).
 * install() puts it into PayManager for the current Application; answer() replies to the last payment the
 * app sent, the way WeChat does: on success its server marks the order paid on the server stand-in, then
 * the app gets the reply through WXPayEntryActivity.
 */
public final class TestWechat {

    /** The payment requests the app has sent to WeChat since install(). */
    public static final List<PayReq> requests = new ArrayList<>();

    private TestWechat() {
    }

    public static void install() throws Exception {
        requests.clear();
        IWXAPI wechat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWXAppSupportAPI":
                            return Build.PAY_SUPPORTED_SDK_INT;
                        case "sendReq":
                            requests.add((PayReq) args[0]);
                            return true;
                        case "handleIntent":
                            ((IWXAPIEventHandler) args[1]).onResp(new PayResp(((Intent) args[0]).getExtras()));
                            return true;
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        Field wxApi = PayManager.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(PayManager.getInstance(), wechat);
    }

    /** WeChat's reply to the last payment request: errCode 0 paid, -2 cancelled, -1 failed. */
    public static void answer(int errCode) throws Exception {
        PayReq request = requests.get(requests.size() - 1);
        if (errCode == 0) {
            ServerState state = TestServer.get().state();
            synchronized (state) {
                for (ServerState.Order order : state.orders) {
                    order.paid |= order.outTradeNo.equals(request.prepayId);
                }
            }
        }
        PayResp reply = new PayResp();
        reply.errCode = errCode;
        reply.prepayId = request.prepayId;
        reply.extData = request.extData;
        Bundle extras = new Bundle();
        reply.toBundle(extras);
        Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)).setup();
    }
}
