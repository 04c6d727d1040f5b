package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

/**
 * 服务端统一响应：{"code":int,"msg":String,"data":T}。
 * <p>
 * code：1 成功，0 业务失败，401 请先登录，410 账号已注销（均为 HTTP 200）。
 */
public class ApiResponseData<T> implements Serializable {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ACCOUNT_DELETED = 410;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isAccountDeleted() {
        return code == CODE_ACCOUNT_DELETED;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
