/*
 * Downloads an APK with OkHttp into the app's external Downloads directory and announces the
 * finished file through a local broadcast. download() refuses to start while the static
 * isDownloading flag is set, streams the response to a fixed file name, and then calls
 * sendUntilReceived, which retries on the main Handler until a receiver takes the broadcast. Every
 * failure path goes through onDownloadFailed, which clears the flag so the user can try again.
 */
package com.nordavia.ai.lib_update.app;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包。下载完成后发本地广播 UPDATE_ACTION，extra "apk" 为安装包路径，由 MainActivity 安装。
 */
public class UpdateHelper {

    public static final String UPDATE_ACTION = "com.nordavia.ai.UPDATE_ACTION";
    private static final String APK_NAME = "app_update.apk";

    /**
     * volatile because it is set on the calling thread and cleared on OkHttp's callback thread.
     */
    private static volatile boolean isDownloading;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private UpdateHelper() {
    }

    public static void download(Context context, String apkUrl) {
        if (isDownloading) {
            ToastUtils.showText("新版本正在下载中");
            return;
        }
        isDownloading = true;
        // The application context is captured so the callback, which may outlive the calling page,
        // keeps no page alive.
        Context appContext = context.getApplicationContext();
        // The fixed file name means each download overwrites the previous APK.
        File apkFile = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        Request request = new Request.Builder().url(apkUrl).build();
        // A new client is built for each download; enqueue runs the call off the calling thread
        // and calls back on an OkHttp background thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the early HTTP
                // error return.
                try (Response body = response) {
                    if (!body.isSuccessful()) {
                        // Example: a 404 reply ends up in the log as HTTP 404 and the flag is
                        // cleared.
                        onDownloadFailed("HTTP " + body.code());
                        return;
                    }
                    // Copies in 8192-byte chunks; out is closed when this block ends, so the file
                    // is complete before the broadcast announces it.
                    try (InputStream in = body.body().byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // Cleared only after the whole file is written, so a second tap while bytes
                    // are still streaming is still turned away.
                    isDownloading = false;
                    Intent intent = new Intent(UPDATE_ACTION);
                    intent.putExtra("apk", apkFile.getAbsolutePath());
                    sendUntilReceived(appContext, intent, 0);
                } catch (Exception e) {
                    onDownloadFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 启动时 MainActivity 要 3 秒后才注册接收者；下载先完成时每秒重发一次，直到有接收者（最多 60 次）。
     */
    private static void sendUntilReceived(Context context, Intent intent, int tries) {
        // sendBroadcast returns false when no receiver matched; starting at tries 0 and stopping
        // once tries reaches 60, the intent is sent at most 61 times about one second apart, then
        // dropped without notice.
        if (!LocalBroadcastManager.getInstance(context).sendBroadcast(intent) && tries < 60) {
            MAIN_HANDLER.postDelayed(() -> sendUntilReceived(context, intent, tries + 1), 1000);
        }
    }

    private static void onDownloadFailed(String msg) {
        // Clearing the flag first lets the next download call start afresh.
        isDownloading = false;
        LogUtil.log("UpdateHelper.download() failed:" + msg);
        ToastUtils.showText("新版本下载失败，请稍后重试");
    }
}
