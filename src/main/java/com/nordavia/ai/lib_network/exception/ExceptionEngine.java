/*
 * Maps any Throwable raised during a request to an ApiException by testing its type in a fixed
 * order and returning on the first match, keeping the original error as the cause.
 */
package com.nordavia.ai.lib_network.exception;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把请求中的各种异常转换成带中文提示的 ApiException。
 */
public class ExceptionEngine {

    private ExceptionEngine() {
    }

    /**
     * Anything that matches none of the checks, including a null argument (instanceof is false for
     * null), falls through to UNKONW with a generic message and a null cause.
     */
    public static ApiException handleException(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // Example: a 404 response becomes code HTTP_ERROR (1003) with 404 shown inside the
            // brackets of the message; the HTTP status itself is not kept as the code.
            return new ApiException(e, ErrorType.HTTP_ERROR, "网络错误(" + httpException.code() + ")，请稍后重试");
        }
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Server codes and messages pass through unchanged, so a caller can react to a code
            // such as 401 rather than to a local one.
            return new ApiException(e, serverException.code, serverException.getMessage());
        }
        if (e instanceof JsonParseException) {
            return new ApiException(e, ErrorType.PARSE_ERROR, "数据解析错误");
        }
        if (e instanceof SocketTimeoutException) {
            return new ApiException(e, ErrorType.TIMEOUT_ERROR, "网络连接超时，请稍后重试");
        }
        // A refused connection and a failed host lookup both end up as NETWORK_ERROR with the same
        // message.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ApiException(e, ErrorType.NETWORK_ERROR, "网络连接失败，请检查网络");
        }
        return new ApiException(e, ErrorType.UNKONW, "未知错误");
    }
}
