/*
 * Declares a single callback pair for fetching invite sharing content: success delivers an
 * AppInvitePrompt, failure a message string.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.AppInvitePrompt;

/**
 * 分享邀请（AppShareModel）的界面回调。
 */
public interface AppShareContract {
    /**
     * 邀请好友的分享内容
     */
    interface ActionInvitePromptView {
        void onActionInvitePromptSuccess(AppInvitePrompt appInvitePrompt);

        void onActionInvitePromptFailed(String msg);
    }
}
