/*
 * Being unchecked, it can be thrown from inside Rx mapping functions without a throws clause;
 * ExceptionEngine copies its code and message unchanged into an ApiException.
 */
package com.nordavia.ai.lib_network.exception;

/**
 * 服务端数据异常（空数据、无法解析的 data 等），code 为错误码或服务端返回的 code。
 */
public class ServerException extends RuntimeException {

    public int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }
}
