/*
 * Declares the screen-side callbacks for action detail, follow-along evaluation, uploads, practice
 * records and reports. Most nested interfaces pair a success method carrying one bean with a
 * failure method carrying a message string. A few break this pattern: the unique-id view has two
 * success methods and a message-less error, the in-screen check has no failure method, and the
 * warn view's success carries no data.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.ActionCheckInScreenInfo;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;
import com.nordavia.ai.lib_network.bean.ActionEvaluationEndInfo;
import com.nordavia.ai.lib_network.bean.ActionGetNewReport;
import com.nordavia.ai.lib_network.bean.ActionGetScoreResponse;
import com.nordavia.ai.lib_network.bean.ActionGetTaskPracticeDetails;
import com.nordavia.ai.lib_network.bean.ActionUpload;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;

/**
 * 动作详情、跟练评测、练习记录与报告（AiModel）的界面回调。
 */
public interface AiDataContract {
    /**
     * 动作详情
     */
    interface ActionDetailInfoView {
        void onActionDetailInfoSuccess(ActionDetailInfo bean);

        void onActionDetailInfoFailed(String errorMsg);
    }

    /**
     * 提交跟练结果
     */
    interface ActionEvaluationEndView {
        void onActionEvaluationEndSuccess(ActionEvaluationEndInfo info);

        void onActionEvaluationEndFailed(String errorMsg);
    }

    /**
     * 跟练评分
     */
    interface ActionGetScoreView {
        void onActionGetScoreViewSuccess(ActionGetScoreResponse response);

        void onActionGetScoreViewFailed(String errorMsg);
    }

    /**
     * 图片上传
     */
    interface ActionUploadView {
        void onActionUploadViewSuccess(ActionUpload upload);

        void onActionUploadViewFailed(String msg);
    }

    /**
     * 获取本次跟练的唯一 id
     */
    interface ActionGetUniqueId {
        /**
         * Both success methods receive the same kind of int id; the interface itself does not say
         * which one a given request triggers, so an implementer must handle both.
         */
        void onActionGetUniqueIdSuccess(int uniqueId);

        void onNormalGetUniqueIdSuccess(int uniqueId);

        /**
         * Unlike the other failure callbacks, this one carries no message, so the implementer
         * cannot show the reason.
         */
        void onActionGetUniqueIdError();
    }

    /**
     * 人是否完整入镜
     */
    interface ActionEvaluationClientCheckInScreenView {
        /**
         * Only a success method is declared, so an implementer gets no failure notification
         * through this interface.
         */
        void onActionEvaluationClientCheckInScreenViewSuccess(ActionCheckInScreenInfo info);
    }

    /**
     * 练习记录
     */
    interface ActionGetPracticeListView {
        /**
         * Takes the same AppGetPracticeList type as the practice-list callback in
         * PersonalCenterDataContract, so one handling routine can serve both.
         */
        void onActionGetPracticeListSuccess(AppGetPracticeList practiceList);

        void onActionGetPracticeListFailed(String msg);
    }

    /**
     * 作业练习详情
     */
    interface ActionGetTaskPracticeDetailsView {
        void onActionGetTaskPracticeDetailsSuccess(ActionGetTaskPracticeDetails details);

        void onActionGetTaskPracticeDetailsFailed(String errorMsg);
    }

    /**
     * 练习报告
     */
    interface ActionGetNewReportView {
        void onActionGetNewReportSuccess(ActionGetNewReport taskNewRevewReport);

        void onActionGetNewReportFailed(String errorMsg);
    }

    /**
     * 收藏 / 取消收藏
     */
    interface ActionToggleFavouriteView {
        /**
         * Success carries a single boolean named collected instead of a bean.
         */
        void onActionToggleFavouriteSuccess(boolean collected);

        void onActionToggleFavouriteFailed(String errorMsg);
    }

    /**
     * 练习提醒已读
     */
    interface ActionToggleWarnView {
        /**
         * Success has no parameters; only the fact that the call succeeded reaches the screen.
         */
        void onActionToggleWarnSuccess();

        void onActionToggleWarnFailed(String errorMsg);
    }
}
