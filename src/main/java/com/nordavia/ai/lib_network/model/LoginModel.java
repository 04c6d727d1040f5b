/*
 * Sends the login, SMS, registration, student-profile, user-info and account-deletion requests
 * through the HTTP_SERVICE inherited from BaseModel, and hands each outcome to one of six view
 * callbacks given to the constructor. Each public method builds a JSON RequestBody, composes the
 * call with CommonTransformerT and subscribes a CommonSubscriber. That subscriber's onNext splits
 * on isSuccess(), and its onError reports the exception message. Calls that need authentication
 * read the token from SharedPreferencesUtil at call time, so a token saved after construction is
 * still used. getUserInfo also starts a second request, and its result is written into shared
 * preferences rather than reported to a view.
 */
package com.nordavia.ai.lib_network.model;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.base.BaseModel;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.AppHomeSchoolContext;
import com.nordavia.ai.lib_network.bean.AppLoginInfo;
import com.nordavia.ai.lib_network.bean.AppLoginSms;
import com.nordavia.ai.lib_network.bean.AppSaveStudent;
import com.nordavia.ai.lib_network.bean.AppUserInfo;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginModel extends BaseModel {

    /**
     * Parsed on every request; OkHttp takes the charset from it when encoding the String bodies,
     * so all bodies go out as UTF-8.
     */
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    /**
     * Each callback field serves exactly one request method: this one jiGuangLogin, then sendSms,
     * mobileRegister, saveStudent, getUserInfo and deleteAccount in order. Each is called without
     * a null check, so any method the caller invokes needs its callback supplied.
     */
    private LoginDataContract.ActionJiGuangLoginView actionJiGuangLoginView;

    private LoginDataContract.ActionSendSmsCodeView actionSendSmsCodeView;

    private LoginDataContract.ActionLoginView actionLoginView;

    private LoginDataContract.ActionSaveStudentView actionSaveStudentView;

    private LoginDataContract.ActionGetUserInfoView actionGetUserInfoView;

    private LoginDataContract.ActionDeleteAccountView actionDeleteAccountView;

    public LoginModel(LoginDataContract.ActionJiGuangLoginView actionJiGuangLoginView,
                      LoginDataContract.ActionSendSmsCodeView actionSendSmsCodeView,
                      LoginDataContract.ActionLoginView actionLoginView,
                      LoginDataContract.ActionSaveStudentView actionSaveStudentView,
                      LoginDataContract.ActionGetUserInfoView actionGetUserInfoView,
                      LoginDataContract.ActionDeleteAccountView actionDeleteAccountView) {
        this.actionJiGuangLoginView = actionJiGuangLoginView;
        this.actionSendSmsCodeView = actionSendSmsCodeView;
        this.actionLoginView = actionLoginView;
        this.actionSaveStudentView = actionSaveStudentView;
        this.actionGetUserInfoView = actionGetUserInfoView;
        this.actionDeleteAccountView = actionDeleteAccountView;
    }

    public void jiGuangLogin(String jiguangToken){
        // The token string is sent verbatim as the body, so the caller must pass text that is
        // already JSON; nothing here wraps or escapes it.
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),jiguangToken);
        HTTP_SERVICE.jiGuangLogin(requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppLoginInfo>>() {
            @Override
            public void onNext(ApiResponseData<AppLoginInfo> appLoginInfoApiResponseData) {
                // There are three outcomes. Success passes the data object. A non-success flagged
                // by isAccountDeleted() goes to onActionAccountDeleted instead of the failure
                // callback. Any other non-success passes the server message.
                if(appLoginInfoApiResponseData.isSuccess()){
                    actionJiGuangLoginView.onActionJiGuangLoginSuccess(appLoginInfoApiResponseData.getData());
                }else {
                    if (appLoginInfoApiResponseData.isAccountDeleted()) {
                        actionJiGuangLoginView.onActionAccountDeleted();
                    } else {
                        actionJiGuangLoginView.onActionJiGuangLoginFailed(appLoginInfoApiResponseData.getMsg());
                    }
                }
            }

            @Override
            protected void onError(ApiException e) {
                // CommonSubscriber's base handling runs first. Transport and conversion errors
                // then reach the same failure callback as a non-success response, never the
                // account-deleted one.
                super.onError(e);
                actionJiGuangLoginView.onActionJiGuangLoginFailed(e.getMessage());
            }
        });
    }

    public void sendSms(String jsonStr){
        // As in jiGuangLogin, jsonStr goes out unchanged, so the caller builds the SMS request
        // JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),jsonStr);
        HTTP_SERVICE.sendSms(requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppLoginSms>>() {
            @Override
            public void onNext(ApiResponseData<AppLoginSms> appLoginInfoApiResponseData) {
                // Same three-way split as jiGuangLogin, reported to the SMS view.
                if(appLoginInfoApiResponseData.isSuccess()){
                    actionSendSmsCodeView.onActionSendSuccess(appLoginInfoApiResponseData.getData());
                }else {
                    if (appLoginInfoApiResponseData.isAccountDeleted()) {
                        actionSendSmsCodeView.onActionAccountDeleted();
                    } else {
                        actionSendSmsCodeView.onActionSendFailed(appLoginInfoApiResponseData.getMsg());
                    }
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionSendSmsCodeView.onActionSendFailed(e.getMessage());
            }
        });
    }

    public void mobileRegister(String mobile,String code){
        Map<String,String> map = new HashMap<>();
        map.put("mobile",mobile);
        map.put("code",code);
        // The body has exactly the mobile and code fields. No stored token is read, unlike
        // saveStudent, getUserInfo and deleteAccount.
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.mobileRegister(requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppLoginInfo>>() {
            @Override
            public void onNext(ApiResponseData<AppLoginInfo> appLoginInfoApiResponseData) {
                // Registration reports through actionLoginView with the same account-deleted split
                // as the other login calls.
                if(appLoginInfoApiResponseData.isSuccess()){
                    actionLoginView.onActionLoginSuccess(appLoginInfoApiResponseData.getData());
                }else {
                    if (appLoginInfoApiResponseData.isAccountDeleted()) {
                        actionLoginView.onActionAccountDeleted();
                    } else {
                        actionLoginView.onActionLoginFailed(appLoginInfoApiResponseData.getMsg());
                    }
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionLoginView.onActionLoginFailed(e.getMessage());
            }
        });
    }

    /**
     * 创建或者更新学生
     * @param birthday  学生生日
     * @param gender    学生性别
     * @param avatar    学生头像地址
     * @param nickname  学生昵称
     */
    public void saveStudent(String birthday, int gender, String avatar, String nickname, int dideiFlag) {
        // Passing -1 makes the six-argument overload leave dance_age_type out, so this form never
        // sends it.
        saveStudent(birthday, gender, avatar, nickname, dideiFlag, -1);
    }

    /**
     * Birthday, avatar and nickname are always put in the body. Gender, flag and dance_age_type
     * are added only when the argument is zero or more, so a negative value means "omit". For
     * example, gender 1, dideiFlag -1 and danceAgeType 2 give birthday, gender 1, avatar, nickname
     * and dance_age_type 2, with no flag key.
     */
    public void saveStudent(String birthday, int gender, String avatar, String nickname, int dideiFlag, int danceAgeType) {
        // Object values let the strings and ints share one map.
        Map<String,Object> param = new HashMap<>();
        param.put("birthday",birthday);
        if (gender >= 0) {
            param.put("gender", gender);
        }
        param.put("avatar",avatar);
        param.put("nickname",nickname);
        if (dideiFlag >= 0) {
            param.put("flag", dideiFlag);
        }
        if (danceAgeType >= 0) {
            param.put("dance_age_type", danceAgeType);
        }
        // Read at call time; when no token is stored, the empty default is passed on as the token
        // argument.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(param));
        HTTP_SERVICE.saveStudent(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppSaveStudent>>() {
            @Override
            public void onNext(ApiResponseData<AppSaveStudent> appSaveStudentApiResponseData) {
                // Unlike the login calls, there is no account-deleted branch here; every
                // non-success goes to onActionSaveStudentFailed.
                if(appSaveStudentApiResponseData.isSuccess()){
                    actionSaveStudentView.onActionSaveStudentSuccess(appSaveStudentApiResponseData.getData());
                }else {
                    actionSaveStudentView.onActionSaveStudentFailed(appSaveStudentApiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionSaveStudentView.onActionSaveStudentFailed(e.getMessage());
            }
        });
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(){
        // Left empty, so the request body carries no fields.
        Map<String,String> map = new HashMap<>();
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        // Started before the user-info request and independent of it. Its outcome never reaches
        // the view, and a failure there does not affect getUserInfo's own callback.
        fetchHomeSchoolContext(token);
        HTTP_SERVICE.getUserInfo(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppUserInfo>>() {
            @Override
            public void onNext(ApiResponseData<AppUserInfo> apiResponseData) {
                if(apiResponseData.isSuccess()){
                    actionGetUserInfoView.onActionGetUserInfoSuccess(apiResponseData.getData());
                }else {
                    actionGetUserInfoView.onActionGetUserInfoFailed(apiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionGetUserInfoView.onActionGetUserInfoFailed(e.getMessage());
            }
        });
    }

    /**
     * Caches the context only when the response succeeds with non-null data. A non-success, null
     * data or error leaves previously stored values as they were.
     */
    private void fetchHomeSchoolContext(String token) {
        HTTP_SERVICE.getHomeSchoolContext(token).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData<AppHomeSchoolContext>>() {
            @Override
            public void onNext(ApiResponseData<AppHomeSchoolContext> apiResponseData) {
                if (apiResponseData.isSuccess() && apiResponseData.getData() != null) {
                    saveHomeSchoolContext(apiResponseData.getData());
                }
            }

            @Override
            protected void onError(ApiException e) {
                // 失败时静默忽略
            }
        });
    }

    /**
     * Every key is rewritten on each successful fetch, even when a section is missing: a null
     * user, student or campus stores empty strings for its keys, replacing values from an earlier
     * fetch. For example, a context with no current campus clears the org and campus ids and names
     * while still saving the user and student fields.
     */
    private void saveHomeSchoolContext(AppHomeSchoolContext context) {
        AppHomeSchoolContext.User user = context.getUser();
        AppHomeSchoolContext.Student student = context.getCurrent_student();
        AppHomeSchoolContext.Campus campus = context.getCurrent_campus();

        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_HOME_SCHOOL_USER_ID,
                text(user == null ? null : user.getUser_id()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_HOME_SCHOOL_NICKNAME,
                text(user == null ? null : user.getNickname()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_HOME_SCHOOL_MOBILE,
                text(user == null ? null : user.getMobile()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_HOME_SCHOOL_AVATAR,
                text(user == null ? null : user.getAvatar()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_STUDENT_ID,
                text(student == null ? null : student.getStudent_id()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_STUDENT_NAME,
                text(student == null ? null : student.getName()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_STUDENT_AVATAR,
                text(student == null ? null : student.getAvatar()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_CURRENT_ORG_ID,
                text(campus == null ? null : campus.getOrg_id()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_CURRENT_ORG_NAME,
                text(campus == null ? null : campus.getOrg_name()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_CURRENT_CAMPUS_ID,
                text(campus == null ? null : campus.getCampus_id()));
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_CURRENT_CAMPUS_NAME,
                text(campus == null ? null : campus.getCampus_name()));
        // Binding flag and unread count come from the context itself, so they are saved even when
        // all three sections are null.
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_HAS_BINDING,
                context.isHas_binding());
        SharedPreferencesUtil.saveIntData(SharedPreferencesUtil.SP_KEY_UNREAD_MESSAGE_COUNT,
                context.getUnread_message_count());
    }

    /**
     * Turns null into an empty string so each string key gets a concrete value; non-null values
     * pass through unchanged.
     */
    private String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * 注销账号
     */
    public void deleteAccount(){
        Map<String,String> map = new HashMap<>();
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN,"");
        // Empty body as in getUserInfo; only the stored token accompanies the request.
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        // Raw ApiResponseData, because no data payload is read; only the success flag and message
        // are used.
        HTTP_SERVICE.deleteAccount(token,requestBody).compose(new CommonTransformerT<>()).subscribe(new CommonSubscriber<ApiResponseData>() {
            @Override
            public void onNext(ApiResponseData apiResponseData) {
                if(apiResponseData.isSuccess()){
                    // isSuccess() is true in this branch, so the view always receives true here.
                    actionDeleteAccountView.onActionDeleteAccountSuccess(apiResponseData.isSuccess());
                }else {
                    actionDeleteAccountView.onActionDeleteAccountFailed(apiResponseData.getMsg());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                actionDeleteAccountView.onActionDeleteAccountFailed(e.getMessage());
            }
        });
    }


}
