/*
 * Wraps the task and class endpoints of the shared HTTP service. Each public method builds a JSON
 * body from a map, which is empty or holds a few keys, and sends it with the token stored in
 * shared preferences. It then routes the reply to one of the view callbacks given to the
 * constructor. A delivered reply that reports success goes to that view's success method, and one
 * that reports failure sends its message to the failure method. An error caught in onError also
 * sends its exception message to the failure method. The only state is the seven views, so calls
 * need no order; getClassList and outClass report through the same view, and selectedClass reports
 * to none.
 */
package com.nordavia.ai.lib_network.model;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppGetClassList;
import com.nordavia.ai.lib_network.bean.AppGetIsTask;
import com.nordavia.ai.lib_network.bean.AppGetPersonalTask;
import com.nordavia.ai.lib_network.bean.AppGetTaskList;
import com.nordavia.ai.lib_network.bean.AppGetTopTaskStat;
import com.nordavia.ai.lib_network.bean.AppQueryClass;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.TaskDataContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Callbacks call their view fields without a null check, so each view used by a method must be
 * non-null by the time that method's request completes.
 */
public class TaskModel extends BaseModel {

    /**
     * Media type given to every request body here, so the server reads the Gson output as UTF-8
     * JSON.
     */
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";
    private TaskDataContract.ActionGetIsTaskView getIsTaskView;
    private TaskDataContract.ActionGetPersonalTaskView queryPersonalTaskView;
    private TaskDataContract.ActionQueryClassView queryClassView;

    private TaskDataContract.ActionJoinClassView joinClassView;
    private TaskDataContract.ActionGetTopTaskStatView getTopTaskStatView;
    private TaskDataContract.ActionAppGetTaskListView getTaskListView;
    private TaskDataContract.ActionAppGetClassListView getClassListView;

    /**
     * Stores the views as given with no checks; a null passed here only fails later, inside the
     * callback of the request that uses it.
     */
    public TaskModel(TaskDataContract.ActionGetIsTaskView getIsTaskView,
                     TaskDataContract.ActionGetPersonalTaskView queryPersonalTaskView,
                     TaskDataContract.ActionQueryClassView queryClassView,
                     TaskDataContract.ActionJoinClassView joinClassView,
                     TaskDataContract.ActionGetTopTaskStatView getTopTaskStatView,
                     TaskDataContract.ActionAppGetTaskListView getTaskListView,
                     TaskDataContract.ActionAppGetClassListView getClassListView) {
        this.getIsTaskView = getIsTaskView;
        this.queryPersonalTaskView = queryPersonalTaskView;
        this.queryClassView = queryClassView;
        this.joinClassView = joinClassView;
        this.getTopTaskStatView = getTopTaskStatView;
        this.getTaskListView = getTaskListView;
        this.getClassListView = getClassListView;
    }

    /**
     * 是否是任务
     */
    public void getIsTask() {
        // An empty map serializes to {}, so this endpoint receives no parameters besides the token
        // header argument.
        Map<String, Object> map = new HashMap<>();
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        // The token is read on every call rather than cached, so a token saved after this model
        // was built is still used; if none is stored the empty-string default is sent.
        HTTP_SERVICE.getIsTask(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<AppGetIsTask>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppGetIsTask>>() {
                    @Override
                    public void onNext(ApiResponseData<AppGetIsTask> result) {

                        // isSuccess separates a server-level failure inside a delivered response
                        // from network or conversion errors, which arrive in onError instead.
                        if (result.isSuccess()) {
                            getIsTaskView.onActionGetIsTaskSuccess(result.getData());

                        } else {
                            getIsTaskView.onActionGetIsTaskFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        // The base subscriber's error handling runs first, then the view is told
                        // with the exception message.
                        super.onError(e);
                        LogUtil.log("onError");
                        getIsTaskView.onActionGetIsTaskFailed(e.getMessage());
                    }
                });
    }

    /**
     * 获取个人任务
     */
    public void getPersonalTask() {
        Map<String, Object> map = new HashMap<>();
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.getPersonalTask(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<AppGetPersonalTask>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppGetPersonalTask>>() {
                    @Override
                    public void onNext(ApiResponseData<AppGetPersonalTask> result) {

                        // Same success/failure split as getIsTask: data goes to the view only when
                        // the response flags success.
                        if (result.isSuccess()) {
                            queryPersonalTaskView.onActionGetPersonalTaskSuccess(result.getData());

                        } else {
                            queryPersonalTaskView.onActionGetPersonalTaskFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        queryPersonalTaskView.onActionGetPersonalTaskFailed(e.getMessage());
                    }
                });
    }

    /**
     * 请求查询班级
     *
     * @param code
     */
    public void queryClass(String code) {
        Map<String, Object> map = new HashMap<>();
        // The invitation code is sent under invitation_code exactly as passed, with no trimming or
        // validation here.
        map.put("invitation_code", code);
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.queryClass(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<AppQueryClass>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppQueryClass>>() {
                    @Override
                    public void onNext(ApiResponseData<AppQueryClass> result) {

                        if (result.isSuccess()) {
                            queryClassView.onActionQueryClassSuccess(result.getData());

                        } else {
                            queryClassView.onActionQueryClassFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        queryClassView.onActionQueryClassFailed(e.getMessage());
                    }
                });
    }


    /**
     * 加入班级
     *
     * @param code
     */
    public void joinClass(String code) {
        Map<String, Object> map = new HashMap<>();
        // Uses the same invitation_code key as queryClass, so the code looked up there can be
        // passed straight to join.
        map.put("invitation_code", code);
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.joinClass(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData>())
                .subscribe(new CommonSubscriber<ApiResponseData>() {
                    @Override
                    public void onNext(ApiResponseData result) {

                        if (result.isSuccess()) {
                            joinClassView.onActionJoinClassSuccess();

                        } else {
                            joinClassView.onActionJoinClassFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        joinClassView.onActionJoinClassFailed(e.getMessage());
                    }
                });
    }

    /**
     * 获取任务统计数据
     */
    public void getTopTaskStat() {
        // Token is taken into a local first but is otherwise the same value the other methods pass
        // inline.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Map<String, Object> map = new HashMap<>();
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.getTopTaskStat(token, body)
                .compose(new CommonTransformerT<ApiResponseData<AppGetTopTaskStat>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppGetTopTaskStat>>() {
                    @Override
                    public void onNext(ApiResponseData<AppGetTopTaskStat> result) {

                        if (result.isSuccess()) {
                            getTopTaskStatView.onActionGetTopTaskStatSuccess(result.getData());

                        } else {
                            getTopTaskStatView.onActionGetTopTaskStatFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        getTopTaskStatView.onActionGetTopTaskStatFailed(e.getMessage());
                    }
                });
    }

    /**
     * 获取任务列表
     */
    public void getTaskList(int status, int pageNo, String classId) {

        // For getTaskList(1, 2, "c1") the body holds status 1, pageNo 2, pageSize 10 and class_id
        // "c1"; HashMap gives no fixed key order in the JSON.
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("pageNo", pageNo);
        // Page size is fixed at 10 here, so callers only pick the page number and the status and
        // class filters.
        map.put("pageSize", 10);
        map.put("class_id", classId);

        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.getTaskList(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<AppGetTaskList>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppGetTaskList>>() {
                    @Override
                    public void onNext(ApiResponseData<AppGetTaskList> result) {

                        if (result.isSuccess()) {
                            getTaskListView.onAppGetTaskListSuccess(result.getData());

                        } else {
                            getTaskListView.onAppGetTaskListFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        getTaskListView.onAppGetTaskListFailed(e.getMessage());
                    }
                });

    }

    /**
     * 获取班级列表
     */
    public void getClassList() {

        Map<String, Object> map = new HashMap<>();
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.getAppGetClassList(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData<AppGetClassList>>())
                .subscribe(new CommonSubscriber<ApiResponseData<AppGetClassList>>() {
                    @Override
                    public void onNext(ApiResponseData<AppGetClassList> result) {

                        if (result.isSuccess()) {
                            getClassListView.onAppGetClassListSuccess(result.getData());

                        } else {
                            // The "11" tag marks a failure the server reported in a delivered
                            // response, while the "22" tag below marks one raised through onError,
                            // so the two paths can be told apart in the log.
                            LogUtil.log("获取班级报错11==" + result.getMsg());
                            getClassListView.onAppGetClassListFailed(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        LogUtil.log("获取班级报错22==" + e.getMessage());

                        getClassListView.onAppGetClassListFailed(e.getMessage());
                    }
                });

    }

    /**
     * 退出班级
     */
    public void outClass(String classId) {
        // Leaving a class reports through the class-list view's quit callbacks, so the screen that
        // shows the list also handles the outcome of leaving.
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.quitClass(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData>())
                .subscribe(new CommonSubscriber<ApiResponseData>() {
                    @Override
                    public void onNext(ApiResponseData result) {

                        if (result.isSuccess()) {
                            getClassListView.onAppQuitClassSuccess();

                        } else {
                            getClassListView.onAppQuitClassError(result.getMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        getClassListView.onAppQuitClassError(e.getMessage());

                    }
                });
    }

    /**
     * 选择班级
     */
    public void selectedClass(String classId) {
        // Only class_id is sent; onNext ignores the response and onError only runs the base
        // handling, so no view learns the outcome of this call.
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.selectedClass(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), body)
                .compose(new CommonTransformerT<ApiResponseData>())
                .subscribe(new CommonSubscriber<ApiResponseData>() {
                    @Override
                    public void onNext(ApiResponseData result) {
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                    }
                });
    }


}
