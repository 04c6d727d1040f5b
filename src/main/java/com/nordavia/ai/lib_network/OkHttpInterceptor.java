/*
 * Logs every HTTP exchange through LogUtil under the tag "OkHttp". It writes a "-->" line with
 * method and URL before the call goes on, then a "<--" line with status code, URL and elapsed
 * milliseconds once the response arrives. One eagerly created instance is shared through
 * instance().
 */
package com.nordavia.ai.lib_network;

import com.nordavia.ai.lib_common_utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求日志拦截器：公共请求头已由 Http 中的头部拦截器加好，这里记录请求、响应码与耗时。
 */
public class OkHttpInterceptor implements Interceptor {

    private static final String TAG = "OkHttp";
    /**
     * Created when the class loads; the private constructor below makes this the only instance.
     */
    private static final OkHttpInterceptor INSTANCE = new OkHttpInterceptor();

    private OkHttpInterceptor() {
    }

    public static OkHttpInterceptor instance() {
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Wall-clock start time; for example, a start at 1000 and a response at 1250 is logged as
        // "(250ms)".
        long start = System.currentTimeMillis();
        LogUtil.log(TAG, "--> " + request.method() + " " + request.url());
        // If proceed throws, no "<--" line is written and the IOException reaches the caller.
        Response response = chain.proceed(request);
        LogUtil.log(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        // The response is passed on without its body being read, so later consumers still receive
        // the full body.
        return response;
    }
}
