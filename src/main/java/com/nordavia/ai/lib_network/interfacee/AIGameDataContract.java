/*
 * Groups the callback interfaces a screen implements to receive game-related results: each nested
 * interface pairs a success method carrying the parsed data with a failure method carrying a
 * message string.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.GameInfoResp;
import com.nordavia.ai.lib_network.bean.HomeTabResp;

import java.util.List;

/**
 * AI 比赛相关接口（HomeForGameModel）的界面回调。
 */
public interface AIGameDataContract {
    /**
     * 首页 Tab 配置
     */
    interface ActionTabView {
        void onActionGetTabSuccess(List<HomeTabResp> tabs);

        void onActionGetTabFailed(String errorInfo);
    }

    /**
     * 比赛信息
     */
    interface ActionGameInfoView {
        void onActionGetInfoSuccess(GameInfoResp resp);

        void onActionGetInfoFailed(String msg);
    }
}
