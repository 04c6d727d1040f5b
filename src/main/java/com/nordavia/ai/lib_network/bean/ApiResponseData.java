/*
 * Generic response envelope, where each service method's T decides the type of data. code has no
 * getter, so apart from the two helpers every other code, including 0 and 401, reads only as "not
 * success".
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 服务端统一响应：{"code":int,"msg":String,"data":T}。
 * <p>
 * code：1 成功，0 业务失败，401 请先登录，410 账号已注销（均为 HTTP 200）。
 */
public class ApiResponseData<T> {

    /**
     * A missing code parses as 0, so isSuccess() is false.
     */
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isAccountDeleted() {
        return code == 410;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
