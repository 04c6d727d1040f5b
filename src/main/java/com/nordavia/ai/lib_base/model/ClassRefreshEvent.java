package com.nordavia.ai.lib_base.model;

/**
 * 班级刷新通知事件。
 */
public class ClassRefreshEvent {
}
