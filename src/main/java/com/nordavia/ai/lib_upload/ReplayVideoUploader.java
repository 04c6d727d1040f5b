/*
 * Uploads a batch of replay video files one at a time and reports each result. For each file, the
 * leading id is taken from the file name, an upload token is requested from the backend, and the
 * file is put to Qiniu storage; the resulting CDN URL is then sent through
 * ReplayUploadEventDispatcher. One shared instance holds the queue, the per-batch counters, and
 * the current scene and topic id. isUploading gates new batches, and every per-file outcome calls
 * uploadNextFile, so the queue drains through callbacks rather than a loop. init must run before
 * any start method, and listener calls are posted to the main looper.
 */
package com.nordavia.ai.lib_upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.ApiService;
import com.nordavia.ai.lib_network.Http;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.QiNiuTokenBean;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 回放视频上传工具类（支持多场景）
 * 上传结果通过 ReplayUploadEventDispatcher 分发，由各业务域自行处理
 * 
 * 使用方式：
 * <pre>{@code
 * ReplayVideoUploader.getInstance().startUploadVideos(files, topicId);
 * }</pre>
 */
public class ReplayVideoUploader {
    private static final String TAG = "ReplayVideoUploader";
    private static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";
    /**
     * Sent as the "scene" field of the token request body; it is separate from ReplayUploadScene,
     * which only tags dispatched events.
     */
    private static final String QI_NIU_UPLOAD_SCENE = "video_replay";

    /**
     * volatile so that the double-checked locking in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile ReplayVideoUploader instance;

    // Handler用于主线程通信
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 上传状态监听器
    private UploadStatusListener statusListener;

    // 上下文引用
    private Context context;

    // 上传状态控制
    private final AtomicBoolean isUploading = new AtomicBoolean(false);

    // 文件队列
    private final List<File> uploadQueue = new ArrayList<>();
    /**
     * Fixed when a batch starts and used to turn the shrinking queue size into the file's position
     * in the batch.
     */
    private int totalFiles;
    /**
     * Reset to zero per batch and reported with failedCount when the batch completes; each outcome
     * path increments one of the two.
     */
    private int uploadedCount;
    private int failedCount;

    // 当前上传场景
    private ReplayUploadScene currentScene = ReplayUploadScene.NORMAL;
    // 当前项目ID
    private int currentTopicId;

    /**
     * 获取单例实例
     */
    public static ReplayVideoUploader getInstance() {
        if (instance == null) {
            synchronized (ReplayVideoUploader.class) {
                if (instance == null) {
                    instance = new ReplayVideoUploader();
                }
            }
        }
        return instance;
    }

    private ReplayVideoUploader() {
    }

    /**
     * 初始化上下文
     *
     * @param context 应用上下文
     */
    public void init(Context context) {
        if (context != null) {
            // The application context is kept, so the long-lived singleton does not hold on to an
            // Activity.
            this.context = context.getApplicationContext();
        }
    }

    /**
     * 设置上传状态监听器
     *
     * @param listener 监听器实例
     */
    public void setUploadStatusListener(UploadStatusListener listener) {
        // Replaces any earlier listener; null is allowed, since every notify method checks it
        // before posting.
        this.statusListener = listener;
    }

    /**
     * 获取当前上传状态
     *
     * @return true表示正在上传，false表示未上传
     */
    public boolean isUploading() {
        return isUploading.get();
    }

    /**
     * 开始上传视频文件（按 topicId 自动判断场景）
     *
     * @param videoFiles 视频文件列表
     * @param topicId     项目ID，用于判断场景
     */
    public void startUploadVideos(List<File> videoFiles, int topicId) {
        // The scene is derived from the topic id; the explicit-scene overload skips this lookup.
        ReplayUploadScene scene = ReplayUploadScene.fromTopicId(topicId);
        startUploadVideos(videoFiles, scene, topicId, false);
    }

    /**
     * 重新上传视频文件（中断后重试）
     *
     * @param videoFiles 要重传的视频文件列表
     * @param scene      上传场景（用于区分是哪个域的回放视频）
     * @param topicId    项目ID
     */
    public void retryUploadVideos(List<File> videoFiles, ReplayUploadScene scene, int topicId) {
        // A retry skips the busy check and cancels whatever batch is running before starting the
        // new one.
        startUploadVideos(videoFiles, scene, topicId, true);
    }

    /**
     * 开始上传视频文件（指定场景和项目ID）
     *
     * @param videoFiles 视频文件列表
     * @param scene      上传场景
     * @param topicId    项目ID
     */
    public void startUploadVideos(List<File> videoFiles, ReplayUploadScene scene, int topicId) {
        startUploadVideos(videoFiles, scene, topicId, false);
    }

    /**
     * 内部开始上传方法
     */
    private void startUploadVideos(List<File> videoFiles, ReplayUploadScene scene, int topicId, boolean isRetry) {
        if (context == null) {
            throw new IllegalStateException("Please call init() first");
        }

        // A normal start during a running batch is dropped, not queued.
        if (isUploading.get() && !isRetry) {
            Log.e(TAG, "Upload is already in progress");
            return;
        }

        // This check runs before the retry cancel, so a retry with a null or empty list leaves any
        // running batch untouched.
        if (videoFiles == null || videoFiles.isEmpty()) {
            Log.e(TAG, "No video files found");
            return;
        }

        if (isRetry) {
            // The cancel posts a false status before the true posted below, so the listener sees
            // stopped then started.
            cancelUpload();
        }

        this.currentScene = scene;
        this.currentTopicId = topicId;
        uploadQueue.clear();
        // The caller's list is copied into the queue, so later changes to that list do not affect
        // this batch.
        uploadQueue.addAll(videoFiles);
        totalFiles = uploadQueue.size();
        uploadedCount = 0;
        failedCount = 0;

        // The flag must be set before uploadNextFile, because that method returns at once while it
        // is false.
        isUploading.set(true);
        notifyUploadStatusChanged(true);

        // 开始处理队列
        uploadNextFile();
    }

    /**
     * 处理队列中的下一个文件
     */
    private void uploadNextFile() {
        // Ends the chain after cancelUpload; a callback still in flight from the cancelled file
        // stops here.
        if (!isUploading.get()) {
            return;
        }

        // Reached after the last file's outcome, which triggers the batch summary.
        if (uploadQueue.isEmpty()) {
            completeAllUploads();
            return;
        }

        File file = uploadQueue.remove(0);
        // Gives a 1-based position; with 3 files, the first removal leaves 2, so the index is 3 -
        // 2 = 1.
        int currentIndex = totalFiles - uploadQueue.size();

        notifyFileUploadStarted(file, totalFiles, currentIndex);

        processFileUpload(file);
    }

    /**
     * 处理单个文件上传
     */
    private void processFileUpload(File file) {
        // A missing file counts as failed, and the next file starts synchronously on this same
        // call stack.
        if (file == null || !file.exists()) {
            failedCount++;
            String errorMsg = "文件不存在: " + (file != null ? file.getAbsolutePath() : "null");
            Log.e(TAG, errorMsg);
            notifyFileUploadFailed(file, "File does not exist");
            uploadNextFile();
            return;
        }

        String fileName = file.getName();
        // A name without an underscore has no id prefix, so the file is deleted from disk and
        // counted as failed.
        if (!fileName.contains("_")) {
            failedCount++;
            Log.e(TAG, "删除无效文件: " + fileName + ", deleted=" + file.delete());
            notifyFileUploadFailed(file, "Invalid file name format");
            uploadNextFile();
            return;
        }

        // For example, "123_clip.mp4" yields "123"; the prefix is parsed as an int once the token
        // arrives.
        String uniqueId = fileName.split("_")[0];  // 文件名格式: uniqueId_xxx.mp4
        getQiNiuToken(file, uniqueId);
    }

    /**
     * 获取七牛云上传令牌
     */
    private void getQiNiuToken(File videoFile, String uniqueId) {
        Map<String, String> map = new HashMap<>();
        map.put("scene", QI_NIU_UPLOAD_SCENE);
        // The body is the JSON object {"scene": QI_NIU_UPLOAD_SCENE}.
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));

        // The saved login token, with an empty string when none is stored.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Http.getInstance().getApiService(ApiService.class)
                .getQiNiuToken(token, body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<QiNiuTokenBean>>() {
                    @Override
                    public void onNext(ApiResponseData<QiNiuTokenBean> apiResponseData) {
                        // On success, the token, storage path prefix and CDN domain from the
                        // response drive the actual upload.
                        if (apiResponseData.isSuccess()) {
                            QiNiuTokenBean qiniuTokenBean = apiResponseData.getData();
                            uploadToQiNiu(qiniuTokenBean.getUpload_token(), qiniuTokenBean.getPath(), videoFile, qiniuTokenBean.getCdn_domain(), Integer.parseInt(uniqueId));
                        } else {
                            // A non-success response advances the queue without posting a
                            // dispatcher failure event, unlike onError.
                            failedCount++;
                            String errorMsg = "Failed to get upload token";
                            notifyFileUploadFailed(videoFile, errorMsg);
                            Log.e(TAG, errorMsg);
                            uploadNextFile();
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        // Counted and advanced before the failure event is posted, so a retry
                        // started by that event finds this batch finished.
                        failedCount++;
                        String errorMsg = "Token request error: " + e.getMessage();
                        notifyFileUploadFailed(videoFile, errorMsg);
                        Log.e(TAG, errorMsg);
                        uploadNextFile();
                        // 上报失败事件
                        ReplayUploadEventDispatcher.postUploadFailure(currentScene, uniqueId);
                    }
                });
    }

    /**
     * 上传视频到七牛云
     */
    private void uploadToQiNiu(String token, String path, File videoFile, String cdnDomain, int uniqueId) {
        // AutoZone picks the storage region; putThreshold sets 4 * 1024 * 1024 = 4,194,304 bytes
        // as the size at which the SDK switches to resumable v2 upload, with concurrent chunks.
        Configuration config = new Configuration.Builder()
                .zone(new AutoZone())
                .putThreshold(4 * 1024 * 1024)
                .useConcurrentResumeUpload(true)
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
                .buildV2();

        // A new UploadManager and configuration are built for every file.
        UploadManager uploadManager = new UploadManager(config);

        // No custom params or MIME type, CRC checking on, a no-op progress handler, and a
        // cancellation signal that always returns false, so cancelUpload never aborts a transfer
        // already under way.
        UploadOptions uploadOptions = new UploadOptions(null, null, true,
                (key, percent) -> {}, () -> false);

        // The key is path, then the current yyyyMMdd date, then the original file name, each
        // separated by "/".
        String fileKey = path + "/" + getCurrentDateString() + "/" + videoFile.getName();
        Log.e(TAG, "开始上传回放视频, scene=" + currentScene + ", file=" + videoFile.getName());

        uploadManager.put(videoFile, fileKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info != null && info.isOK()) {
                    // The public URL joins the CDN domain with the key the SDK reports back.
                    String videoUrl = cdnDomain + "/" + key;
                    uploadedCount++;
                    notifyFileUploadSuccess(videoFile, videoUrl);
                    Log.e(TAG, "回放视频上传成功, scene=" + currentScene + ", file=" + videoFile.getName());

                    // 发送成功事件
                    ReplayUploadEventDispatcher.postSuccess(currentScene, videoUrl, String.valueOf(uniqueId), currentTopicId);

                    // Stored on every successful file, so it records that at least one replay
                    // upload has succeeded.
                    SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_APP_UPLOAD_VIDEO_RECORD, true);
                    uploadNextFile();
                } else {
                    failedCount++;
                    String errorMsg = "Qiniu upload failed: " + (info != null ? info.error : "Unknown error");
                    notifyFileUploadFailed(videoFile, errorMsg);
                    Log.e(TAG, errorMsg);
                    // The batch moves on before the failure is reported, as for a token error, so a
                    // retry started by the event finds this batch finished.
                    uploadNextFile();
                    // 网络异常时上报失败事件
                    if (info != null && info.isNetworkBroken()) {
                        // Only network-broken failures emit the dispatcher failure event; other
                        // storage errors reach the listener alone.
                        ReplayUploadEventDispatcher.postUploadFailure(currentScene, String.valueOf(uniqueId));
                    }
                }
            }
        }, uploadOptions);
    }

    /**
     * 获取当前日期字符串（用于七牛云存储路径）
     */
    public static String getCurrentDateString() {
        // A new formatter is made per call because SimpleDateFormat instances are not thread-safe;
        // the default locale and time zone decide the date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 取消上传
     */
    public void cancelUpload() {
        // Only stops the chain: the file being transferred still finishes, and its callback counts
        // it but goes no further, and no batch summary is posted.
        isUploading.set(false);
        uploadQueue.clear();
        notifyUploadStatusChanged(false);

        Log.e(TAG, "Upload cancelled");
    }

    /**
     * 完成所有上传
     */
    private void completeAllUploads() {
        // Status false is posted before the summary, so the listener receives them in that order
        // on the main thread.
        isUploading.set(false);
        notifyUploadStatusChanged(false);

        notifyAllUploadsCompleted(uploadedCount, failedCount);
    }

    // ============ 监听器通知方法 ============

    private void notifyUploadStatusChanged(boolean uploading) {
        if (statusListener != null) {
            // Posting runs every listener call on the main thread, in the order the notifications
            // were made.
            mainHandler.post(() -> statusListener.onUploadStatusChanged(uploading));
        }
    }

    private void notifyFileUploadStarted(File file, int total, int current) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadStarted(file, total, current));
        }
    }

    private void notifyFileUploadSuccess(File file, String videoUrl) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadSuccess(file, videoUrl));
        }
    }

    private void notifyFileUploadFailed(File file, String error) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadFailed(file, error));
        }
    }

    private void notifyAllUploadsCompleted(int successCount, int failCount) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onAllUploadsCompleted(successCount, failCount));
        }
    }

    /**
     * 上传状态监听接口
     */
    public interface UploadStatusListener {
        /**
         * 上传状态变化回调
         * @param isUploading true表示正在上传，false表示已停止
         */
        void onUploadStatusChanged(boolean isUploading);

        /**
         * 文件上传开始回调
         * @param file 正在上传的文件
         * @param total 总文件数
         * @param current 当前文件序号
         */
        void onFileUploadStarted(File file, int total, int current);

        /**
         * 文件上传成功回调
         * @param file 上传成功的文件
         * @param videoUrl 上传后的CDN地址
         */
        void onFileUploadSuccess(File file, String videoUrl);

        /**
         * 文件上传失败回调
         * @param file 上传失败的文件
         * @param error 错误信息
         */
        void onFileUploadFailed(File file, String error);

        /**
         * 所有文件上传完成回调
         * @param successCount 成功数量
         * @param failedCount 失败数量
         */
        void onAllUploadsCompleted(int successCount, int failedCount);
    }
}
