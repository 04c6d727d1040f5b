/*
 * A constants-only holder whose local codes run from 1000 to 1005, so they never collide with the
 * small codes the server sends; the private constructor prevents instances.
 */
package com.nordavia.ai.lib_network.exception;

/**
 * 本地错误码，与服务端的 code（0、1、401、410）区分开。
 */
public class ErrorType {
    /** 未知错误 */
    public static final int UNKONW = 1000;
    /** 数据解析错误 */
    public static final int PARSE_ERROR = 1001;
    /** 网络连接错误 */
    public static final int NETWORK_ERROR = 1002;
    /** HTTP 错误 */
    public static final int HTTP_ERROR = 1003;
    /** 连接超时 */
    public static final int TIMEOUT_ERROR = 1004;
    /** 解析对象为空 */
    public static final int EMPTY_BEAN = 1005;

    private ErrorType() {
    }
}
