/*
 * Holds an upload result that is filled only from JSON, with no setters.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 图片上传结果：url 为保存用的地址，fullurl 为可直接显示的完整地址。
 */
public class ActionUpload {
    private String url;
    private String fullurl;

    public String getUrl() {
        return url;
    }

    public String getFullurl() {
        return fullurl;
    }
}
