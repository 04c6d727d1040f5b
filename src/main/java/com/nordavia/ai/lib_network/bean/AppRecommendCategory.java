/*
 * Read-only pair of a display name and an int type, where type is 0 when missing.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 推荐分类，type 作为推荐列表的分类参数。
 */
public class AppRecommendCategory {
    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
