/*
 * Read-only holder for one feedback entry, made of a title, body text in center and a city name,
 * all Strings that stay null when absent.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 会员页的家长反馈 / 常见问题。
 */
public class AppGetVipFeedBack {
    private String title;
    private String center;
    private String city_name;

    public String getTitle() {
        return title;
    }

    public String getCenter() {
        return center;
    }

    public String getCity_name() {
        return city_name;
    }
}
