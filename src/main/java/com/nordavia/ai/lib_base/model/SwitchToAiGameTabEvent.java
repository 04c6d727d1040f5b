package com.nordavia.ai.lib_base.model;

/**
 * 切换到「AI 游戏」Tab 的通知事件。
 */
public class SwitchToAiGameTabEvent {
}
