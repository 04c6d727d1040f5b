/*
 * Decodes Base64 images into bitmaps, encodes bitmaps as PNG bytes, builds time-stamped
 * transaction strings and renames files within their own directory.
 */
package com.nordavia.ai.lib_common_utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 文件与图片工具（微信分享、回放视频重命名）。
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Base64 字符串转 Bitmap，可带 "data:image/...;base64," 前缀。
     */
    public static Bitmap base642Bitmap(String base64) {
        // indexOf returns -1 when there is no comma, so +1 keeps the whole string; with a data-URI
        // prefix, only the text after the first comma is kept.
        String data = base64.substring(base64.indexOf(',') + 1);
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image it recognizes.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Bitmap 转 PNG 字节数组，needRecycle 为 true 时转换后回收 Bitmap。
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 微信请求的唯一 transaction：类型 + 当前时间。
     */
    public static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }

    /**
     * 在同一目录下把文件重命名为 newName，成功返回新路径，失败返回原路径。
     */
    public static String renameWithFileClass(String path, String newName) {
        File file = new File(path);
        File dest = new File(file.getParentFile(), newName);
        return file.renameTo(dest) ? dest.getAbsolutePath() : path;
    }
}
