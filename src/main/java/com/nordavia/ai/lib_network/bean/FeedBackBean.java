package com.nordavia.ai.lib_network.bean;

/**
 * 提交意见反馈的结果。
 */
public class FeedBackBean {

}
