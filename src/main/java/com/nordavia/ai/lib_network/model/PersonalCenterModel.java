/*
 * Sends paged list requests for practice, candy, orders and favourites, plus a feedback
 * submission, through the inherited HTTP_SERVICE, reading the stored token at each call. Every
 * list request fixes pageSize at 10, takes the page number from the caller, and forwards either
 * the response data or an error message to a view callback. Which callbacks exist depends on the
 * constructor. The four-view constructor serves getPracticeList, getCandyList, getMyOrderList and
 * getMyFavouriteList, and the single-view constructor serves getCandyData and UsedCandyData.
 * sendFeedBack takes its own callback per call, so it works with either.
 */
package com.nordavia.ai.lib_network.model;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppGetCandyBean;
import com.nordavia.ai.lib_network.bean.AppGetCandyList;
import com.nordavia.ai.lib_network.bean.AppGetMyFavouriteList;
import com.nordavia.ai.lib_network.bean.AppGetMyOrderList;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;
import com.nordavia.ai.lib_network.bean.FeedBackBean;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.PersonalCenterDataContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PersonalCenterModel extends BaseModel {
    /**
     * Parsed on every request; OkHttp takes the charset from it when encoding the String bodies.
     */
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    /**
     * Set only by the four-argument constructor, together with the three fields after it. Each is
     * called without a null check, so a model built with the single-argument constructor should
     * not be asked for these four lists.
     */
    private PersonalCenterDataContract.ActionGetPracticeListView actionGetPracticeListView;
    private PersonalCenterDataContract.ActionGetCandyListView actionGetCandyListView;
    private PersonalCenterDataContract.ActionGetMyOrderListView actionGetMyOrderListView;
    private PersonalCenterDataContract.ActionGetMyFavouriteListView actionGetMyFavouriteListView;
    /**
     * Set only by the single-argument constructor and shared by getCandyData and UsedCandyData.
     * Both report through the same two callbacks, and a callback does not say which request
     * produced it.
     */
    private PersonalCenterDataContract.GetCandyListView getCandyListView;


    public PersonalCenterModel(PersonalCenterDataContract.ActionGetPracticeListView actionGetPracticeListView,
                               PersonalCenterDataContract.ActionGetCandyListView actionGetCandyListView,
                               PersonalCenterDataContract.ActionGetMyOrderListView actionGetMyOrderListView,
                               PersonalCenterDataContract.ActionGetMyFavouriteListView actionGetMyFavouriteListView) {
        this.actionGetPracticeListView = actionGetPracticeListView;
        this.actionGetCandyListView = actionGetCandyListView;
        this.actionGetMyOrderListView = actionGetMyOrderListView;
        this.actionGetMyFavouriteListView = actionGetMyFavouriteListView;
    }

    public PersonalCenterModel(PersonalCenterDataContract.GetCandyListView getCandyListView) {
        this.getCandyListView = getCandyListView;
    }

    /**
     * 获取练习列表
     */
    public void getPracticeList(int type,int pageNo){
        // Integer values only: type and pageNo come from the caller, and pageSize is fixed at 10.
        // For example, type 1 and pageNo 3 give a body with type 1, pageNo 3 and pageSize 10. A
        // different page size means editing this constant in each list method.
        Map<String,Integer> map = new HashMap<>();
        map.put("type",type);
        map.put("pageNo",pageNo);
        map.put("pageSize",10);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        // Read after the body is built, at call time; the empty default is sent when no token is
        // stored.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        HTTP_SERVICE.getPracticeList(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppGetPracticeList>>() {
            @Override
            public void onNext(ApiResponseData<AppGetPracticeList> appGetPracticeListApiResponseData) {
                // A non-success passes only the server message; there is no account-deleted check
                // here, unlike the login calls.
                if(appGetPracticeListApiResponseData.isSuccess()){
                    actionGetPracticeListView.onActionGetPracticeListSuccess(appGetPracticeListApiResponseData.getData());
                }else {
                    actionGetPracticeListView.onActionGetPracticeListFailed(appGetPracticeListApiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                // After CommonSubscriber's base handling, transport and conversion errors reach
                // the same failure callback as a non-success response.
                super.onError(e);
                actionGetPracticeListView.onActionGetPracticeListFailed(e.getMessage());
            }
        });
    }

    /**
     * 获取糖果列表
     */
    public void getCandyList(int type,int pageNo){
        // Same body shape as getPracticeList; only the endpoint and response type differ, and
        // results go to actionGetCandyListView.
        Map<String,Integer> map = new HashMap<>();
        map.put("type",type);
        map.put("pageNo",pageNo);
        map.put("pageSize",10);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        HTTP_SERVICE.getCandyList(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppGetCandyList>>() {
            @Override
            public void onNext(ApiResponseData<AppGetCandyList> appGetCandyListApiResponseData) {
                if(appGetCandyListApiResponseData.isSuccess()){
                    actionGetCandyListView.onActionGetCandyListSuccess(appGetCandyListApiResponseData.getData());
                }else {
                    actionGetCandyListView.onActionGetCandyListFailed(appGetCandyListApiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionGetCandyListView.onActionGetCandyListFailed(e.getMessage());
            }
        });
    }

    /**
     * 获取糖果数据
     */
    public void getCandyData(int type,int pageNo){
        // Same body as getCandyList, but routed to the single-view callback, which receives
        // AppGetCandyBean rather than AppGetCandyList.
        Map<String,Integer> map = new HashMap<>();
        map.put("type",type);
        map.put("pageNo",pageNo);
        map.put("pageSize",10);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),GsonUtils.getInstance().toJson(map));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        HTTP_SERVICE.getCandyData(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppGetCandyBean>>() {
            @Override
            public void onNext(ApiResponseData<AppGetCandyBean> appGetPracticeListApiResponseData) {
                if (appGetPracticeListApiResponseData.isSuccess()){
                    getCandyListView.onGetCandyListSuccess(appGetPracticeListApiResponseData.getData());
                }else {
                    getCandyListView.onGetCandyListFailed(appGetPracticeListApiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                getCandyListView.onGetCandyListFailed(e.getMessage());
            }
        });
    }

    /**
     * 获取已使用糖果数据
     */
    public void UsedCandyData(int type,int pageNo){
        // Identical body to getCandyData, sent to usedCandyData instead. The response type and
        // both callbacks are shared with getCandyData.
        Map<String,Integer> map = new HashMap<>();
        map.put("type",type);
        map.put("pageNo",pageNo);
        map.put("pageSize",10);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),GsonUtils.getInstance().toJson(map));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        HTTP_SERVICE.usedCandyData(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppGetCandyBean>>() {
            @Override
            public void onNext(ApiResponseData<AppGetCandyBean> appGetPracticeListApiResponseData) {
                if (appGetPracticeListApiResponseData.isSuccess()){
                    getCandyListView.onGetCandyListSuccess(appGetPracticeListApiResponseData.getData());
                }else {
                    getCandyListView.onGetCandyListFailed(appGetPracticeListApiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                getCandyListView.onGetCandyListFailed(e.getMessage());
            }
        });
    }

    /**
     * 获取我的订单列表
     */
    public void getMyOrderList(int pageNo){
        // No type field for orders; the body carries only pageNo and pageSize 10.
        Map<String,Integer> map = new HashMap<>();
        map.put("pageNo",pageNo);
        map.put("pageSize",10);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        HTTP_SERVICE.getMyOrderList(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppGetMyOrderList>>() {
            @Override
            public void onNext(ApiResponseData<AppGetMyOrderList> appGetMyOrderListApiResponseData) {
                if(appGetMyOrderListApiResponseData.isSuccess()){
                    actionGetMyOrderListView.onActionGetMyOrderListSuccess(appGetMyOrderListApiResponseData.getData());
                }else {
                    actionGetMyOrderListView.onActionGetMyOrderListFailed(appGetMyOrderListApiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionGetMyOrderListView.onActionGetMyOrderListFailed(e.getMessage());
            }
        });
    }

    /**
     * 获取我的收藏列表
     */
    public void getMyFavouriteList(int pageNo){
        // Same paging body as getMyOrderList, reported to the favourites view.
        Map<String,Integer> map = new HashMap<>();
        map.put("pageNo",pageNo);
        map.put("pageSize",10);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        HTTP_SERVICE.getMyFavouriteList(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppGetMyFavouriteList>>() {
            @Override
            public void onNext(ApiResponseData<AppGetMyFavouriteList> appGetMyFavouriteListApiResponseData) {
                if(appGetMyFavouriteListApiResponseData.isSuccess()){
                    actionGetMyFavouriteListView.onActionGetMyFavouriteListSuccess(appGetMyFavouriteListApiResponseData.getData());
                }else {
                    actionGetMyFavouriteListView.onActionGetMyFavouriteListFailed(appGetMyFavouriteListApiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionGetMyFavouriteListView.onActionGetMyFavouriteListFailed(e.getMessage());
            }
        });
    }

    /**
     * 问题反馈
     * @param type  反馈类型
     * @param content  问题描述
     * @param contact  联系方式
     * @param screenshots  截图路径
     */
    public void sendFeedBack(int type,String content,String contact, List<String> screenshots, BaseModel.onCallBack<ApiResponseData<FeedBackBean>> callBack){
        // Object values let the int type, the two strings and the screenshot list sit in one map
        // that is serialized as a single JSON body.
        Map<String,Object> map = new HashMap<>();
        map.put("type",type);
        map.put("content",content);
        map.put("contact",contact);
        map.put("screenshots",screenshots);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        // The stored token goes with the request as in the list calls, but results go to the
        // callBack argument instead of a stored view field.
        HTTP_SERVICE.sendFeedBack(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<FeedBackBean>>() {
            @Override
            public void onNext(ApiResponseData<FeedBackBean> appGetPracticeListApiResponseData) {
                // onSuccess and onFail both receive the whole response wrapper, so the caller
                // reads the data or the message itself. onError receives the ApiException after
                // the base handling.
                if(appGetPracticeListApiResponseData.isSuccess()){
                    callBack.onSuccess(appGetPracticeListApiResponseData);
                }else {
                    callBack.onFail(appGetPracticeListApiResponseData);
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                callBack.onError(e);
            }
        });
    }

}
