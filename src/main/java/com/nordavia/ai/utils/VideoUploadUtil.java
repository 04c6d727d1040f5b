/*
 * Uploads a batch of local video files one at a time to Qiniu cloud storage and reports progress
 * through a listener and EventBus events. startUploadVideos fills uploadQueue and sets
 * isUploading. uploadNextFile then removes the head file, and processFileUpload checks it and
 * takes the id before the first "_" of its name. getQiNiuToken asks the backend for an upload
 * token, and uploadToQiNiu sends the file under a dated key. Most failures report the file and
 * move on; a network break ends the batch. init must run first.
 */
package com.nordavia.ai.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordavia.ai.lib_base.model.NormalCompleteVideoEvent;
import com.nordavia.ai.lib_base.model.NormalQiNiuFileFailEvent;
import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.NetWorkInfoUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.ApiService;
import com.nordavia.ai.lib_network.Http;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.QiNiuTokenBean;
import com.nordavia.ai.lib_network.bean.UniqueInfo;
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
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 视频上传工具类
 * 用于管理视频文件的查找、上传和错误处理
 */

public class VideoUploadUtil {
    // 单例实例
    private static volatile VideoUploadUtil instance;

    // 上下文和状态管理
    private Context context;
    /**
     * Only one listener is held: each setUploadStatusListener call replaces it, and while it is
     * null notifications are skipped.
     */
    private UploadStatusListener statusListener;
    /**
     * Blocks a second batch while one runs; it is set true in startUploadVideos and cleared by
     * completeAllUploads or cancelUpload.
     */
    private final AtomicBoolean isUploading = new AtomicBoolean(false);
    /**
     * Files still waiting. The head is removed before its upload begins, so the size is the count
     * left after the current file.
     */
    private final List<File> uploadQueue = new ArrayList<>();

    // 主线程处理器
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on every start call that gets past the busy check, even one that then finds the list
     * empty, and sent with every success event of the batch.
     */
    private int topicId;
    // Size of the current batch and how many of its files reached Qiniu.
    private int batchTotal;
    private int batchSuccess;

    // 上传状态回调接口
    public interface UploadStatusListener {
        /**
         * All five callbacks are invoked through mainHandler posts, so they run on the main
         * thread.
         */
        void onUploadStatusChanged(boolean isUploading);
        /**
         * currentIndex is one-based and totalCount is the batch size.
         */
        void onFileUploadStarted(File file, int currentIndex, int totalCount);
        void onFileUploadSuccess(File file, String videoUrl);
        void onFileUploadFailed(File file, String errorMessage);
        /**
         * successCount counts files stored in Qiniu; a later failed URL report does not lower it.
         */
        void onAllUploadsCompleted(int successCount, int totalCount);
    }

    /**
     * 获取单例实例
     */
    public static VideoUploadUtil getInstance() {
        if (instance == null) {
            synchronized (VideoUploadUtil.class) {
                if (instance == null) {
                    instance = new VideoUploadUtil();
                }
            }
        }
        return instance;
    }

    private VideoUploadUtil() {
    }

    /**
     * 初始化上下文
     * @param context 应用上下文
     */
    public void init(Context context) {
        // Only the application context is kept, so this long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 设置状态监听器
     * @param listener 状态监听器
     */
    public void setUploadStatusListener(UploadStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * 检查是否正在上传
     */
    public boolean isUploading() {
        return isUploading.get();
    }

    /**
     * 开始上传传入的视频文件列表
     * @param topicId
     */
    public void startUploadVideos(List<File> videoFiles,int topicId) {
        // 验证上下文是否初始化
        if (context == null) {
            throw new IllegalStateException("Please call init() first");
        }

        // 防止重复上传
        if (isUploading.get()) {
            Log.e("zzlTag normal normal", "Upload is already in progress");
            return;
        }
       // topicId is stored before the empty-list check, so an empty list still replaces it; a null
       // list throws NullPointerException at isEmpty.
       this.topicId = topicId;
        if (videoFiles.isEmpty()) {
            Log.e("zzlTag normal normal", "No video files found");
            return;
        }

        // 初始化上传队列
        uploadQueue.clear();
        uploadQueue.addAll(videoFiles);
        // Fixed for the batch: with 3 files batchTotal stays 3 while uploadQueue shrinks, and
        // batchSuccess counts up from 0 for the final report.
        batchTotal = uploadQueue.size();
        batchSuccess = 0;
        isUploading.set(true);

        // 通知上传开始
        notifyUploadStatusChanged(true);

        // 开始处理第一个文件
        uploadNextFile();
    }

    /**
     * 查找视频文件
     * @return 符合条件的视频文件列表
     */
    private List<File> findVideoFiles() {
        List<File> videoFiles = new ArrayList<>();
        try {
            // 在外部应用私有存储中查找视频目录
            File videoDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);

            // 检查目录是否存在
            if (videoDir != null && videoDir.exists() && videoDir.isDirectory()) {
                File[] files = videoDir.listFiles();

                if (files != null && files.length > 0) {
                    // 只保留文件名包含"_"的文件
                    for (File file : files) {
                        if (file != null && file.exists() && file.getName().contains("_")) {
                            videoFiles.add(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zzlTag normal", "Error finding video files: " + e.getMessage());
        }
        return videoFiles;
    }

    /**
     * 处理下一个待上传文件
     */
    private void uploadNextFile() {
        // 检查队列是否为空
        if (uploadQueue.isEmpty()) {
            completeAllUploads();
            return;
        }

        // 取出队列中的第一个文件
        File file = uploadQueue.remove(0);
        // One-based position: with 3 queued, removing the first leaves 2, so 3 - 2 = 1; the last
        // file gets 3.
        int currentIndex = batchTotal - uploadQueue.size();

        // 通知文件上传开始
        notifyFileUploadStarted(file, currentIndex, batchTotal);

        // 处理文件
        processFileUpload(file);
    }

    /**
     * 处理单个文件上传
     * @param file 要上传的文件
     */
    private void processFileUpload(File file) {
        // 检查文件是否存在
        if (file == null || !file.exists()) {
            String errorMsg = "文件不存在: " + (file == null ? "null" : file.getAbsolutePath());
            Log.e("zzlTag normal", errorMsg);
            notifyFileUploadFailed(file, "File does not exist");
            uploadNextFile();
            return;
        }

        // 解析文件名 (格式: uniqueId_xxx.ext)
        String fileName = file.getName();
        // A name without "_" has no id prefix; the file is deleted from storage before the failure
        // is reported.
        if (!fileName.contains("_")) {
            // 删除格式错误的文件
            file.delete();
            Log.e("zzlTag normal", "删除无效文件: " + fileName);
            notifyFileUploadFailed(file, "Invalid file name format");
            uploadNextFile();
            return;
        }

        // The id is the text before the first "_", e.g. "1234_clip.mp4" gives "1234".
        String uniqueId = fileName.split("_")[0];
        // 获取七牛云上传token
        getQiNiuToken(file, uniqueId);
    }

    /**
     * 获取七牛云上传token
     * @param file 文件对象
     * @param uniqueId 文件唯一ID
     */
    private void getQiNiuToken(File file, String uniqueId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("scene", "video_replay");

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.getInstance().toJson(map));

        // The saved login token goes with the request; if none is stored, the empty default is
        // sent.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Http.getInstance().getApiService(ApiService.class).getQiNiuToken(token, body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<QiNiuTokenBean>>() {
                    @Override
                    public void onNext(ApiResponseData<QiNiuTokenBean> data) {
                        if (data.isSuccess()) {
                            // 获取token成功，开始上传到七牛云
                            QiNiuTokenBean tokenBean = data.getData();
                            // Integer.parseInt throws NumberFormatException for a non-numeric
                            // prefix such as "abc". The response supplies the key prefix and the
                            // CDN host used for the final URL.
                            uploadToQiNiu(
                                    tokenBean.getUpload_token(),
                                    tokenBean.getPath(),
                                    file,
                                    tokenBean.getCdn_domain(),
                                    Integer.parseInt(uniqueId)
                            );
                        } else {
                            notifyFileUploadFailed(file, "Failed to get upload token");
                            // A rejected token request counts as a failed file, and the chain
                            // continues with the next one.
                            uploadNextFile();
                            Log.e("zzlTag normal", "Failed to get upload token");
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        notifyFileUploadFailed(file, "Token request error: " + e.getMessage());
                        Log.e("zzlTag normal", "Token request error:1111 " + e.getMessage());
                        uploadNextFile();
                        // Unlike the rejected branch, a request error also posts a failure event
                        // with an empty first field and the file's id.
                        EventBus.getDefault().post(new NormalQiNiuFileFailEvent("",""+uniqueId));
                    }
                });
    }

    /**
     * 上传文件到七牛云
     * @param uploadToken 上传token
     * @param path 云存储路径
     * @param file 本地文件
     * @param cdnDomain CDN域名
     * @param uniqueId 文件唯一ID
     */
    private void uploadToQiNiu(final String uploadToken, final String path,
                               final File file, final String cdnDomain, final int uniqueId) {
        // 创建七牛云配置
        Configuration config = new Configuration.Builder()
                .zone(new AutoZone())
                .putThreshold(4 << 20)
                .useConcurrentResumeUpload(true)
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
                .buildV2();

        // 创建上传管理器
        UploadManager uploadManager = new UploadManager(config);
        // The arguments are extra params, MIME type, CRC check on, a progress handler that ignores
        // progress, and a cancellation signal that always answers false. An upload, once begun, is
        // therefore never cancelled from here.
        UploadOptions uploadOptions = new UploadOptions(null, null, true,
                (key, percent) -> {},
                () -> false
        );

        // 生成云存储路径
        final String key = path + "/" + getCurrentDateString() + "/" + file.getName();

        // The key built above is path, then the yyyyMMdd date, then the file name, e.g.
        // "<path>/<date>/1234_clip.mp4", so each day's uploads share one prefix.
        Log.e("zzlTag normal", "七牛云上传地址==" + cdnDomain + "\n七牛云key==" + key);

        // 开始上传
        uploadManager.put(file, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // info.isOK() alone marks success, and the public URL is the CDN host joined to
                // the stored key.
                if (info != null && info.isOK()) {
                    // 上传成功
                    String successUrl = cdnDomain + "/" + key;
                    // This success path does not call uploadNextFile; the next file is started
                    // from updateVideoInfo's request callbacks.
                    batchSuccess++;
                    notifyFileUploadSuccess(file, successUrl);
                    Log.e("zzlTag normal", "Normal七牛云上传成功 complete videoUrl= " + successUrl);

                    // 发送上传成功事件
                    EventBus.getDefault().post(new NormalCompleteVideoEvent(
                            successUrl,
                            "" + uniqueId,topicId
                    ));
                    // Stores a persistent true flag after each successful upload.
                    SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_APP_UPLOAD_VIDEO_RECORD, true);
                } else {
                    // 上传失败
                    String error = info != null ? info.error : "Unknown error";
                    notifyFileUploadFailed(file, "Qiniu upload failed: " + error);
                    Log.e("zzlTag normal", "Qiniu upload failed: " + error);

                    // 非网络错误继续处理下一个文件
                    if (info != null && !info.isNetworkBroken()) {
                        // A failure with a working network moves on to the next file, while a
                        // network break ends the whole batch below.
                        uploadNextFile();
                    }

                    // 网络错误发送失败事件
                    if (info != null && info.isNetworkBroken()) {
                        // The batch ends here, so a later start is not refused.
                        completeAllUploads();
                        // The event carries an empty first field and the id. Files still in
                        // uploadQueue stay there until the next startUploadVideos clears it.
                        EventBus.getDefault().post(new NormalQiNiuFileFailEvent(
                                "",
                                "" + uniqueId
                        ));
                    }
                }
            }
        }, uploadOptions);
    }
    /**
     * 获取当前日期字符串 (格式: yyyyMMdd)
     * @return 日期字符串
     */
    public static String getCurrentDateString() {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared. The output is eight digits: year, month, day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * 更新视频信息到服务器
     * @param file 上传完成的文件
     * @param unique_id 文件唯一ID
     * @param videoUrl 视频URL
     */
    public void updateVideoInfo(File file, final int unique_id, final String videoUrl) {
        // Reports the finished upload's URL against its id. On success the local file is deleted,
        // and either way uploadNextFile continues the batch.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("unique_id", unique_id);
        map.put("video_url", videoUrl);

        // 检查网络状态
        if (context != null) {
            NetWorkInfoUtils.isNetWorkError(context);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.getInstance().toJson(map));

        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Http.getInstance().getApiService(ApiService.class).updateVideoUrl(token, body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<UniqueInfo>>() {
                    @Override
                    public void onNext(ApiResponseData data) {
                        if (data.isSuccess()) {
                            // 更新成功，删除本地文件
                            if (file.exists()) {
                                file.delete();
                            }
                            LogUtil.log("zzlTag VideoUploadUtil", "通知后台更新videoUrl成功");
                        } else {
                            LogUtil.log("zzlTag VideoUploadUtil", "通知后台更新videoUrl失败");
                        }

                        // 继续处理下一个文件
                        uploadNextFile();
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        LogUtil.log("zzlTag VideoUploadUtil",
                                "通知后台更新videoUrl失败==" + e.getMessage());
                        // 错误时继续处理下一个文件
                        uploadNextFile();
                    }
                });
    }

    /**
     * 取消上传
     * @param deleteFiles 未使用
     */
    public void cancelUpload(boolean deleteFiles) {
        // Clears the flag and the pending files. A request already running still completes, and if
        // its callback reaches uploadNextFile, the empty queue sends it to completeAllUploads.
        isUploading.set(false);
        uploadQueue.clear();
        notifyUploadStatusChanged(false);
        Log.e("zzlTag normal", "Upload cancelled");
    }

    /**
     * 所有上传完成处理
     */
    private void completeAllUploads() {
        // Reports batchSuccess out of batchTotal, e.g. 2 of 3 when one file failed. The flag is
        // cleared right away, so a new start is accepted even before the posted callbacks run.
        isUploading.set(false);
        notifyUploadStatusChanged(false);
        notifyAllUploadsCompleted(batchSuccess, batchTotal);
    }

    // 通知方法 (在主线程执行状态回调)

    private void notifyUploadStatusChanged(boolean isUploading) {
        if (statusListener != null) {
            // Posting to the main Looper runs listener callbacks on the UI thread in call order,
            // whichever thread the network or Qiniu callback ran on. The lambda reads the
            // parameter, not the field of the same name.
            mainHandler.post(() -> statusListener.onUploadStatusChanged(isUploading));
        }
    }

    private void notifyFileUploadStarted(File file, int currentIndex, int totalCount) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadStarted(file, currentIndex, totalCount));
        }
    }

    private void notifyFileUploadSuccess(File file, String videoUrl) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadSuccess(file, videoUrl));
        }
    }

    private void notifyFileUploadFailed(File file, String errorMessage) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadFailed(file, errorMessage));
        }
    }

    private void notifyAllUploadsCompleted(int successCount, int totalCount) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onAllUploadsCompleted(successCount, totalCount));
        }
    }
}
