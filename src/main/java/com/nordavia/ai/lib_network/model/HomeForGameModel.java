/*
 * Fetches the home tab list and game info, and registers the device channel, passing each request
 * the token read from SharedPreferences at call time. getTabList and getGameInfo send only the
 * token and forward the result to their own view: data when isSuccess() is true, and the message
 * otherwise or on error. bindDevice reports to no view; it only logs the outcome, and it returns
 * before any request when no token is stored.
 */
package com.nordavia.ai.lib_network.model;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.GameInfoResp;
import com.nordavia.ai.lib_network.bean.HomeTabResp;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.AIGameDataContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HomeForGameModel extends BaseModel {
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    /**
     * Each view is used only by its own request, getTabList and getGameInfo respectively;
     * bindDevice uses neither.
     */
    private AIGameDataContract.ActionTabView actionTabView;
    private AIGameDataContract.ActionGameInfoView actionGameInfoView;

    public HomeForGameModel(AIGameDataContract.ActionTabView actionTabView, AIGameDataContract.ActionGameInfoView actionGameInfoView) {
        this.actionTabView = actionTabView;
        this.actionGameInfoView = actionGameInfoView;
    }

    public void getTabList() {
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        // No body is sent; the stored token, empty when none is saved, is the only argument.
        HTTP_SERVICE.getHomeTabList(token)
                .compose(new CommonTransformerT<ApiResponseData<List<HomeTabResp>>>())
                .subscribe(new CommonSubscriber<ApiResponseData<List<HomeTabResp>>>() {
                    @Override
                    public void onNext(ApiResponseData<List<HomeTabResp>> data) {
                        if (data.isSuccess()) {
                            // The whole list is passed on as returned; no sorting or filtering
                            // happens here.
                            actionTabView.onActionGetTabSuccess(data.getData());
                        } else {
                            actionTabView.onActionGetTabFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionTabView.onActionGetTabFailed(ex.getMessage());
                    }
                });
    }
    public void getGameInfo () {
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");

        HTTP_SERVICE.getGameInfo(token)
                .compose(new CommonTransformerT<ApiResponseData<GameInfoResp>>())
                .subscribe(new CommonSubscriber<ApiResponseData<GameInfoResp>>() {
                    @Override
                    public void onNext(ApiResponseData<GameInfoResp> data) {
                        if (data.isSuccess()) {
                            actionGameInfoView.onActionGetInfoSuccess(data.getData());
                        } else {
                            actionGameInfoView.onActionGetInfoFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGameInfoView.onActionGetInfoFailed(ex.getMessage());
                    }
                });
    }

    public void bindDevice(String channel) {
        // A null or whitespace-only channel is replaced by an empty string and the request
        // continues. A non-blank channel is sent untrimmed, so " a1 " goes out with its spaces.
        if (channel == null || channel.trim().isEmpty()) {
            channel = "";
            LogUtil.log("bindDevice: channel is null or empty, skip request");
        }
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        // Only a missing or blank token stops the call. The method then returns with just a log
        // line and no request.
        if (token == null || token.trim().isEmpty()) {
            LogUtil.log("bindDevice: token is null or empty, skip request");
            return;
        }
        // 构建请求数据 Map
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", channel);

        // Map 转 JSON 字符串
        String requestJson = GsonUtils.getInstance().toJson(hashMap);

        // 日志打印（参数）
        LogUtil.log("bindDevice request params: " + requestJson);
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),
                requestJson);

        HTTP_SERVICE.bindDevice(token, body)
                .compose(new CommonTransformerT<ApiResponseData<String>>())
                .subscribe(new CommonSubscriber<ApiResponseData<String>>() {
                    @Override
                    public void onNext(ApiResponseData<String> data) {
                        // 接口返回成功
                        if (data.isSuccess()) {
                            // Both outcomes are only logged with the server message; the String
                            // payload from getData() is never read.
                            LogUtil.log("bindDevice success: " + data.getMsg());
                        } else {
                            // 接口返回业务失败
                            LogUtil.log("bindDevice failed: " + data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        // An ApiException with code 1 is logged as a success with no message;
                        // every other code is logged as an error with the exception message.
                        if (ex.code == 1) {
                            LogUtil.log("bindDevice success: ");
                        } else {
                            LogUtil.log("bindDevice error: " + ex.getMessage());
                        }
                    }
                });
    }
}
