/*
 * Declares the screen-side callbacks for class membership and homework: checking membership,
 * personal tasks, finding and joining a class, statistics, the task list and the class list.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.AppGetClassList;
import com.nordavia.ai.lib_network.bean.AppGetIsTask;
import com.nordavia.ai.lib_network.bean.AppGetPersonalTask;
import com.nordavia.ai.lib_network.bean.AppGetTaskList;
import com.nordavia.ai.lib_network.bean.AppGetTopTaskStat;
import com.nordavia.ai.lib_network.bean.AppQueryClass;

/**
 * 班级与作业（TaskModel）的界面回调。
 */
public interface TaskDataContract {
    /**
     * 是否已加入班级
     */
    interface ActionGetIsTaskView {
        void onActionGetIsTaskSuccess(AppGetIsTask bean);

        void onActionGetIsTaskFailed(String errorMsg);
    }

    /**
     * 个人任务
     */
    interface ActionGetPersonalTaskView {
        void onActionGetPersonalTaskSuccess(AppGetPersonalTask bean);

        void onActionGetPersonalTaskFailed(String errorMsg);
    }

    /**
     * 按邀请码查询班级
     */
    interface ActionQueryClassView {
        void onActionQueryClassSuccess(AppQueryClass appQueryClass);

        void onActionQueryClassFailed(String errorMsg);
    }

    /**
     * 加入班级
     */
    interface ActionJoinClassView {
        /**
         * Joining reports success with no data, so the screen must reload anything it needs
         * afterwards.
         */
        void onActionJoinClassSuccess();

        void onActionJoinClassFailed(String errorMsg);
    }

    /**
     * 作业统计
     */
    interface ActionGetTopTaskStatView {
        void onActionGetTopTaskStatSuccess(AppGetTopTaskStat appGetTopTaskStat);

        void onActionGetTopTaskStatFailed(String errorMsg);
    }

    /**
     * 作业列表
     */
    interface ActionAppGetTaskListView {
        void onAppGetTaskListSuccess(AppGetTaskList patientList);

        void onAppGetTaskListFailed(String msg);
    }

    /**
     * 班级列表与退出班级
     */
    interface ActionAppGetClassListView {
        /**
         * One view receives both the class-list results and the quit-class results, so a screen
         * implementing it must handle both pairs, even if it only lists classes.
         */
        void onAppGetClassListSuccess(AppGetClassList classList);

        void onAppGetClassListFailed(String errorMsg);

        void onAppQuitClassSuccess();

        void onAppQuitClassError(String errorMsg);
    }
}
