/*
 * Sends the home-screen network requests and hands each result to one of eight view callbacks
 * given at construction. Each public method fills a map of request fields, turns it into a JSON
 * body and passes it to a private overload, which calls the matching HTTP_SERVICE endpoint with
 * the token read from shared preferences. Each response goes through CommonTransformerT into a
 * CommonSubscriber. Its onNext checks isSuccess and sends either the data or the server message to
 * one view, and its onError sends the exception message to that same view's failed method. The
 * views are the only state, and getNewRecommendMoves, getMoreRecommendList and searchRecommendList
 * all report through the same new-recommend view.
 */
package com.nordavia.ai.lib_network.model;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppAdvanceRecommendMove;
import com.nordavia.ai.lib_network.bean.AppHomeBanner;
import com.nordavia.ai.lib_network.bean.AppHomeTopBarInfo;
import com.nordavia.ai.lib_network.bean.AppHotMove;
import com.nordavia.ai.lib_network.bean.AppMyFrequentMove;
import com.nordavia.ai.lib_network.bean.AppNewRecommendMove;
import com.nordavia.ai.lib_network.bean.AppRecommendCategory;
import com.nordavia.ai.lib_network.bean.AppRecommendMove;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.HomeDataContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Keeps no per-request state, so calling a method again just issues another request whose answer
 * goes to the same view.
 */
public class HomeModel extends BaseModel {

    /**
     * Content type for every JSON body built here; the home banner branch of getHomeBanner is the
     * one request sent without a body.
     */
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";
    /**
     * Each view field is called only from the success and failure paths of its own request, except
     * the new-recommend and banner views, which are each reached from more than one path.
     */
    private HomeDataContract.ActionGetHotMovesView actionGetHotMovesView;
    private HomeDataContract.ActionGetMyFrequentMovesView actionGetMyFrequentMovesView;
    private HomeDataContract.ActionGetRecommendMovesEndView actionGetRecommendMovesEndView;
    private HomeDataContract.ActionGetHomeBannerView actionGetHomeBannerView;
    private HomeDataContract.ActionGetHomeTopBarInfoView actionGetHomeTopBarInfoView;
    private HomeDataContract.ActionGetNewRecommendMovesEndView actionGetNewRecommendMovesEndView;
    private HomeDataContract.ActionGetAdvancedRecommendMovesView actionGetAdvancedRecommendMovesView;
    private HomeDataContract.ActionGetRecommendCategoryView actionGetRecommendCategoryView;

    /**
     * Stores the eight callbacks without checks, so a view whose request is later made must not be
     * null, because its methods are called directly when the response or error arrives. The
     * parameter order differs from the field order: the new-recommend view comes fourth, before
     * the banner and top-bar views.
     */
    public HomeModel(HomeDataContract.ActionGetHotMovesView actionGetHotMovesView
            , HomeDataContract.ActionGetMyFrequentMovesView actionGetMyFrequentMovesView
            , HomeDataContract.ActionGetRecommendMovesEndView actionGetRecommendMovesEndView
            , HomeDataContract.ActionGetNewRecommendMovesEndView actionGetNewRecommendMovesEndView
            , HomeDataContract.ActionGetHomeBannerView actionGetHomeBannerView
            , HomeDataContract.ActionGetHomeTopBarInfoView actionGetHomeTopBarInfoView
            , HomeDataContract.ActionGetAdvancedRecommendMovesView actionGetAdvancedRecommendMovesView
            , HomeDataContract.ActionGetRecommendCategoryView actionGetRecommendCategoryView) {
        this.actionGetHotMovesView = actionGetHotMovesView;  //热门动作接口
        this.actionGetMyFrequentMovesView = actionGetMyFrequentMovesView;  //我的常用动作接口
        this.actionGetRecommendMovesEndView = actionGetRecommendMovesEndView;  //推荐动作接口
        this.actionGetHomeBannerView = actionGetHomeBannerView;  //首页banner接口
        // Used only by getHomeTopBarInfo.
        this.actionGetHomeTopBarInfoView = actionGetHomeTopBarInfoView;
        this.actionGetNewRecommendMovesEndView = actionGetNewRecommendMovesEndView;  //推荐List
        this.actionGetAdvancedRecommendMovesView = actionGetAdvancedRecommendMovesView;  //寻找下一步
        this.actionGetRecommendCategoryView = actionGetRecommendCategoryView;  //推荐分类
    }

    /* 热门动作*/
    public void getHotMoves() {
        // Hot moves need no fields, so the body is the JSON form of an empty map.
        HashMap<String, Object> map = new HashMap<>();
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getHotMoves(map, requestBody);
    }

    private void getHotMoves(HashMap<String, Object> map, RequestBody requestBody) {
        // The token is read from shared preferences on every call rather than kept in a field, so
        // a token saved after this model was built is still used.
        HTTP_SERVICE.getHotMoves(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<List<AppHotMove>>>() {
                    @Override
                    public void onNext(ApiResponseData<List<AppHotMove>> data) {
                        // A response that arrives but reports failure goes to the failed callback
                        // with the server's message, and errors raised in the subscriber reach
                        // onError instead, so each request ends in one of these two paths.
                        if (data.isSuccess()) {
                            actionGetHotMovesView.onActionGetHotMovesSuccess(data.getData());
                        } else {
                            actionGetHotMovesView.onActionGetHotMovesFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // The base handling runs first, and then the view is told of the failure
                        // with the exception's message.
                        super.onError(ex);
                        actionGetHotMovesView.onActionGetHotMovesFailed(ex.getMessage());
                    }
                });

    }

    /*常用动作*/
    public void getMyFrequentMoves() {
        HashMap<String, Object> map = new HashMap<>();
        // Like hot moves, this request carries no fields, only an empty JSON object.
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getMyFrequentMoves(map, requestBody);
    }

    private void getMyFrequentMoves(HashMap<String, Object> map, RequestBody requestBody) {
        // Same token, transform and routing pattern as the hot-moves request, with results going
        // to the frequent-moves view.
        HTTP_SERVICE.getMyFrequentMoves(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<List<AppMyFrequentMove>>>() {
                    @Override
                    public void onNext(ApiResponseData<List<AppMyFrequentMove>> data) {
                        if (data.isSuccess()) {
                            actionGetMyFrequentMovesView.onActionGetMyFrequentMovesSuccess(data.getData());
                        } else {
                            actionGetMyFrequentMovesView.onActionGetMyFrequentMovesFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetMyFrequentMovesView.onActionGetMyFrequentMovesFailed(ex.getMessage());
                    }
                });
    }


    /*推荐动作*/
    public void getRecommendMoves(int type, int page) {
        // Example: getRecommendMoves(2, 1) sends type 2, page 1 and a fixed limit of 3. This
        // endpoint uses the keys page and limit, while the other paged requests use pageNo and
        // pageSize, so keep each endpoint's key names as they are.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("page", page);
        map.put("limit", 3);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getRecommendMoves(map, requestBody);
    }

    private void getRecommendMoves(HashMap<String, Object> map, RequestBody requestBody) {
        // The payload here is a single AppRecommendMove object rather than a list, and it is
        // passed unchanged to the recommend view.
        HTTP_SERVICE.getRecommendMoves(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppRecommendMove>>() {
                    @Override
                    public void onNext(ApiResponseData<AppRecommendMove> data) {
                        if (data.isSuccess()) {
                            actionGetRecommendMovesEndView.onActionGetRecommendMovesSuccess(data.getData());
                        } else {
                            actionGetRecommendMovesEndView.onActionGetRecommendMovesFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetRecommendMovesEndView.onActionGetRecommendMovesFailed(ex.getMessage());
                    }
                });
    }

    /*获取首页推荐动作*/
    public void getNewRecommendMoves(int type, int pageNo) {
        // Example: getNewRecommendMoves(1, 2) asks for page 2 with a fixed page size of 5, so the
        // caller picks the page and this method fixes its size.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("pageNo", pageNo);
        map.put("pageSize", 5);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getNewRecommendMoves(map, requestBody);
    }

    private void getNewRecommendMoves(HashMap<String, Object> map, RequestBody requestBody) {
        // Results go to the new-recommend view, which the more-list and search requests also
        // report to. A caller running these at the same time cannot tell from the callback alone
        // which request answered.
        HTTP_SERVICE.getNewRecommendMoves(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppNewRecommendMove>>() {
                    @Override
                    public void onNext(ApiResponseData<AppNewRecommendMove> data) {
                        if (data.isSuccess()) {
                            actionGetNewRecommendMovesEndView.onActionGetNewRecommendMovesSuccess(data.getData());
                        } else {
                            actionGetNewRecommendMovesEndView.onActionGetNewRecommendMovesFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetNewRecommendMovesEndView.onActionGetNewRecommendMovesFailed(ex.getMessage());
                    }
                });
    }

    /*获取首页推荐分类*/
    public void getRecommendCategory(int type, int cate) {
        // Sends the type and cate integers unchanged, with no paging fields, so a call returns
        // whatever list the server gives for that pair.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("cate", cate);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getRecommendCategory(map, requestBody);
    }

    private void getRecommendCategory(HashMap<String, Object> map, RequestBody requestBody) {
        // Expects a list of AppRecommendCategory in the response data, which goes to the category
        // view.
        HTTP_SERVICE.getRecommendCategory(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<List<AppRecommendCategory>>>() {
                    @Override
                    public void onNext(ApiResponseData<List<AppRecommendCategory>> data) {
                        if (data.isSuccess()) {
                            actionGetRecommendCategoryView.onActionGetRecommendCategorySuccess(data.getData());
                        } else {
                            actionGetRecommendCategoryView.onActionGetRecommendCategoryFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetRecommendCategoryView.onActionGetRecommendCategoryFailed(ex.getMessage());
                    }
                });
    }


    /*寻找下一步*/
    public void getNextStep(int pageNo) {
        // Example: getNextStep(3) sends pageNo 3 and pageSize 6, and no type or category is sent.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", 6);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getNextStep(map, requestBody);
    }

    private void getNextStep(HashMap<String, Object> map, RequestBody requestBody) {
        // This is the only request that reports to the advanced-recommend view, and the response
        // carries a single AppAdvanceRecommendMove object.
        HTTP_SERVICE.getNextStep(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppAdvanceRecommendMove>>() {
                    @Override
                    public void onNext(ApiResponseData<AppAdvanceRecommendMove> data) {
                        if (data.isSuccess()) {
                            actionGetAdvancedRecommendMovesView.onActionGetAdvancedRecommendMovesSuccess(data.getData());
                        } else {
                            actionGetAdvancedRecommendMovesView.onActionGetAdvancedRecommendMovesFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetAdvancedRecommendMovesView.onActionGetAdvancedRecommendMovesFailed(ex.getMessage());
                    }
                });
    }




    /*更多动作List*/
    public void getMoreRecommendList(int cate, int type, int pageNo,String eventId,String date) {
        // Example: getMoreRecommendList(4, 1, 1, eventId, date) sends cate 4, type 1, pageNo 1 and
        // pageSize 10, plus the event_id and date strings exactly as given.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cate", cate);
        map.put("type", type);
        map.put("pageNo", pageNo);
        map.put("pageSize", 10);
        map.put("event_id", eventId);   //是从哪里点击进来，就传那个id
        map.put("date", date);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getMoreRecommendList(map, requestBody);
    }

    private void getMoreRecommendList(HashMap<String, Object> map, RequestBody requestBody) {
        // Uses the same response type, AppNewRecommendMove, and the same view as
        // getNewRecommendMoves, so both lists arrive through the same success and failed methods.
        HTTP_SERVICE.getMoreRecommendList(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppNewRecommendMove>>() {
                    @Override
                    public void onNext(ApiResponseData<AppNewRecommendMove> data) {
                        if (data.isSuccess()) {
                            actionGetNewRecommendMovesEndView.onActionGetNewRecommendMovesSuccess(data.getData());
                        } else {
                            actionGetNewRecommendMovesEndView.onActionGetNewRecommendMovesFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetNewRecommendMovesEndView.onActionGetNewRecommendMovesFailed(ex.getMessage());
                    }
                });
    }

    /*搜索页面*/
    public void searchRecommendList(String key,int pageNo) {
        // Reuses the more-list endpoint with cate and type fixed at 0 and a keyword added.
        // Event_id and date are never put in this map, so the search body lacks those keys.
        // Example: searchRecommendList(key, 2) asks for page 2 with 20 results per page.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cate", 0);
        map.put("type", 0);
        map.put("keyword", key);
        map.put("pageNo", pageNo);
        map.put("pageSize", 20);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        // Calls the private more-list overload directly, so search results also arrive at the
        // new-recommend view.
        getMoreRecommendList(map, requestBody);
    }


    /*type为1取首页banner，否则取我的页面banner*/
    public void getHomeBanner(int type) {
        // Only type 1 selects the home banner; any other value, including 0 or a negative number,
        // falls through to the mine banner.
        if (type==1){
            // The home banner endpoint takes only the token, with no request body.
            HTTP_SERVICE.getHomeBanner(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))
                    .compose(new CommonTransformerT<>())
                    .subscribe(new CommonSubscriber<ApiResponseData<AppHomeBanner>>() {
                        @Override
                        public void onNext(ApiResponseData<AppHomeBanner> data) {
                            if (data.isSuccess()) {
                                actionGetHomeBannerView.onActionGetHomeBannerSuccess(data.getData());
                            } else {
                                actionGetHomeBannerView.onActionGetHomeBannerFailed(data.getMsg());
                            }
                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            actionGetHomeBannerView.onActionGetHomeBannerFailed(ex.getMessage());
                        }
                    });

        }else {
            HashMap<String, Object> map = new HashMap<>();
            // The mine banner endpoint takes a body, so the JSON of an empty map is sent.
            RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
            HTTP_SERVICE.getMineBanner(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""),requestBody)
                    .compose(new CommonTransformerT<>())
                    .subscribe(new CommonSubscriber<ApiResponseData<AppHomeBanner>>() {
                        @Override
                        public void onNext(ApiResponseData<AppHomeBanner> data) {
                            if (data.isSuccess()) {
                                actionGetHomeBannerView.onActionGetHomeBannerSuccess(data.getData());
                            } else {
                                actionGetHomeBannerView.onActionGetHomeBannerFailed(data.getMsg());
                            }
                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            actionGetHomeBannerView.onActionGetHomeBannerFailed(ex.getMessage());
                        }
                    });
        }

    }

    /*首页Top详情*/
    public void getHomeTopBarInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // Like the hot moves request, this one sends only an empty JSON object.
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        getHomeTopBarInfo(map, requestBody);
    }

    private void getHomeTopBarInfo(HashMap<String, Object> map, RequestBody requestBody) {
        // The single AppHomeTopBarInfo object is passed unchanged to the top-bar view on success.
        HTTP_SERVICE.getHomeTopBarInfo(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), requestBody).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppHomeTopBarInfo>>() {
                    @Override
                    public void onNext(ApiResponseData<AppHomeTopBarInfo> data) {
                        if (data.isSuccess()) {
                            actionGetHomeTopBarInfoView.onActionGetHomeTopBarInfoSuccess(data.getData());
                        } else {
                            actionGetHomeTopBarInfoView.onActionGetHomeTopBarInfoFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // As in the other requests, the base error handling runs before the
                        // top-bar view gets the exception message.
                        super.onError(ex);
                        actionGetHomeTopBarInfoView.onActionGetHomeTopBarInfoFailed(ex.getMessage());
                    }
                });
    }
}
