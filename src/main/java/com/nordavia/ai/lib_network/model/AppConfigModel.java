/*
 * Wraps three configuration requests and a device-token report. Each public method serializes a
 * HashMap with GsonUtils into a JSON RequestBody, posts it through the inherited HTTP_SERVICE,
 * applies CommonTransformerT and subscribes a CommonSubscriber. That subscriber hands the payload
 * to the view's success callback when isSuccess() is true. Otherwise it hands the server message,
 * or the ApiException message from onError, to the matching failure callback. The three view
 * fields set in the constructor are the only state; nothing is cached between calls, so every call
 * issues a fresh request.
 */
package com.nordavia.ai.lib_network.model;

import android.os.Build;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_network.NetWorkHelper;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppClientColdSettings;
import com.nordavia.ai.lib_network.bean.AppConfigInfo;
import com.nordavia.ai.lib_network.bean.AppGetUpdateInfo;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.AppConfigContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;
import com.nordavia.ai.lib_network.utils.HeaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AppConfigModel extends BaseModel {

    /**
     * Media type used for every body built here; its charset parameter makes OkHttp encode the
     * JSON string as UTF-8.
     */
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    /**
     * One callback target per request kind. Each method dereferences only its own view, so a view
     * may be null only if its requests are never made; otherwise the response handler throws a
     * NullPointerException.
     */
    private AppConfigContract.ActionDetectionConfigView actionDetectionConfigView;
    private AppConfigContract.ActionGetAppInitConfigView actionGetAppInitConfigView;
    private AppConfigContract.ActionGetAppUpdateView actionGetAppUpdateView;

    public AppConfigModel(AppConfigContract.ActionDetectionConfigView actionDetectionConfigView,
                          AppConfigContract.ActionGetAppInitConfigView actionGetAppInitConfigView,
                          AppConfigContract.ActionGetAppUpdateView actionGetAppUpdateView) {
        this.actionDetectionConfigView = actionDetectionConfigView;
        this.actionGetAppInitConfigView = actionGetAppInitConfigView;
        this.actionGetAppUpdateView = actionGetAppUpdateView;
    }

    /**
     * 获取检测配置
     */
    public void getDetectionConfig() {
        // An empty map serializes to {}, so the detection-config request carries no parameters.
        Map<String, Object> hashMap = new HashMap<>();
        RequestBody body = RequestBody.create(
                MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(hashMap));
        HTTP_SERVICE.getDetectionConfig(body)
                .compose(new CommonTransformerT<ApiResponseData<AppClientColdSettings>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppClientColdSettings>>() {
                    @Override
                    public void onNext(ApiResponseData<AppClientColdSettings> data) {
                        // A delivered response can still be a business failure: isSuccess()
                        // decides between handing getData() to the view and reporting getMsg().
                        if (data.isSuccess()) {
                            actionDetectionConfigView.onActionDetectionConfigSuccess(data.getData());
                        } else {
                            actionDetectionConfigView.onActionDetectionConfigFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // super.onError runs the base subscriber's own handling first; the view
                        // then receives the exception message as its failure reason.
                        super.onError(ex);
                        actionDetectionConfigView.onActionDetectionConfigFailed(ex.getMessage());
                    }
                });
    }

    // 华为
    public static final int MARKET_TYPE_HUAWEI =1;
    // 小米
    public static final int MARKET_TYPE_XIAOMI =2;
    // oppo
    public static final int MARKET_TYPE_OPPO =3;
    // vivo
    public static final int MARKET_TYPE_VIVO =4;
    // 腾讯
    public static final int MARKET_TYPE_TENCENT =5;
    // 默认
    public static final int MARKET_TYPE_DEFAULT =0;
    // 百度
    public static final int MARKET_TYPE_BAIDU =7;
    /**
     * Sends the client environment as the request body: a fixed os_type of android, the market
     * type from NetWorkHelper, the Android release string (for example "13"), and the app version
     * and device model from HeaderUtils.
     */
    public void getAppInitConfig() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("os_type", "android");
        hashMap.put("market_type",NetWorkHelper.getMarketType());
        hashMap.put("os_version", Build.VERSION.RELEASE);
        hashMap.put("app_version", HeaderUtils.getAppVersion());
        hashMap.put("device_type", HeaderUtils.getModel());
        // Gson writes the keys in HashMap iteration order, not in insertion order.
        RequestBody body = RequestBody.create(
                MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(hashMap));
        HTTP_SERVICE.getAppInitConfig(body)
                .compose(new CommonTransformerT<ApiResponseData<AppConfigInfo>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppConfigInfo>>() {
                    @Override
                    public void onNext(ApiResponseData<AppConfigInfo> data) {
                        if (data.isSuccess()) {
                            actionGetAppInitConfigView.onActionGetAppInitConfigSuccess(data.getData());
                        } else {
                            actionGetAppInitConfigView.onActionGetAppInitConfigFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetAppInitConfigView.onActionGetAppInitConfigFailed(ex.getMessage());
                    }
                });
    }

    /**
     * Asks for update information for the current market type only. The response is a list of
     * AppGetUpdateInfo handed to the view as returned; no entry is selected here.
     */
    public void getAppUpdateVersion() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("market_type", NetWorkHelper.getMarketType());
        RequestBody body = RequestBody.create(
                MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(hashMap));
        HTTP_SERVICE.getAppVersion(body)
                .compose(new CommonTransformerT<ApiResponseData<List<AppGetUpdateInfo>>>())
                .subscribe(new CommonSubscriber<ApiResponseData<List<AppGetUpdateInfo>>>() {
                    @Override
                    public void onNext(ApiResponseData<List<AppGetUpdateInfo>> data) {
                        if (data.isSuccess()) {
                            actionGetAppUpdateView.onActionGetAppUpdateSuccess(data.getData());
                        } else {
                            actionGetAppUpdateView.onActionGetAppUpdateFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetAppUpdateView.onActionGetAppUpdateFailed(ex.getMessage());
                    }
                });
    }

    /**
     * Posts three integer fields, each 0, giving JSON like
     * {"device-name":0,"device-token":0,"os-type":0} in some key order. It goes to the same
     * getAppVersion call as getAppUpdateVersion, and its result reaches the update view through
     * the same success and failure callbacks.
     */
    public void reportDeviceToken() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("device-name", 0);
        hashMap.put("device-token", 0);
        hashMap.put("os-type", 0);
        RequestBody body = RequestBody.create(
                MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(hashMap));
        HTTP_SERVICE.getAppVersion(body)
                .compose(new CommonTransformerT<ApiResponseData<List<AppGetUpdateInfo>>>())
                .subscribe(new CommonSubscriber<ApiResponseData<List<AppGetUpdateInfo>>>() {
                    @Override
                    public void onNext(ApiResponseData<List<AppGetUpdateInfo>> data) {
                        if (data.isSuccess()) {
                            actionGetAppUpdateView.onActionGetAppUpdateSuccess(data.getData());
                        } else {
                            actionGetAppUpdateView.onActionGetAppUpdateFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetAppUpdateView.onActionGetAppUpdateFailed(ex.getMessage());
                    }
                });
    }
}
