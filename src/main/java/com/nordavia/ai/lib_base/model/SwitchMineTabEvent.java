package com.nordavia.ai.lib_base.model;

/**
 * 切换到「我的」Tab 的通知事件。
 */
public class SwitchMineTabEvent {
}
