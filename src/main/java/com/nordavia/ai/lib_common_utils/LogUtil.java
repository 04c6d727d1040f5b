/*
 * Writes every message to Logcat at debug level. While the debug preference is on and a context
 * has been set, it also appends a time-stamped line to a separate file for each day.
 */
package com.nordavia.ai.lib_common_utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具。
 * <p>
 * 总是输出到 Logcat；调试模式（设置里的调试开关 SP_KEY_APP_DEBUG_MODE）打开时，
 * 同时追加写入 App 外部存储目录下的 logs/日期.log 文件。
 */
public class LogUtil {

    private static final String TAG = "dance_ai";

    private LogUtil() {
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // valueOf turns a null message into the text "null" instead of throwing.
        String text = String.valueOf(msg);
        Log.d(tag, text);
        Context context = ContextHolder.getContext();
        if (context != null && SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_APP_DEBUG_MODE, false)) {
            writeToFile(context, tag, text);
        }
    }

    /**
     * Synchronized so that lines written from different threads do not interleave within the file.
     */
    private static synchronized void writeToFile(Context context, String tag, String msg) {
        // Null when external storage is unavailable; the message then goes to Logcat only.
        File dir = context.getExternalFilesDir("logs");
        if (dir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "写日志文件失败: " + e.getMessage());
        }
    }
}
