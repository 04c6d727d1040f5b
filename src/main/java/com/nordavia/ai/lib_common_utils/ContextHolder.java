package com.nordavia.ai.lib_common_utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordavia.ai.BuildConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局持有 Application Context、主线程 Handler 与后台线程池。
 * <p>
 * 需要在 Application.onCreate 中调用 {@link #init(Context)}。
 */
public class ContextHolder {

    /**
     * FileProvider 的 authority，与 Utils.getPathUri 使用的包名 + ".fileprovider" 一致。
     */
    public static final String FILE_PROVIDER = BuildConfig.APPLICATION_ID + ".fileprovider";

    /**
     * 主线程 Handler。
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 后台任务线程池。
     */
    public static ExecutorService executorService = Executors.newCachedThreadPool();

    private static Context context;

    private ContextHolder() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
