/*
 * Carries the original Throwable as its cause, a public int code and a message that getMessage()
 * returns, which ExceptionEngine fills with ready-to-show text.
 */
package com.nordavia.ai.lib_network.exception;

/**
 * 统一的网络请求异常，交给 CommonSubscriber.onError。code 为 ErrorType 中的错误码或服务端返回的 code。
 */
public class ApiException extends Exception {

    public int code;

    public ApiException(Throwable throwable, int code, String message) {
        super(message, throwable);
        this.code = code;
    }
}
