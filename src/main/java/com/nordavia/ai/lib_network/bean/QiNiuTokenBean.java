/*
 * Holds the three strings of an upload token reply, cdn_domain, upload_token and path, each stored
 * and returned unchanged with no checks and no joining of domain and path.
 */
package com.nordavia.ai.lib_network.bean;

public class QiNiuTokenBean {

    private String cdn_domain;
    private String upload_token;
    private String path;

    public String getCdn_domain() {
        return cdn_domain;
    }

    public void setCdn_domain(String cdn_domain) {
        this.cdn_domain = cdn_domain;
    }

    public String getUpload_token() {
        return upload_token;
    }

    public void setUpload_token(String upload_token) {
        this.upload_token = upload_token;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
