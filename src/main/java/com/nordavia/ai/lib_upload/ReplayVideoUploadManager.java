/*
 * Process-wide singleton that turns a finished replay recording into an upload. Each request is
 * renamed to uniqueId_timestamp.mp4 and checked as a valid, non-empty MP4. When write permission
 * is granted, the video is copied to the gallery, then it is handed to ReplayVideoUploader with
 * the file kept in a per-scene list. Those two lists hold only the latest file for each scene, and
 * they are what the retry methods send again. Failures go out as EventBus events through
 * ReplayUploadEventDispatcher. A context must already be stored by the time a request passes
 * validation, because the later steps call requireContext.
 */
package com.nordavia.ai.lib_upload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.nordavia.ai.lib_base.model.SendVideoEvent;
import com.nordavia.ai.lib_common_utils.FileUtils;
import com.nordavia.ai.lib_upload.utils.VideoSaveHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReplayVideoUploadManager {
    private static final String TAG = "zzlTag";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ReplayVideoUploadManager instance;
    /**
     * Each list holds at most the one file last uploaded in its scene, because uploadQiNiuAction
     * clears the list before adding.
     */
    private final List<File> competitionRetryFiles = new ArrayList<>();
    private final List<File> normalRetryFiles = new ArrayList<>();
    /**
     * Keeps the application context, not the one passed in, so the long-lived singleton does not
     * hold the caller's Activity.
     */
    private Context context;

    private ReplayVideoUploadManager() {
    }

    public static ReplayVideoUploadManager getInstance() {
        if (instance == null) {
            synchronized (ReplayVideoUploadManager.class) {
                if (instance == null) {
                    instance = new ReplayVideoUploadManager();
                }
            }
        }
        return instance;
    }

    public static ReplayUploadScene resolveUploadScene(int topicId) {
        return ReplayUploadScene.fromTopicId(topicId);
    }

    public void init(Context context) {
        // A null context leaves any context stored earlier in place.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void uploadReplayVideo(Context context, SendVideoEvent event) {
        if (context != null) {
            init(context);
        }
        // A null event or an empty path is dropped silently, with no failure event posted.
        if (event == null || TextUtils.isEmpty(event.getFilePath())) {
            return;
        }
        uploadReplayVideo(ReplayUploadRequest.create(
                event.getFilePath(),
                event.getUniqueId(),
                event.getTopicId()));
    }

    public void uploadReplayVideo(Context context, String replayFilePath, String uniqueId, int topicId) {
        if (context != null) {
            init(context);
        }
        if (TextUtils.isEmpty(replayFilePath)) {
            return;
        }
        uploadReplayVideo(ReplayUploadRequest.create(replayFilePath, uniqueId, topicId));
    }

    /**
     * All three conditions are required, so a missing file skips the gallery copy even when
     * permission is granted.
     */
    static boolean shouldSaveVideoToGallery(File videoFile, boolean hasPermission) {
        return videoFile != null && videoFile.exists() && hasPermission;
    }

    public void retryCompetitionUpload(Context context, int topicId) {
        if (context != null) {
            init(context);
        }
        // Sends again the file kept from the last competition upload, under the topicId given here
        // instead of the original one.
        retryUpload(ReplayUploadScene.COMPETITION, topicId, competitionRetryFiles);
    }

    public void retryNormalUpload(Context context, int topicId) {
        if (context != null) {
            init(context);
        }
        retryUpload(ReplayUploadScene.NORMAL, topicId, normalRetryFiles);
    }

    private void retryUpload(ReplayUploadScene scene, int topicId, List<File> files) {
        // The lists are filled only by uploadQiNiuAction, so a retry before any upload in that
        // scene only logs.
        if (files == null || files.isEmpty()) {
            Log.e(TAG, "无可重试的回放视频文件, scene=" + scene);
            return;
        }
        // The uploader is given the stored context before each use, and requireContext throws if
        // none was set.
        ReplayVideoUploader.getInstance().init(requireContext());
        ReplayVideoUploader.getInstance().retryUploadVideos(files, scene, topicId);
    }

    private Context requireContext() {
        if (context == null) {
            throw new IllegalStateException("Please call init() first");
        }
        return context;
    }

    private void uploadReplayVideo(ReplayUploadRequest request) {
        // For example, uniqueId "abc" at time 123456 gives abc_123456.mp4, and a null uniqueId
        // gives null_123456.mp4.
        String nameStr = request.getUniqueId() + "_" + System.currentTimeMillis() + ".mp4";
        String filePath = FileUtils.renameWithFileClass(request.getFilePath(), nameStr);
        // An unchanged path is treated as a failed rename, and the error event is built from the
        // request that still holds the old path.
        if (Objects.equals(filePath, request.getFilePath())) {
            Log.e(TAG, "文件重命名失败~~");
            postRecordError(request);
            return;
        }
        ReplayUploadRequest renamedRequest = request.withFilePath(filePath);
        File videoFile = new File(filePath);
        // From here on, validation and every failure event use the renamed path.
        boolean videoJ = JCodecMp4Checker.checkMp4ByJCodec(filePath);
        if (!videoJ) {
            Log.e(TAG, "视频有损坏~~");
            postRecordError(renamedRequest);
        } else {
            // On false, checkFileBeforeUpload has already posted the record error, so returning is
            // enough.
            boolean normal = checkFileBeforeUpload(renamedRequest);
            if (!normal) {
                Log.e(TAG, "文件正常出发");
                return;
            }
            // The gallery copy runs outside the try, so an IllegalStateException from a missing
            // context reaches the caller before any upload starts.
            startSavingVideo(videoFile);
            try {
                uploadQiNiuAction(renamedRequest, videoFile);
            } catch (Exception e) {
                Log.e(TAG, "文件异常出发");
                // After an exception, a file that is now empty or gone gets a record error from
                // this check, so only one failure event is posted.
                boolean afterFileNormal = checkFileBeforeUpload(renamedRequest);
                if (afterFileNormal) {
                    ReplayUploadEventDispatcher.postUploadFailure(renamedRequest.getScene(), renamedRequest.getUniqueId());
                }
            }
        }
    }

    private void uploadQiNiuAction(ReplayUploadRequest request, File videoFile) {
        if (request.getScene() == ReplayUploadScene.COMPETITION) {
            competitionRetryFiles.clear();
            competitionRetryFiles.add(videoFile);
        } else {
            normalRetryFiles.clear();
            normalRetryFiles.add(videoFile);
        }
        ReplayVideoUploader.getInstance().init(requireContext());
        // The uploader receives the scene's list field itself, the same object that a later retry
        // passes.
        ReplayVideoUploader.getInstance().startUploadVideos(
                fileListForScene(request.getScene()),
                request.getScene(),
                request.getTopicId());
    }

    private List<File> fileListForScene(ReplayUploadScene scene) {
        return scene == ReplayUploadScene.COMPETITION ? competitionRetryFiles : normalRetryFiles;
    }

    private boolean checkFileBeforeUpload(ReplayUploadRequest request) {
        String fileName = request.getFilePath();
        if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "文件录制异常~~~000");
            postRecordError(request);
            return false;
        }
        // File.length also returns 0 for a missing file, so a deleted file fails here too.
        if (new File(fileName).length() == 0L) {
            Log.e(TAG, "文件录制异常~~~1111");
            postRecordError(request);
            return false;
        }
        return true;
    }

    private void startSavingVideo(File videoFile) {
        Context context = requireContext();
        // Only WRITE_EXTERNAL_STORAGE is checked, and without it the copy is skipped with no log.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                == PackageManager.PERMISSION_GRANTED;
        if (shouldSaveVideoToGallery(videoFile, hasPermission)) {
            // The gallery copy gets its own timestamped name, separate from the renamed upload
            // file.
            String fileName = "video_" + System.currentTimeMillis() + ".mp4";
            // Both callbacks only log, so a failed copy never affects the upload.
            VideoSaveHelper.saveVideoToGallery(context, videoFile, fileName, new VideoSaveHelper.SaveCallback() {
                @Override
                public void onSuccess(Uri uri) {
                    Log.e(TAG, "复制成功");
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "复制失败");
                }
            });
        }
    }

    private void postRecordError(ReplayUploadRequest request) {
        ReplayUploadEventDispatcher.postRecordFailure(request);
    }

}
