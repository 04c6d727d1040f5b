package com.nordavia.ai.lib_base.model;

/**
 * 返回作业页面的通知事件。
 */
public class ReturnToHomeworkEvent {
}
