/*
 * Declares the server endpoints as a Retrofit interface. Http.getApiService or getUploadApiService
 * turns it into a proxy that resolves each path against the base URL held by NetWorkHelper. Every
 * method returns an rx Observable of ApiResponseData, decoded by CustomGsonConverterFactory;
 * because Http registers RxJavaCallAdapterFactory.create(), the HTTP call runs only once the
 * Observable is subscribed, on the subscribing thread. Most POST methods take the user token as a
 * per-call "token" header plus a body the caller builds. Every GET method lives under /apix and
 * sends only the token. The common device headers are not declared here; Http's interceptor adds
 * them to each request.
 */
package com.nordavia.ai.lib_network;

import com.nordavia.ai.lib_network.bean.ActionCheckInScreenInfo;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;
import com.nordavia.ai.lib_network.bean.ActionEvaluationEndInfo;
import com.nordavia.ai.lib_network.bean.ActionEvaluationStartInfo;
import com.nordavia.ai.lib_network.bean.ActionGetNewReport;
import com.nordavia.ai.lib_network.bean.ActionGetScoreResponse;
import com.nordavia.ai.lib_network.bean.ActionGetTaskPracticeDetails;
import com.nordavia.ai.lib_network.bean.ActionUpload;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppAdvanceRecommendMove;
import com.nordavia.ai.lib_network.bean.AppClientColdSettings;
import com.nordavia.ai.lib_network.bean.AppConfigInfo;
import com.nordavia.ai.lib_network.bean.AppCreateOrder;
import com.nordavia.ai.lib_network.bean.AppGetCandyBean;
import com.nordavia.ai.lib_network.bean.AppGetCandyList;
import com.nordavia.ai.lib_network.bean.AppGetClassList;
import com.nordavia.ai.lib_network.bean.AppGetIsTask;
import com.nordavia.ai.lib_network.bean.AppGetMyFavouriteList;
import com.nordavia.ai.lib_network.bean.AppGetMyOrderList;
import com.nordavia.ai.lib_network.bean.AppGetPersonalTask;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;
import com.nordavia.ai.lib_network.bean.AppGetTaskList;
import com.nordavia.ai.lib_network.bean.AppGetTopTaskStat;
import com.nordavia.ai.lib_network.bean.AppGetUpdateInfo;
import com.nordavia.ai.lib_network.bean.AppGetVipFeedBack;
import com.nordavia.ai.lib_network.bean.AppGetVipGoodsList;
import com.nordavia.ai.lib_network.bean.AppHomeBanner;
import com.nordavia.ai.lib_network.bean.AppHomeSchoolContext;
import com.nordavia.ai.lib_network.bean.AppHomeTopBarInfo;
import com.nordavia.ai.lib_network.bean.AppHotMove;
import com.nordavia.ai.lib_network.bean.AppInvitePrompt;
import com.nordavia.ai.lib_network.bean.AppLoginInfo;
import com.nordavia.ai.lib_network.bean.AppLoginSms;
import com.nordavia.ai.lib_network.bean.AppMyFrequentMove;
import com.nordavia.ai.lib_network.bean.AppNewRecommendMove;
import com.nordavia.ai.lib_network.bean.AppQueryClass;
import com.nordavia.ai.lib_network.bean.AppRecommendCategory;
import com.nordavia.ai.lib_network.bean.AppRecommendMove;
import com.nordavia.ai.lib_network.bean.AppSaveStudent;
import com.nordavia.ai.lib_network.bean.AppToggleFavourite;
import com.nordavia.ai.lib_network.bean.AppUserInfo;
import com.nordavia.ai.lib_network.bean.FeedBackBean;
import com.nordavia.ai.lib_network.bean.GameInfoResp;
import com.nordavia.ai.lib_network.bean.HomeTabResp;
import com.nordavia.ai.lib_network.bean.QiNiuTokenBean;
import com.nordavia.ai.lib_network.bean.UniqueInfo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Retrofit 接口定义层。
 * <p>
 * 所有服务端接口集中声明在这里，调用方只依赖接口方法，不直接接触 URL。
 *
 * 阅读建议：
 * - 先按路径前缀建立“模块地图”，例如 /api、/apix；
 * - 再看 POST/GET、@Header/@Body 的组合，理解请求形态；
 * - 最后查看返回的数据类，理解数据会映射成什么模型。
 */
public interface ApiService {

    /* -------------------- 用户账号与资料 -------------------- */

/**
 * 一键登录接口
 *
 * @param body 请求参数体
 * @return 登录结果信息
 */
@POST("/api/wj.user/quickLogin")
Observable<ApiResponseData<AppLoginInfo>> jiGuangLogin(@Body RequestBody body);

    /**
     * 手机号注册接口。
     * <p>
     * 返回的是登录信息 AppLoginInfo。
     */
    @POST("/api/wj.user/mobile_register")
    Observable<ApiResponseData<AppLoginInfo>> mobileRegister(@Body RequestBody body);

    /**
     * Unlike the login and register calls above, this one sends the user token as a "token"
     * header. That header is separate from the device-token header the shared interceptor adds, so
     * both reach the server.
     */
    @POST("/api/wj.user/info")
    Observable<ApiResponseData<AppUserInfo>> getUserInfo(@Header("token") String token, @Body RequestBody body);

    /**
     * The response is the raw ApiResponseData with no type argument, so no data model is bound and
     * callers can inspect only the wrapper. The body content is built entirely by the caller; this
     * method fixes only the path, the token header and the response wrapper.
     */
    @POST("/api/wj.user/delete_account")
    Observable<ApiResponseData> deleteAccount(@Header("token") String token, @Body RequestBody body);

    /**
     * Has the same shape as deleteAccount: a token header, a caller-built body and an untyped
     * ApiResponseData. Nothing about the toggled state is decoded into a model here.
     */
    @POST("/api/wj.warn/toggle")
    Observable<ApiResponseData> toggleWarn(@Header("token") String token, @Body RequestBody body);

    /* -------------------- 学生与班级 -------------------- */

    /**
     * 创建或更新学生信息接口。
     */
    @POST("/api/wj.student/save")
    Observable<ApiResponseData<AppSaveStudent>> saveStudent(@Header("token") String token, @Body RequestBody body);

    /**
     * 邀请码加入班级接口
     *
     * @param body 包含邀请码信息的请求体
     * @return 加入班级操作的响应
     */
    @POST("/api/wj.classes/join_class")
    Observable<ApiResponseData> joinClass(@Header("token") String token, @Body RequestBody body);

    /**
     * 退出班级接口
     *
     * @param body 请求参数体
     * @return 退出班级操作的响应
     */
    @POST("/api/wj.classes/quit_class")
    Observable<ApiResponseData> quitClass(@Header("token") String token, @Body RequestBody body);

    /**
     * 查询班级信息接口
     *
     * @param body 请求参数体
     * @return 班级信息响应
     */
    @POST("/api/wj.classes/invitation")
    Observable<ApiResponseData<AppQueryClass>> queryClass(@Header("token") String token, @Body RequestBody body);

    /**
     * 班级列表接口
     *
     * @param body 请求参数体
     * @return 班级列表响应
     */
    @POST("/api/wj.classes/class_list")
    Observable<ApiResponseData<AppGetClassList>> getAppGetClassList(@Header("token") String token,@Body RequestBody body);

    /**
     * 选中班级接口
     *
     * @param body 请求参数体
     * @return 选中班级操作的响应
     */
    @POST("/api/wj.classes/saveSelected")
    Observable<ApiResponseData> selectedClass(@Header("token") String token, @Body RequestBody body);

    /* -------------------- 动作库与课程详情 -------------------- */

    /**
     * 获取动作详情。
     */
    @POST("/api/wj.basic_move/detailV2_3")
    Observable<ApiResponseData<ActionDetailInfo>> basicMoveDetail(@Header("token") String token, @Body RequestBody body);

    /* -------------------- 动作评测上传与评分 -------------------- */

    /**
     * 上传动作图片或评测素材。
     * <p>
     * 方法上有 @Multipart，文件通过 @Part 以 MultipartBody.Part 形式挂载，而不是 @Body。
     */

    @Multipart

    @POST("/api/common/upload")
    Observable<ApiResponseData<ActionUpload>> upload(@Header("token") String token, @Part MultipartBody.Part file);

    /**
     * 开始一次动作评测。
     */
    @POST("/api/wj.action_evaluation/start")
    Observable<ApiResponseData<ActionEvaluationStartInfo>> actionEvaluationStart(@Header("token") String token, @Body RequestBody body);

    /**
     * 客户端上屏检查。
     */
    @POST("/api/wj.action_evaluation/client_check_in_screen")
    Observable<ApiResponseData<ActionCheckInScreenInfo>> actionEvaluationClientCheckInScreen(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取评分结果。
     */
    @POST("api/wj.action_evaluation/cal_score")
    Observable<ApiResponseData<ActionGetScoreResponse>> getScore(@Header("token") String token, @Body RequestBody body);

    /**
     * 更新评测最终视频地址。
     */
    @POST("/api/wj.action_evaluation/endVideoUrl")
    Observable<ApiResponseData<UniqueInfo>> updateVideoUrl(@Header("token") String token, @Body RequestBody body);

    // 获取最新的动作报告
    @POST("/api/wj.home/task_new_report")
    Observable<ApiResponseData<ActionGetNewReport>> getTaskNewReport(@Header("token") String token, @Body RequestBody body);


    /**
     * The evaluation calls share the /api/wj.action_evaluation prefix: start,
     * client_check_in_screen, cal_score, endVideoUrl, end and endUnique. This interface enforces
     * no order among them, so any sequence, and whatever values link one call to the next, comes
     * from the caller inside the bodies.
     */
    @POST("/api/wj.action_evaluation/end")
    Observable<ApiResponseData<ActionEvaluationEndInfo>> actionEvaluationEnd(@Header("token") String token, @Body RequestBody body);

    /**
     * Both this call and updateVideoUrl decode into UniqueInfo. A change to that class therefore
     * affects how both endpoints' responses are parsed.
     */
    @POST("/api/wj.action_evaluation/endUnique")
    Observable<ApiResponseData<UniqueInfo>> getUniqueId(@Header("token") String token, @Body RequestBody body);

    /**
     * A query that is still sent as a POST with the token header and a caller-built body, like the
     * other /api/wj.task calls. The result decodes into AppGetIsTask.
     */
    @POST("/api/wj.task/getIsTask")
    Observable<ApiResponseData<AppGetIsTask>> getIsTask(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取首页 Banner 列表
     *
     * @return Banner 列表响应
     */
    @GET("/apix/v1/banner/home")
    Observable<ApiResponseData<AppHomeBanner>> getHomeBanner(@Header("token") String token);

    /**
     * 获取首页顶部栏信息
     *
     * @param body 请求参数体
     * @return 顶部栏信息
     */
    @POST("/api/wj.home_page/topBarInfo")
    Observable<ApiResponseData<AppHomeTopBarInfo>> getHomeTopBarInfo(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取首页学校上下文。
     */
    @GET("/apix/v1/home-school/context")
    Observable<ApiResponseData<AppHomeSchoolContext>> getHomeSchoolContext(@Header("token") String token);

    /**
     * 获取竞赛公告。
     */
    @GET("/apix/v1/competition")
    Observable<ApiResponseData<GameInfoResp>> getGameInfo(@Header("token") String token);


    /**
     * No paging or filter parameters appear in the signature. Whatever the server needs in order
     * to select goods must be encoded into the body by the caller.
     */
    @POST("/api/wj.my/getGoodsList")
    Observable<ApiResponseData<AppGetVipGoodsList>> getVipGoodsList(@Header("token") String token, @Body RequestBody body);

    /**
     * Lives under the same /api/wj.my prefix as the goods list but decodes into its own model,
     * AppGetMyOrderList. Any paging goes inside the body as well.
     */
    @POST("/api/wj.my/getMyOrderList")
    Observable<ApiResponseData<AppGetMyOrderList>> getMyOrderList(@Header("token") String token, @Body RequestBody body);

    /**
     * The only call under the payment path prefix; every other account and order call sits under
     * /api/wj.my. The result decodes into AppCreateOrder.
     */
    @POST("/api/wj.wechat_payment/createAppOrder")
    Observable<ApiResponseData<AppCreateOrder>> createAppOrder(@Header("token") String token, @Body RequestBody body);


    /**
     * usedCandyData and getCandyData hit different paths, getCandyListUse and getCandyListGet, yet
     * both decode into AppGetCandyBean. That one model must therefore cover both lists.
     */
    @POST("/api/wj.my/getCandyListUse")
    Observable<ApiResponseData<AppGetCandyBean>> usedCandyData(@Header("token") String token, @Body RequestBody body);

    /**
     * The method name and the path differ here: getCandyData maps to getCandyListGet, not to the
     * getCandyList path below.
     */
    @POST("/api/wj.my/getCandyListGet")
    Observable<ApiResponseData<AppGetCandyBean>> getCandyData(@Header("token") String token, @Body RequestBody body);

    /**
     * The plain getCandyList path decodes into AppGetCandyList, which is a different model from
     * the one the two split lists above share.
     */
    @POST("/api/wj.my/getCandyList")
    Observable<ApiResponseData<AppGetCandyList>> getCandyList(@Header("token") String token, @Body RequestBody body);

    /* -------------------- 推荐与个人中心 -------------------- */

    /**
     * 获取个人中心 Banner
     *
     * @param body 请求参数体
     * @return Banner 列表响应
     */
    @POST("/api/wj.user/banner")
    Observable<ApiResponseData<AppHomeBanner>> getMineBanner(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取练习列表
     *
     * @param body 请求参数体
     * @return 练习列表响应
     */
    @POST("/api/wj.my/getPracticeList")
    Observable<ApiResponseData<AppGetPracticeList>> getPracticeList(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取任务练习列表。
     */
    @POST("/api/wj.task/getTaskPracticeList")
    Observable<ApiResponseData<AppGetPracticeList>> getTaskPracticeList(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取任务练习详情。
     */
    @POST("/api/wj.task/getTaskPracticeDetails")
    Observable<ApiResponseData<ActionGetTaskPracticeDetails>> getTaskPracticeDetails(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取学生任务列表。
     */
    @POST("/api/wj.home_task/student_task_list")
    Observable<ApiResponseData<AppGetTaskList>> getTaskList(@Header("token") String token, @Body RequestBody body);

    /**
     * Task statistics come from the same /api/wj.task prefix as getIsTask and the practice calls.
     * Each of these calls has its own response model.
     */
    @POST("/api/wj.task/getTopTaskStat")
    Observable<ApiResponseData<AppGetTopTaskStat>> getTopTaskStat(@Header("token") String token, @Body RequestBody body);

    /**
     * Personal tasks are read from /api/wj.task, while getTaskList reads /api/wj.home_task. The
     * two lists decode into different models, AppGetPersonalTask and AppGetTaskList.
     */
    @POST("/api/wj.task/getPersonalTask")
    Observable<ApiResponseData<AppGetPersonalTask>> getPersonalTask(@Header("token")String token, @Body RequestBody body);

    /**
     * 设备绑定接口
     *
     * @param body 请求参数体
     * @return 设备绑定操作的响应
     */
    @POST("/apix/v1/user/device/bind")
    Observable<ApiResponseData<String>> bindDevice(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取反馈类型列表。
     */
    @POST("/api/wj.feedback/index")
    Observable<ApiResponseData<List<AppGetVipFeedBack>>> getVipFeedBack(@Header("token") String token, @Body RequestBody body);

    /* -------------------- 推荐、收藏与反馈 -------------------- */
    /**
     * 获取热门动作列表
     *
     * @param body 请求参数体
     * @return 热门动作列表响应
     */
    @POST("/api/wj.home_page/hotMoves")
    Observable<ApiResponseData<List<AppHotMove>>> getHotMoves(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取常用动作列表
     *
     * @param body 请求参数体
     * @return 常用动作列表响应
     */
    @POST("/api/wj.home_page/myFrequentMoves")
    Observable<ApiResponseData<List<AppMyFrequentMove>>> getMyFrequentMoves(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取进阶示范动作列表
     *
     * @param body 请求参数体
     * @return 进阶示范动作列表响应
     */
    @POST("/api/wj.home_page/getNextStep")
    Observable<ApiResponseData<AppAdvanceRecommendMove>> getNextStep(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取首页推荐动作列表。
     */
    @POST("/api/wj.home_page/newHomeRecommend")
    Observable<ApiResponseData<AppNewRecommendMove>> getNewRecommendMoves(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取智能推荐动作列表
     *
     * @param body 请求参数体
     * @return 智能推荐动作列表响应
     */
    @POST("/api/wj.home_page/recommendMoves")
    Observable<ApiResponseData<AppRecommendMove>> getRecommendMoves(@Header("token") String token, @Body RequestBody body);


    /**
     * Reuses AppNewRecommendMove, the same model as getNewRecommendMoves. The recommendList and
     * newHomeRecommend responses therefore parse into one class, and changing it affects both.
     */
    @POST("/api/wj.home_page/recommendList")
    Observable<ApiResponseData<AppNewRecommendMove>> getMoreRecommendList(@Header("token") String token, @Body RequestBody body);

    /**
     * 获取推荐分类列表。
     */
    @POST("/api/wj.action_category/index")
    Observable<ApiResponseData<List<AppRecommendCategory>>> getRecommendCategory(@Header("token") String token, @Body RequestBody body);

    /**
     * 收藏列表接口
     *
     * @param body 请求参数体
     * @return 收藏列表响应
     */
    @POST("/api/wj.favourite/list")
    Observable<ApiResponseData<AppGetMyFavouriteList>> getMyFavouriteList(@Header("token") String token, @Body RequestBody body);

    /**
     * 收藏功能
     *
     * @param body 请求参数体
     * @return 收藏成功与否
     */
    @POST("/api/wj.favourite/toggle")
    Observable<ApiResponseData<AppToggleFavourite>> toggleFavourite(@Header("token") String token, @Body RequestBody body);

    /**
     * 提交意见反馈
     *
     * @param body 请求参数体
     * @return 反馈结果
     */
    @POST("/api/wj/user_feedback/add")
    Observable<ApiResponseData<FeedBackBean>> sendFeedBack(@Header("token") String token, @Body RequestBody body);

    /* -------------------- 邀请与分享 -------------------- */

    /**
     * 获取邀请弹窗配置
     * @return 邀请弹窗配置响应
     */
    @POST("/api/wj.invite/prompt")
    Observable<ApiResponseData<AppInvitePrompt>> invitePrompt(@Header("token") String token, @Body RequestBody body);

    /* -------------------- 系统初始化与资源 -------------------- */

    /**
     * 获取客户端检测配置。
     */
    @POST("/api/wj.client_config/getDetectionConfig")
    Observable<ApiResponseData<AppClientColdSettings>> getDetectionConfig(@Body RequestBody body);

    /**
     * 获取七牛上传令牌。
     */
    @POST("/apix/v1/upload/token")
    Observable<ApiResponseData<QiNiuTokenBean>> getQiNiuToken(@Header("token") String token, @Body RequestBody body);


    /**
     * 获取客户端版本信息。
     */
    @POST("/api/wj.versions/index")
    Observable<ApiResponseData<List<AppGetUpdateInfo>>> getAppVersion(@Body RequestBody body);

    /**
     * 启动初始化。
     *
     * @param body 请求参数体
     * @return 服务端下发的配置信息
     */
    @POST("/api/wj.start/init")
    Observable<ApiResponseData<AppConfigInfo>> getAppInitConfig(@Body RequestBody body);

    /**
     * 获取首页导航标签列表。
     */
    @GET("/apix/v1/menu/home")
    Observable<ApiResponseData<List<HomeTabResp>>> getHomeTabList(@Header("token") String token);

    /**
     * Like the login, register, init, version and detection-config calls, this one sends no token
     * header, so only the interceptor's common headers go with it. The SMS result decodes into
     * AppLoginSms.
     */
    @POST("/api/sms/send")
    Observable<ApiResponseData<AppLoginSms>> sendSms(@Body RequestBody body);

}
