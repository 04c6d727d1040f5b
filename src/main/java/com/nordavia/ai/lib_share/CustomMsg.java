/*
 * Holds the action and url read from a push message's custom JSON payload.
 */
package com.nordavia.ai.lib_share;

/**
 * 自定义消息
 */
public class CustomMsg {
    private String action;
    private String url;

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

}
