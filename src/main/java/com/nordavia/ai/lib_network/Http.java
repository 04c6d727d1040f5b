/*
 * Lazily builds and holds two OkHttp/Retrofit pairs: a general pair and an upload pair with much
 * longer timeouts. Both clients run the common-header interceptor first and then
 * OkHttpInterceptor. Both Retrofits read NetWorkHelper's base URL when they are built. All four
 * instances sit in static fields behind synchronized static accessors. The setters can replace or
 * clear an instance, and a cleared field is rebuilt on its next access.
 */
package com.nordavia.ai.lib_network;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * OkHttp 与 Retrofit 的单例工厂。
 * <p>
 * 统一在这里完成公共请求头、拦截器、超时和并发策略的配置。
 */
public class Http {

    private static OkHttpClient OKHTTPCLIENT;
    private static Retrofit RETROFIT;
    private static OkHttpClient UPLOAD_OKHTTPCLIENT;
    private static Retrofit UPLOAD_RETROFIT;

    /**
     * 统一补充请求公共头，避免每个接口都重复设置 UA、设备 token 与设备信息。
     */
    private static final Interceptor M_HEADER_INTERCEPTOR = chain -> {
        // getCommonHeaders runs on every request, so values such as the stored device token are
        // read fresh each time instead of being frozen when the client is built.
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : NetworkHeaderProvider.getCommonHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    };

    public static synchronized void setRetrofit(Retrofit retrofit) {
        Http.RETROFIT = retrofit;
    }

    public static synchronized void setUploadRetrofit(Retrofit retrofit) {
        Http.UPLOAD_RETROFIT = retrofit;
    }

    public static synchronized void setOkHttpClient(OkHttpClient okHttpClient) {
        Http.OKHTTPCLIENT = okHttpClient;
    }

    public static synchronized void setUploadOkHttpClient(OkHttpClient okHttpClient) {
        Http.UPLOAD_OKHTTPCLIENT = okHttpClient;
    }

    /**
     * 根据 ApiService 类型创建接口实现。
     *
     * @param apiService service 类型
     * @param <T>        service 泛型
     * @return Retrofit 动态代理对象
     */
    public <T> T getApiService(Class<T> apiService) {
        setRetrofit(getRetrofit());
        // Retrofit.create builds a new proxy on every call, so callers that keep the returned
        // service avoid repeating that work.
        return RETROFIT.create(apiService);
    }

    public <T> T getUploadApiService(Class<T> apiService) {
        setUploadRetrofit(getUploadRetrofit());
        return UPLOAD_RETROFIT.create(apiService);
    }

    /**
     * 懒加载持有类实现单例。
     */
    public static Http getInstance() {
        return HttpHolder.HOLDER;
    }

    private static final class HttpHolder {
        private static final Http HOLDER = new Http();
    }

    /**
     * The JVM initialises HttpHolder only when getInstance first touches it, which yields one
     * lazily created instance without explicit locking.
     */
    private Http() {
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (null == OKHTTPCLIENT) {
            // With these settings the pool keeps up to 32 idle connections for 20 s each.
            // Connecting may take 15 s and each read or write 60 s. Retry on connection failure is
            // off, so a failed connect surfaces to the subscriber.
            setOkHttpClient(new OkHttpClient.Builder()
                    //公共参数
                    .addInterceptor(M_HEADER_INTERCEPTOR)
                    .addInterceptor(OkHttpInterceptor.instance())
                    .dispatcher(getDispatcher())
                    .connectionPool(new ConnectionPool(32, 20, TimeUnit.SECONDS))
                    //设置超时
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .protocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2))
                    //关闭连接失败重试
                    .retryOnConnectionFailure(false)
                    .build());
        }
        return OKHTTPCLIENT;
    }

    public static synchronized OkHttpClient getUploadOkhttpclient() {
        if (null == UPLOAD_OKHTTPCLIENT) {
            // Idle upload connections expire after 5000 ms, and reads and writes may each stall
            // for up to 30 minutes. Protocols and retry behaviour are left at OkHttp's defaults.
            setUploadOkHttpClient(new OkHttpClient.Builder()
                    //公共参数
                    .addInterceptor(M_HEADER_INTERCEPTOR)
                    .addInterceptor(OkHttpInterceptor.instance())
                    .dispatcher(getDispatcher())
                    .connectionPool(new ConnectionPool(32, 5000, TimeUnit.MILLISECONDS))
                    //设置超时
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.MINUTES)
                    .writeTimeout(30, TimeUnit.MINUTES)
                    .build());
        }
        return UPLOAD_OKHTTPCLIENT;
    }

    private static Dispatcher getDispatcher() {
        // Each client gets a fresh Dispatcher, so the two clients do not share limits; each allows
        // 10 concurrent requests per host.
        Dispatcher dispatcher = new Dispatcher();
        //设置单个host上的最大请求数
        dispatcher.setMaxRequestsPerHost(10);
        return dispatcher;
    }

    public static synchronized Retrofit getRetrofit() {
        if (null == RETROFIT) {
            // The base URL is read only at this point. A later NetWorkHelper.init with another URL
            // has no effect until setRetrofit(null) forces a rebuild, and Retrofit rejects a null
            // base URL.
            setRetrofit(new Retrofit.Builder()
                    .baseUrl(NetWorkHelper.getmBaseUrl())
                    .client(getOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(CustomGsonConverterFactory.create())
                    .build());
        }
        return RETROFIT;
    }

    public static synchronized Retrofit getUploadRetrofit() {
        if (null == UPLOAD_RETROFIT) {
            setUploadRetrofit(new Retrofit.Builder()
                    .baseUrl(NetWorkHelper.getmBaseUrl())
                    .client(getUploadOkhttpclient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(CustomGsonConverterFactory.create())
                    .build());
        }
        return UPLOAD_RETROFIT;
    }

}
