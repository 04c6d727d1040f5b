/*
 * Wraps three VIP endpoints: the goods list, the feedback list filtered by type, and order
 * creation. Each method builds a JSON body from a map, sends it with the token from shared
 * preferences, and reports to the matching view passed to the constructor. Success data goes to
 * the success callback, while the server's message or the onError exception message goes to the
 * failure callback. The only state kept is the three views, so the methods can be called in any
 * order.
 */
package com.nordavia.ai.lib_network.model;

import android.text.TextUtils;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppCreateOrder;
import com.nordavia.ai.lib_network.bean.AppGetVipFeedBack;
import com.nordavia.ai.lib_network.bean.AppGetVipGoodsList;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.VipDataContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Callbacks use the view fields without null checks, so each view must be set for the method that
 * reports to it.
 */
public class VipModel extends BaseModel {

    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";
    private VipDataContract.ActionGetMyGoodsListView actionGetMyGoodsListView;
    private VipDataContract.ActionGetFeedBackListView actionGetFeedBackListView;
    private VipDataContract.ActionCreateOrderView actionCreateOrderView;

    public VipModel(VipDataContract.ActionGetMyGoodsListView actionGetMyGoodsListView,
                    VipDataContract.ActionGetFeedBackListView actionGetFeedBackListView,
                    VipDataContract.ActionCreateOrderView actionCreateOrderView) {
        this.actionGetMyGoodsListView = actionGetMyGoodsListView;
        this.actionGetFeedBackListView = actionGetFeedBackListView;
        this.actionCreateOrderView = actionCreateOrderView;
    }

    /**
     * 获取vip商品
     */
    public void getVipGoodsList() {
        Map<String, Object> map = new HashMap<>();
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        // The token is read on each call; an empty string is sent when none is stored.
        HTTP_SERVICE.getVipGoodsList(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<AppGetVipGoodsList>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppGetVipGoodsList>>() {
                    @Override
                    public void onNext(ApiResponseData<AppGetVipGoodsList> result) {
                        // Only a response flagged as successful passes its data on; otherwise the
                        // server's message goes to the failure callback.
                        if (result.isSuccess()) {
                            actionGetMyGoodsListView.onActionGetMyGoodsListSuccess(result.getData());
                        } else {
                            actionGetMyGoodsListView.onActionGetMyGoodsListFailed(result.getMsg());
                        }
                    }
                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        actionGetMyGoodsListView.onActionGetMyGoodsListFailed(e.getMessage());


                    }
                });
    }



    /**
     * 获取反馈（按 type）
     */
    public void getVipFeedBack(int type) {
        Map<String, Object> map = new HashMap<>();
        // The type value is the only body parameter and is also captured by the callback below.
        map.put("type", type);
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.getVipFeedBack(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<List<AppGetVipFeedBack>>>())
                .subscribe(new CommonSubscriber<ApiResponseData<List<AppGetVipFeedBack>>>() {
                    @Override
                    public void onNext(ApiResponseData<List<AppGetVipFeedBack>> result) {
                        if (result.isSuccess()) {
                            // Echoes the requested type back with the list so a view that issues
                            // several type requests can tell which reply is which.
                            actionGetFeedBackListView.onActionGetFeedBackListSuccess(type,result.getData());
                        } else {
                            actionGetFeedBackListView.onActionGetFeedBackListFailed(result.getMsg());
                        }
                    }
                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        actionGetFeedBackListView.onActionGetFeedBackListFailed(e.getMessage());


                    }
                });
    }


    /**
     * 创建订单
     *
     * @param totalFee
     * @param goodsId
     */
    public void createAppOrder(double totalFee, int goodsId, String description) {
        Map<String, Object> map = new HashMap<>();
        // The fee is multiplied by 100 and stays a double, so createAppOrder(12.5, ...) sends
        // total_fee 1250.0.
        map.put("total_fee", totalFee * 100);
        map.put("goods_id", goodsId);
        // TextUtils.isEmpty is true for both null and "", so in either case the body key is left
        // out of the request entirely.
        if (!TextUtils.isEmpty(description)) {
            map.put("body", description);
        }
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.createAppOrder(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<AppCreateOrder>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppCreateOrder>>() {
                    @Override
                    public void onNext(ApiResponseData<AppCreateOrder> result) {
                        if (result.isSuccess()) {
                            // The created order data goes to the view only on success; both
                            // failure paths pass a message string instead.
                            actionCreateOrderView.onActionCreateOrderSuccess(result.getData());
                        } else {
                            actionCreateOrderView.onActionCreateOrderFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        actionCreateOrderView.onActionCreateOrderFailed(e.getMessage());
                    }
                });
    }


}
