/*
 * Queries the MediaStore for external videos, newest modification first, and keeps up to ten of
 * them as VideoFile entries in a list that callers read back with getVideoList.
 * getVideoFilesFromGallery clears and refills that list, then hands it to getVideoTime.
 * getVideoTime logs each entry's name, duration in seconds, size and path, and runs
 * JCodecMp4Checker on each path. Because the list is shared state, getVideoList returns an empty
 * list before any query, and each new query replaces earlier results. getVideoAbsolutePath turns a
 * content URI into a path by a DATA column lookup below Android Q, otherwise through DocumentFile.
 */
package com.nordavia.ai.model.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.nordavia.ai.utils.JCodecMp4Checker;

import java.util.ArrayList;
import java.util.List;

public class VideoPicker {
    private static final String TAG = "VideoInfo";
    /**
     * Only getVideoFilesFromGallery fills this list, and getVideoList hands out this same object,
     * so a caller holding it sees every later refill.
     */
    List<VideoFile> videoList = new ArrayList<>();
        private Context mcontext;

    public VideoPicker(Context mcontext) {
        this.mcontext = mcontext;
    }

    public List<VideoFile> getVideoList() {
        return videoList;
    }
    /**
     * 从本地相册获取最近修改的视频数据（最多10条）
     */
    public void getVideoFilesFromGallery(){
        // A null cursor, or an exception before the first row, leaves the list empty; an exception
        // partway through keeps the rows already added.
        videoList.clear();
        ContentResolver contentResolver = mcontext.getContentResolver(); // 获取 ContentResolver
        // 定义需要查询的字段
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };
        // Sorting by modification date descending means the first ten rows read are the ten most
        // recently modified videos.
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // 执行查询操作
        Cursor query = contentResolver.query(collection, projection, null, null, sortOrder);
        if(query != null) {
            try {

                // If any column is missing, getColumnIndexOrThrow throws; the catch below only
                // logs it, and the list stays empty.
                int idColumn = query.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int nameColumn = query.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int dataColumn = query.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int durationColumn = query.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int sizeColumn = query.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

                int limit = 10;
                int count = 0;
                while (query.moveToNext()) {
                    long id = query.getLong(idColumn);
                    String name = query.getString(nameColumn);

                    // 获取视频的文件路径，为空时使用空字符串
                    String path = query.getString(dataColumn) == null ? "" : query.getString(dataColumn);
                    long duration = query.getLong(durationColumn);
                    long size = query.getLong(sizeColumn);

                    // Builds each item's content URI from its row ID; for example, ID 42 gives
                    // EXTERNAL_CONTENT_URI with "/42" appended.
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    VideoFile videoFile = new VideoFile(id, name, path, duration, size, contentUri);
                    videoList.add(videoFile);
                    count++;
                    // The loop stops after the tenth row; with fewer rows it ends when the cursor
                    // runs out.
                    if (count == limit) {
                        break;
                    }
                }
                // Runs only when the loop ends without an exception, so a failed read skips both
                // the logging and the integrity checks.
                getVideoTime(videoList);
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                // The cursor is closed on both normal and exceptional exit.
                query.close();
            }
        }
    }
    private String getVideoAbsolutePath(Context context, Uri contentUri) {
        String absolutePath = "";
        // Android 9 及以下版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android Q, the DATA column of the first row is returned directly, even if its
            // value is null.
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        if (columnIndex != -1) {
                            return cursor.getString(columnIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }

        // 其余情况通过 DocumentFile 获取路径
        DocumentFile documentFile = null;
        try {
            documentFile = DocumentFile.fromSingleUri(context, contentUri);
            if (documentFile != null && documentFile.exists()) {

                absolutePath = documentFile.getUri().getPath();
                absolutePath = absolutePath == null ? "" : absolutePath;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return absolutePath;
    }
    //打印视频数量和时长信息，并校验视频完整性
    public void getVideoTime(List<VideoFile> videoList) {
        Log.d("videoTag ", "获取的视频的size=" + videoList.size());
        for (VideoFile file : videoList) {
            // Duration is in milliseconds and integer division truncates it, so 65,900 ms is
            // logged as 65 seconds.
            long duration = file.getDuration() / 1000;
            int time = (int) duration;
            Log.d("videoTag ", "获取相册的信息名称：" + file.getName() + "，时长：" + time + "秒，size=：" + file.getSize() + "获取相册的信息 path=" + file.getPath());
        }
        // A second pass, so every metadata line is logged before any check runs; an empty path
        // from the query reaches the checker unchanged.
        for (VideoFile file : videoList) {
            Log.d("videoTag ", "执行视频完整性校验问题 解决isX=" + JCodecMp4Checker.checkMp4ByJCodec(file.getPath()));
        }
    }


}
