/*
 * Holds one home tab entry, made of a name, a type and a url. A missing type reads as 0, which is
 * not 2.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 首页 Tab 配置，type == 2 为 AI 比赛。
 */
public class HomeTabResp {
    private String name;
    private int type;
    private String url;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
