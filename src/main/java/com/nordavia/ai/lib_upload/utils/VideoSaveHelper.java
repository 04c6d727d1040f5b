/*
 * Copies a video file into the device's shared Movies collection and reports the result through
 * SaveCallback. On API 29 and later it inserts a MediaStore row under Movies/YourAppName and
 * streams the bytes into it, deleting the row if the copy fails. On older versions it writes a
 * plain file to the public Movies/YourAppName directory and reports the Uri that
 * MediaScannerConnection returns after indexing it. A null target name is replaced by a
 * timestamped name, and the copying runs on the caller's thread.
 */
package com.nordavia.ai.lib_upload.utils;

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

    private static final String TAG = "zzlTag VideoSaveHelper";
    private static final String VIDEO_MIME_TYPE = "video/mp4";

    /**
     * onSuccess receives a content Uri for the saved item, and onError receives whatever exception
     * stopped the save.
     */
    public interface SaveCallback {
        void onSuccess(Uri uri);

        void onError(Exception e);
    }

    /**
     * 保存视频文件到系统相册
     *
     * @param context    上下文
     * @param videoFile  源视频文件
     * @param targetName 目标文件名（不带路径）
     * @param callback   回调接口
     */
    public static void saveVideoToGallery(Context context, File videoFile, String targetName,
                                          SaveCallback callback) {
        // Build.VERSION_CODES.Q is API 29, the level at which the MediaStore route with
        // RELATIVE_PATH is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore API
            saveVideoUsingMediaStore(context, videoFile, targetName, callback);
        } else {
            // Android 9及以下 使用传统方式
            saveVideoUsingLegacy(context, videoFile, targetName, callback);
        }
    }

    /**
     * Android 10+ 使用 MediaStore 保存视频
     */
    private static void saveVideoUsingMediaStore(Context context, File videoFile, String targetName,
                                                 SaveCallback callback) {
        try {
            // Only null falls back to a generated name; an empty string is passed through as
            // given.
            String fileName = targetName == null ? generateVideoName() : targetName;

            // 创建内容值
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, VIDEO_MIME_TYPE);
            // Places the item in the Movies/YourAppName folder of the primary external volume.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + "/YourAppName");
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());

            // 获取 MediaStore URI
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri itemUri = context.getContentResolver().insert(collection, contentValues);

            // Success is reported by copyFileToUri on this same thread. The row already inserted
            // is deleted by copyFileToUri if the copy fails.
            if (itemUri == null) {
                callback.onError(new Exception("无法创建视频文件"));
                return;
            }

            // 复制文件到新创建的位置
            copyFileToUri(context, videoFile, itemUri, callback);

        } catch (Exception e) {
            // Catches failures from building the values or from the insert; copyFileToUri handles
            // its own errors.
            callback.onError(e);
        }
    }

    /**
     * Android 9及以下 使用传统方式保存视频
     */
    private static void saveVideoUsingLegacy(Context context, File videoFile, String targetName,
                                             SaveCallback callback) {
        try {
            // 获取公共目录（Movies）
            File moviesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES);

            // 创建自定义子目录
            File appDir = new File(moviesDir, "YourAppName");
            // An existing directory is reused; mkdirs is called only when the directory is
            // missing.
            if (!appDir.exists()) {
                if (!appDir.mkdirs()) {
                    callback.onError(new Exception("无法创建目录"));
                    return;
                }
            }

            // 生成目标文件名
            String fileName = targetName == null ? generateVideoName() : targetName;
            // FileOutputStream overwrites any existing file with the same name in that directory.
            File destinationFile = new File(appDir, fileName);

            // 复制文件
            copyFile(videoFile, destinationFile);

            // 通知媒体库刷新
            String[] mimeTypes = {VIDEO_MIME_TYPE};
            // Success on this path arrives later from the scanner callback, not before this method
            // returns.
            MediaScannerConnection.scanFile(context,
                    new String[]{destinationFile.getAbsolutePath()},
                    mimeTypes,
                    (path, uri) -> {
                        // A null Uri means indexing failed, though the copied file stays in the
                        // directory.
                        if (uri != null) {
                            callback.onSuccess(uri);
                        } else {
                            callback.onError(new Exception("媒体扫描失败"));
                        }
                    });

        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * 复制文件到 URI
     */
    private static void copyFileToUri(Context context, File sourceFile, Uri destinationUri,
                                      SaveCallback callback) {
        FileInputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = context.getContentResolver().openOutputStream(destinationUri);

            if (outputStream == null) {
                // The row inserted earlier is removed, so no empty entry is left in the
                // collection.
                context.getContentResolver().delete(destinationUri, null, null);
                callback.onError(new Exception("无法打开输出流"));
                return;
            }

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // onSuccess runs before the streams are closed in the finally block.
            outputStream.flush();
            Log.d(TAG, "视频保存成功: " + destinationUri);
            callback.onSuccess(destinationUri);

        } catch (Exception e) {
            context.getContentResolver().delete(destinationUri, null, null);
            callback.onError(e);
        } finally {
            try {
                // Close errors are only printed, so a successful result already reported stays
                // reported.
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制文件
     */
    private static void copyFile(File source, File destination) throws IOException {
        // Any IOException, including one from close, propagates to saveVideoUsingLegacy, which
        // reports it through onError.
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(destination);

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
        }
    }

    /**
     * 生成视频文件名
     */
    private static String generateVideoName() {
        // The name has the form video_yyyyMMdd_HHmmss.mp4 at one-second resolution, so two saves
        // in the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return "video_" + sdf.format(new Date()) + ".mp4";
    }
}
