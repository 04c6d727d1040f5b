/*
 * Declares the screen-side callbacks for logging in by one-tap or SMS code, sending the code,
 * saving student details, loading user info and deleting the account.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.AppLoginInfo;
import com.nordavia.ai.lib_network.bean.AppLoginSms;
import com.nordavia.ai.lib_network.bean.AppSaveStudent;
import com.nordavia.ai.lib_network.bean.AppUserInfo;

/**
 * 登录、账号与学生资料（LoginModel）的界面回调。
 */
public interface LoginDataContract {
    /**
     * 一键登录
     */
    interface ActionJiGuangLoginView {
        void onActionJiGuangLoginSuccess(AppLoginInfo appLoginInfo);

        void onActionJiGuangLoginFailed(String msg);

        /**
         * The one-tap, SMS-send and SMS-login views each have a separate account-deleted callback
         * besides success and failure, so a deleted account can be handled apart from ordinary
         * error messages.
         */
        void onActionAccountDeleted();
    }

    /**
     * 发送短信验证码
     */
    interface ActionSendSmsCodeView {
        void onActionSendSuccess(AppLoginSms appLoginSms);

        void onActionSendFailed(String msg);

        void onActionAccountDeleted();
    }

    /**
     * 短信验证码登录
     */
    interface ActionLoginView {
        void onActionLoginSuccess(AppLoginInfo appLoginInfo);

        void onActionLoginFailed(String msg);

        void onActionAccountDeleted();
    }

    /**
     * 保存学生资料
     */
    interface ActionSaveStudentView {
        void onActionSaveStudentSuccess(AppSaveStudent result);

        void onActionSaveStudentFailed(String msg);
    }

    /**
     * 用户信息
     */
    interface ActionGetUserInfoView {
        void onActionGetUserInfoSuccess(AppUserInfo appUserInfo);

        void onActionGetUserInfoFailed(String msg);
    }

    /**
     * 注销账号
     */
    interface ActionDeleteAccountView {
        /**
         * Success still carries a boolean, so an implementer has to check its value rather than
         * treating the callback itself as proof of deletion.
         */
        void onActionDeleteAccountSuccess(boolean isSuccess);

        void onActionDeleteAccountFailed(String errorMsg);
    }
}
