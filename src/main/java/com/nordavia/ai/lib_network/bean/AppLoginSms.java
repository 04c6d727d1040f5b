package com.nordavia.ai.lib_network.bean;

/**
 * 发送短信验证码的结果。
 */
public class AppLoginSms {

}
