/*
 * Holds the server's latest version details as read-only fields.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * App 版本信息，internal_version_code 大于已安装版本号时提示升级。
 */
public class AppGetUpdateInfo {
    /**
     * Example: an installed code of 41 against a value of 42 means an upgrade is offered. A
     * missing key parses as 0.
     */
    private int internal_version_code;
    private String version_name;
    private String content;
    private String download_url;
    /**
     * A raw int flag with no boolean helper here.
     */
    private int is_force;

    public int getInternal_version_code() {
        return internal_version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getContent() {
        return content;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getIs_force() {
        return is_force;
    }
}
