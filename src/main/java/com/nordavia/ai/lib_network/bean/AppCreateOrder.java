/*
 * Holds the payment parameters parsed from the create-order response as read-only fields, to be
 * passed on unchanged.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 创建微信支付订单的结果，即调起微信支付的参数。
 */
public class AppCreateOrder {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * A long, so values above 2,147,483,647 still parse without overflow.
     */
    private long timestamp;
    private String sign;
    private String notify_url;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getNotify_url() {
        return notify_url;
    }
}
