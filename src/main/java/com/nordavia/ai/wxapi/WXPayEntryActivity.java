/*
 * Receives WeChat's result intent. It reuses PayManager's IWXAPI, or creates one with the app id
 * when that is null, and lets the SDK dispatch the intent to onReq or onResp. Only pay responses
 * reach WechatPayCallbackHolder, with their error code and text. Every response finishes the
 * screen, and an intent the SDK does not handle finishes it at once.
 */
package com.nordavia.ai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordavia.ai.lib_config.ConstantValue;
import com.nordavia.ai.lib_pay.PayManager;
import com.nordavia.ai.lib_pay.WechatPayCallbackHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页（微信固定调起 包名.wxapi.WXPayEntryActivity），把结果交给 WechatPayCallbackHolder。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = PayManager.getInstance().getWxApi();
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, ConstantValue.WX_APPID);
        }
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the running instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayCallbackHolder.handleResult(resp.errCode, resp.errStr);
        }
        finish();
    }
}
