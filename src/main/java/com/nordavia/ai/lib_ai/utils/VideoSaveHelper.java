/*
 * Copies a finished video file into the shared Movies collection under a fixed subfolder. On API
 * 29 and above it inserts a MediaStore row and streams the bytes into it; on older versions it
 * copies the file directly and asks the media scanner to index it. Outcomes reach SaveCallback;
 * the MediaStore path reports on the calling thread, while the legacy success or scan failure
 * arrives later from the scanner's listener.
 */
package com.nordavia.ai.lib_ai.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoSaveHelper {
    private static final String TAG = "appTag VideoSaveHelper";
    private static final String VIDEO_MIME_TYPE = "video/mp4";

    /**
     * onSuccess receives the content Uri of the saved video, and onError receives the exception or
     * a descriptive one.
     */
    public interface SaveCallback {
        void onSuccess(Uri videoUri);
        void onError(Exception e);
    }

    public static void saveVideoToGallery(Context context, File videoFile,
                                          String fileName,
                                          SaveCallback callback) {
        // RELATIVE_PATH and VOLUME_EXTERNAL_PRIMARY exist only from API 29 (Q), which is why the
        // split is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore API
            saveVideoUsingMediaStore(context, videoFile, fileName, callback);
        } else {
            // Android 9 及以下使用传统方式
            saveVideoUsingLegacy(context, videoFile, fileName, callback);
        }
    }

    /**
     * Android 10+ 使用 MediaStore API 保存视频
     */
    private static void saveVideoUsingMediaStore(Context context, File videoFile,
                                                 String fileName,
                                                 SaveCallback callback) {
        try {
            // Only null is replaced with a timestamped name; an empty string is passed through as
            // it is.
            if (fileName == null) {
                fileName = generateVideoName();
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, VIDEO_MIME_TYPE);
            // RELATIVE_PATH places the file under Movies/YourAppName in shared storage.
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/YourAppName");
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            // The insert creates the entry before any bytes are written; a null Uri is reported as
            // an error.
            Uri itemUri = context.getContentResolver().insert(collection, values);

            if (itemUri == null) {
                callback.onError(new Exception("无法创建视频文件"));
                return;
            }

            // 复制文件内容到 MediaStore URI
            copyFileToUri(context, videoFile, itemUri, callback);

        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Android 9 及以下使用传统方式保存
     */
    private static void saveVideoUsingLegacy(Context context, File videoFile,
                                             String fileName,
                                             SaveCallback callback) {
        try {
            File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            File appDir = new File(destDir, "YourAppName");

            // mkdirs is tried only when the directory is missing, and its failure ends the save.
            if (!appDir.exists() && !appDir.mkdirs()) {
                callback.onError(new Exception("无法创建目录"));
                return;
            }

            if (fileName == null) {
                fileName = generateVideoName();
            }

            // FileOutputStream truncates an existing file of the same name, so a repeated name
            // overwrites it.
            File destFile = new File(appDir, fileName);

            // 复制文件
            copyFile(videoFile, destFile);

            // 通知媒体库更新
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{destFile.getAbsolutePath()},
                    new String[]{VIDEO_MIME_TYPE},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                callback.onSuccess(uri);
                            } else {
                                callback.onError(new Exception("媒体扫描失败"));
                            }
                        }
                    }
            );

        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private static void copyFileToUri(Context context, File sourceFile, Uri destUri,
                                      SaveCallback callback) {
        // Both streams are declared outside the try so the finally block can close whichever one
        // was opened.
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = context.getContentResolver().openOutputStream(destUri);

            if (outputStream == null) {
                // The inserted entry is deleted so no empty item remains in the collection.
                context.getContentResolver().delete(destUri, null, null);
                callback.onError(new Exception("无法打开输出流"));
                return;
            }

            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Flushing before onSuccess makes the bytes reach the provider before the caller is
            // told.
            outputStream.flush();
            Log.d(TAG,"视频保存成功: " + destUri);
            callback.onSuccess(destUri);

        } catch (Exception e) {
            // Any failure, including an unreadable source file, removes the partly written entry
            // before reporting.
            context.getContentResolver().delete(destUri, null, null);
            callback.onError(e);
        } finally {
            // 关闭流
            try {
                // Errors while closing are only printed, because success or error has already been
                // reported.
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when the copy throws, and the IOException
        // reaches the caller's catch.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    private static String generateVideoName() {
        // Produces "video_" followed by the local date and time digits and ".mp4"; two calls
        // within the same second give the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return "video_" + sdf.format(new Date()) + ".mp4";
    }
}
