/*
 * Declares the screen-side callbacks for detection-model settings, the app start-up configuration
 * and version checks, each as a success method with data and a failure method with a message.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.AppClientColdSettings;
import com.nordavia.ai.lib_network.bean.AppConfigInfo;
import com.nordavia.ai.lib_network.bean.AppGetUpdateInfo;

import java.util.List;

/**
 * App 配置、初始化与版本检查（AppConfigModel）的界面回调。
 */
public interface AppConfigContract {
    /**
     * 检测模型配置
     */
    interface ActionDetectionConfigView {
        void onActionDetectionConfigSuccess(AppClientColdSettings response);

        void onActionDetectionConfigFailed(String msg);
    }

    /**
     * App 初始化配置
     */
    interface ActionGetAppInitConfigView {
        void onActionGetAppInitConfigSuccess(AppConfigInfo info);

        void onActionGetAppInitConfigFailed(String failed);
    }

    /**
     * 版本检查
     */
    interface ActionGetAppUpdateView {
        /**
         * Update info arrives as a list, so an empty list is a possible success and the
         * implementer decides what having no entries means.
         */
        void onActionGetAppUpdateSuccess(List<AppGetUpdateInfo> list);

        void onActionGetAppUpdateFailed(String failed);
    }
}
