/*
 * Holds one filter option as a name string and a boolean click flag, both plain get/set properties
 * with no checks or defaults beyond null and false.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 棒棒糖记录的类型筛选项。
 */
public class LollipopTypeBean {
    private String name;
    private boolean click;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
