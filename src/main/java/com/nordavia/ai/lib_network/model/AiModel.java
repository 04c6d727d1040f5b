/*
 * Builds JSON or multipart requests for the action-practice endpoints, sends them through the
 * shared HTTP services with the login token read from shared preferences, and routes each response
 * to one of the view callbacks. Each JSON request follows the same path: parameters go into a map
 * or bean, Gson turns them into a UTF-8 JSON body, CommonTransformerT is applied, and a
 * CommonSubscriber splits onNext on isSuccess and forwards the exception message from onError. The
 * constructor fixes ten callbacks; the unique-id listener is separate and must be set through
 * setUnitIdListener before the unique-id methods are used. The evaluation-end call also keeps a
 * persisted list of submitted video URLs, so the same URL is never submitted twice, and the upload
 * call keeps its subscription so that it can be cancelled.
 */
package com.nordavia.ai.lib_network.model;

import android.util.Log;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ActionCheckInScreenInfo;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;
import com.nordavia.ai.lib_network.bean.ActionEvaluationEndInfo;
import com.nordavia.ai.lib_network.bean.ActionGetNewReport;
import com.nordavia.ai.lib_network.bean.ActionGetScoreRequest;
import com.nordavia.ai.lib_network.bean.ActionGetScoreResponse;
import com.nordavia.ai.lib_network.bean.ActionGetTaskPracticeDetails;
import com.nordavia.ai.lib_network.bean.ActionUpload;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;
import com.nordavia.ai.lib_network.bean.AppToggleFavourite;
import com.nordavia.ai.lib_network.bean.UniqueInfo;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;

/**
 * 获取解析json后的数据，回调至Presenter
 */
public class AiModel extends BaseModel {

    /**
     * Content type for every JSON request body built in this class; it is parsed again with
     * MediaType.parse on each call.
     */
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    private AiDataContract.ActionDetailInfoView actionDetailInfoView;

    private AiDataContract.ActionEvaluationEndView actionEvaluationEndView;

    /**
     * Besides getScore results, this view also receives both kinds of failure from
     * actionEvaluationClientCheckInScreen, whose success goes to a different view.
     */
    private AiDataContract.ActionGetScoreView actionGetScoreView;

    private AiDataContract.ActionUploadView actionUploadView;

    /**
     * Holds only the most recent upload's subscription, for cancelActionUpload; each actionUpload
     * call overwrites it, so an earlier upload can no longer be cancelled through this field.
     */
    private Subscription uploadDisposable;
    /**
     * Not set by the constructor and null until setUnitIdListener runs; getUniqueId and the onNext
     * of copyFileSuccessGetUniqueId call it directly, so it must be set before either is used.
     */
    private AiDataContract.ActionGetUniqueId getUniqueIdListener;


    private AiDataContract.ActionEvaluationClientCheckInScreenView actionEvaluationClientCheckInScreenView;

    private AiDataContract.ActionGetPracticeListView actionGetPracticeListView;

    private AiDataContract.ActionGetTaskPracticeDetailsView actionGetTaskPracticeDetailsView;

    private AiDataContract.ActionGetNewReportView actionGetNewReportView;

    private AiDataContract.ActionToggleFavouriteView actionToggleFavouriteView;

    private AiDataContract.ActionToggleWarnView actionToggleWarnView;

    /**
     * All ten callbacks are stored as given with no null check, and each one is dereferenced when
     * its request completes, so any view whose request will be made must be non-null.
     */
    public AiModel(AiDataContract.ActionDetailInfoView actionDetailInfoView,
                   AiDataContract.ActionEvaluationEndView actionEvaluationEndView,
                   AiDataContract.ActionGetScoreView actionGetScoreView,
                   AiDataContract.ActionUploadView actionUploadView,
                   AiDataContract.ActionEvaluationClientCheckInScreenView actionEvaluationClientCheckInScreenView,
                   AiDataContract.ActionGetPracticeListView actionGetPracticeListView,
                   AiDataContract.ActionGetTaskPracticeDetailsView actionGetTaskPracticeDetailsView,
                   AiDataContract.ActionGetNewReportView actionGetNewReportView,
                   AiDataContract.ActionToggleFavouriteView actionToggleFavouriteView,
                   AiDataContract.ActionToggleWarnView actionToggleWarnView) {
        this.actionDetailInfoView = actionDetailInfoView;
        this.actionEvaluationEndView = actionEvaluationEndView;
        this.actionGetScoreView = actionGetScoreView;
        this.actionUploadView = actionUploadView;
        this.actionEvaluationClientCheckInScreenView = actionEvaluationClientCheckInScreenView;
        this.actionGetPracticeListView = actionGetPracticeListView;
        this.actionGetTaskPracticeDetailsView = actionGetTaskPracticeDetailsView;
        this.actionGetNewReportView = actionGetNewReportView;
        this.actionToggleFavouriteView = actionToggleFavouriteView;
        this.actionToggleWarnView = actionToggleWarnView;
    }

    public void basicMoveDetail(int moveId, int taskId) {

        HashMap<String, Object> params = new HashMap<>();
        // The move id is sent as a string while task_id stays a number: moveId 12 and taskId 3
        // serialize as "id":"12" and "task_id":3.
        params.put("id", moveId + "");
        params.put("task_id", taskId);

        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(params));
        HTTP_SERVICE
                .basicMoveDetail(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<ActionDetailInfo>>() {
                    @Override
                    public void onNext(ApiResponseData<ActionDetailInfo> t) {
                        // A response with isSuccess false still arrives here in onNext, so the
                        // server's own message is passed to the failure callback rather than an
                        // exception message.
                        if (t.isSuccess()) {
                            actionDetailInfoView.onActionDetailInfoSuccess(t.getData());
                        } else {
                            actionDetailInfoView.onActionDetailInfoFailed(t.getMsg());
                        }

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // The base handling in CommonSubscriber runs first, then the view is told
                        // of the failure with the exception's message.
                        super.onError(ex);
                        actionDetailInfoView.onActionDetailInfoFailed(ex.getMessage());
                    }
                });
    }


    public void getTaskPracticeList(int taskId, int moveId, int pageNo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("task_id", taskId);
        params.put("move_id", moveId);
        params.put("pageNo", pageNo);
        // Page size is fixed at 10 and pageNo is sent unchanged, so the caller decides which page
        // number comes first.
        params.put("pageSize", 10);

        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(params));
        HTTP_SERVICE
                .getTaskPracticeList(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppGetPracticeList>>() {
                    @Override
                    public void onNext(ApiResponseData<AppGetPracticeList> t) {
                        if (t.isSuccess()) {
                            actionGetPracticeListView.onActionGetPracticeListSuccess(t.getData());
                        } else {
                            actionGetPracticeListView.onActionGetPracticeListFailed(t.getMsg());
                        }

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetPracticeListView.onActionGetPracticeListFailed(ex.getMessage());
                    }
                });
    }

    public void getScore(ActionGetScoreRequest request) {

        // The request bean itself is serialized, so its field names become the JSON keys sent to
        // the server.
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(request));

        HTTP_SERVICE
                .getScore(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<ActionGetScoreResponse>>() {
                    @Override
                    public void onNext(ApiResponseData<ActionGetScoreResponse> t) {
                        if (t.isSuccess()) {
                            actionGetScoreView.onActionGetScoreViewSuccess(t.getData());
                        } else {
                            actionGetScoreView.onActionGetScoreViewFailed(t.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetScoreView.onActionGetScoreViewFailed(ex.getMessage());
                    }
                });
    }

    /**
     * Sends the same request type as getScore; success goes to the check-in view, but business
     * failures and transport errors are both reported through
     * actionGetScoreView.onActionGetScoreViewFailed.
     */
    public void actionEvaluationClientCheckInScreen(ActionGetScoreRequest request) {
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(request));
        HTTP_SERVICE
                .actionEvaluationClientCheckInScreen(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<ActionCheckInScreenInfo>>() {
                    @Override
                    public void onNext(ApiResponseData<ActionCheckInScreenInfo> t) {
                        if (t.isSuccess()) {
                            actionEvaluationClientCheckInScreenView.onActionEvaluationClientCheckInScreenViewSuccess(t.getData());
                        } else {
                            actionGetScoreView.onActionGetScoreViewFailed(t.getMsg());
                        }

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetScoreView.onActionGetScoreViewFailed(ex.getMessage());
                    }
                });
    }


    /**
     * synchronized makes the read, check, append and save of the persisted URL list one step per
     * AiModel instance, so two calls on the same instance with the same URL cannot both pass the
     * duplicate check; the network part still completes asynchronously.
     */
    public synchronized void actionEvaluationEnd(
            int move_id, int task_id, int unique_id,
            HashMap<String, Map<String, Integer>> keypoints,
            int total_score, int total_candy, Map<String, Integer> body_part_score,
            String practice_video_url,  int practice_duration, int practice_video_duration, long start_time, int move_type, int topic_id, String event_id, String date) {


        // A null URL becomes an empty string so the list lookups below work; the empty string is
        // then deduplicated like any URL, so once one call without a video has been recorded,
        // later calls without a video are rejected.
        if(practice_video_url == null || practice_video_url.isEmpty()){
            practice_video_url = "";
        }

        //记录已提交过的视频链接，避免重复提交
        ArrayList<String> arrList = SharedPreferencesUtil.getListData("EvaluationEndVideoUrl");
        // A null list from preferences is treated as an empty list.
        if(arrList == null){
            arrList = new ArrayList<>();
        }

        // A repeated URL reports failure with an empty message and returns before building any
        // request, leaving isReportEnd untouched.
        if(arrList.contains(practice_video_url)){
            Log.e("devTag", "此video已经提交过");
            actionEvaluationEndView.onActionEvaluationEndFailed("");
            return;
        }

        // The URL is recorded and saved before the request is sent, so it stays marked as
        // submitted even if the request later fails, and a retry with the same URL is rejected
        // above.
        arrList.add(practice_video_url);
        SharedPreferencesUtil.saveListData("EvaluationEndVideoUrl", arrList);

        // The size grows by one with each distinct URL; nothing here removes entries from the
        // stored list.
        Log.e("devTag", "end 接口中提交的文件数据个数size=" + arrList.size());

        Log.e("devTag", "开始end 接口  --------- flag");

        HashMap<String, Object> params = new HashMap<>();

        params.put("move_id", move_id);
        params.put("task_id", task_id);


        // A positive topic_id overrides the argument: topic_id 5 with unique_id 42 sends unique_id
        // 0, while topic_id 0 with unique_id 42 sends 42.
        if(topic_id > 0) {
            params.put("unique_id", 0);
        } else {
            params.put("unique_id", unique_id);
        }
        params.put("total_score", total_score);

        params.put("total_candy", total_candy);

        params.put("keypoints", keypoints);

        params.put("body_part_score", body_part_score);

        // This runs after the URL was recorded, so the stored list keeps the full text while the
        // server receives an empty URL when the recording-failure marker is present.
        if(practice_video_url.contains("视频录制异常")) {
            practice_video_url = "";
        }
        params.put("practice_video_url", practice_video_url);

        params.put("practice_duration", practice_duration);
        params.put("practice_video_duration", practice_video_duration);
        params.put("start_time", start_time);
        // end_time is taken from the device clock in epoch milliseconds when the request is built,
        // while start_time comes from the caller.
        params.put("end_time", System.currentTimeMillis());
        params.put("move_type", move_type);
        params.put("topic_id", topic_id);
        params.put("event_id", event_id);
        params.put("date", date);


        // keypoints and body_part_score are nested maps and serialize into nested JSON objects
        // inside the body.
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),
                GsonUtils.getInstance().toJson(params));

        // The params map is serialized a second time here only to write it to the log.
        Log.e("devTag", "七牛云上传end 接口  --------- " + practice_video_url + "body_part_score=" + body_part_score + "----全部数据---" + GsonUtils.getInstance().toJson(params));

        // The map and body above are sent as one request; any response or error ends in exactly
        // one of the callbacks below.
        HTTP_SERVICE
                .actionEvaluationEnd(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<ActionEvaluationEndInfo>>() {
                    @Override
                    public void onNext(ApiResponseData<ActionEvaluationEndInfo> t) {
                        // The whole response is logged before it is checked, including failed
                        // responses.
                        Log.e("devTag", "end 接口服务上传成功的返回信息" + t.toString());
                        if (t.isSuccess()) {
                            actionEvaluationEndView.onActionEvaluationEndSuccess(t.getData());
                        } else {
                            actionEvaluationEndView.onActionEvaluationEndFailed(t.getMsg());
                        }
                        // isReportEnd is set to true after success, business failure, or a
                        // transport error in onError, so it marks that the end call finished, not
                        // that it succeeded.
                        SharedPreferencesUtil.saveBoolData("isReportEnd", true);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        SharedPreferencesUtil.saveBoolData("isReportEnd", true);
                        actionEvaluationEndView.onActionEvaluationEndFailed(ex.getMessage());
                        Log.e("devTag", "end 接口服务上传失败的返回信息" + ex.getMessage());

                    }
                });
    }


    public void getTaskPracticeDetails(int practice_id) {

        HashMap<String, Object> params = new HashMap<>();
        // practice_id is an int here and serializes as a JSON number.
        params.put("practice_id", practice_id);

        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(params));
        HTTP_SERVICE
                .getTaskPracticeDetails(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<ActionGetTaskPracticeDetails>>() {
                    @Override
                    public void onNext(ApiResponseData<ActionGetTaskPracticeDetails> t) {
                        if (t.isSuccess()) {
                            actionGetTaskPracticeDetailsView.onActionGetTaskPracticeDetailsSuccess(t.getData());
                        } else {
                            actionGetTaskPracticeDetailsView.onActionGetTaskPracticeDetailsFailed(t.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetTaskPracticeDetailsView.onActionGetTaskPracticeDetailsFailed(ex.getMessage());
                    }
                });

    }

    public void getTaskNewReport(String practice_id) {
        HashMap<String, Object> params = new HashMap<>();
        // practice_id is a String here, so it serializes as a JSON string, unlike
        // getTaskPracticeDetails.
        params.put("practice_id", practice_id);

        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(params));
        HTTP_SERVICE
                .getTaskNewReport(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<ActionGetNewReport>>() {
                    @Override
                    public void onNext(ApiResponseData<ActionGetNewReport> t) {
                        if (t.isSuccess()) {
                            actionGetNewReportView.onActionGetNewReportSuccess(t.getData());
                        } else {
                            actionGetNewReportView.onActionGetNewReportFailed(t.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionGetNewReportView.onActionGetNewReportFailed(ex.getMessage());
                    }
                });
    }

    /**
     * 上报文件
     *
     * @param fileName 文件路径
     */
    public void actionUpload(String fileName) {
        // The path is wrapped without an existence check; OkHttp reads the file's bytes when the
        // body is written, so a missing file fails during the request and reaches onError.
        final File file = new File(fileName);
        //为file建立RequestBody实例
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        //通过RequestBody.create 创建 MultipartBody.Part 实例
        final MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        uploadDisposable = HTTP_UPLOAD_SERVICE
                .upload(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), part)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<ActionUpload>>() {
                    @Override
                    public void onNext(ApiResponseData<ActionUpload> t) {

                        if (t.isSuccess()) {
                            actionUploadView.onActionUploadViewSuccess(t.getData());
                        } else {
                            actionUploadView.onActionUploadViewFailed(t.getMsg());
                        }
                        // This log line runs after the callback, for both success and failure.
                        Log.i("上报文件ing 接口。。", "start");
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionUploadView.onActionUploadViewFailed(ex.getMessage());

                        // The exception message is concatenated into the log text, so a null
                        // message appears as the text null.
                        Log.i("上报文件异常接口。。", ex.getMessage() + "     。。。。。。end");
                    }
                });


    }

    public void toggleFavourite(int favourite_id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("favourite_id", favourite_id);

        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(params));
        HTTP_SERVICE
                .toggleFavourite(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppToggleFavourite>>() {
                    @Override
                    public void onNext(ApiResponseData<AppToggleFavourite> t) {
                        if (t.isSuccess()) {
                            // Success passes only the is_favourite flag of the payload, so a
                            // successful response is expected to carry data.
                            actionToggleFavouriteView.onActionToggleFavouriteSuccess(t.getData().isIs_favourite());
                        } else {
                            actionToggleFavouriteView.onActionToggleFavouriteFailed(t.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionToggleFavouriteView.onActionToggleFavouriteFailed(ex.getMessage());
                    }
                });
    }

    public void toggleWarn(int warn_id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("warn_id", warn_id);

        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(params));
        HTTP_SERVICE
                .toggleWarn(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData>() {
                    @Override
                    public void onNext(ApiResponseData t) {
                        if (t.isSuccess()) {
                            actionToggleWarnView.onActionToggleWarnSuccess();
                        } else {
                            actionToggleWarnView.onActionToggleWarnFailed(t.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        actionToggleWarnView.onActionToggleWarnFailed(ex.getMessage());
                    }
                });
    }

    /**
     * Does nothing if no upload has started; otherwise unsubscribes the latest upload, after which
     * its subscriber gets no further callbacks.
     */
    public void cancelActionUpload() {
        if (uploadDisposable != null) {
            uploadDisposable.unsubscribe();
        }
    }


    /**
     * No request is sent here: the listener's onActionGetUniqueIdSuccess is called at once, on the
     * calling thread, with topic_id as its argument.
     */
    public void getUniqueId(int move_id, int task_id, int topic_id, boolean isComeFromLocal){
        HashMap<String, Object> params = new HashMap<>();
        params.put("move_id", move_id);
        params.put("task_id", task_id);
        params.put("topic_id", topic_id);
        getUniqueIdListener.onActionGetUniqueIdSuccess(topic_id);
    }

    //视频copy成功后再请求unique_id
    public void copyFileSuccessGetUniqueId(int move_id, int task_id, int topic_id, boolean flag) {
        // Sends move_id, task_id and topic_id to the unique-id endpoint; success delivers the
        // server's unique_id through onNormalGetUniqueIdSuccess, a different callback from the one
        // getUniqueId uses, so the listener can tell the two paths apart.
        HashMap<String, Object> params = new HashMap<>();
        params.put("move_id", move_id);
        params.put("task_id", task_id);
        params.put("topic_id", topic_id);
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(params));
        HTTP_SERVICE
                .getUniqueId(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<UniqueInfo>>() {
                    @Override
                    public void onNext(ApiResponseData<UniqueInfo> t) {
                        if (t.isSuccess()) {
                            getUniqueIdListener.onNormalGetUniqueIdSuccess(t.getData().getUnique_id());
                        } else {
                            // A business failure reports no message; the listener only learns that
                            // no id was issued.
                            getUniqueIdListener.onActionGetUniqueIdError();
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        // onError checks the listener for null, but onNext above does not, so the
                        // listener must still be set when a response arrives.
                        if (getUniqueIdListener != null) {
                            getUniqueIdListener.onActionGetUniqueIdError();
                        }
                    }
                });
    }


    /**
     * The only way to set the unique-id listener; it replaces any earlier one, and requests in
     * flight notify whichever listener is set when they complete, because the callbacks read the
     * field at that time.
     */
    public void setUnitIdListener(AiDataContract.ActionGetUniqueId listener){
        this.getUniqueIdListener = listener;
    }

}
