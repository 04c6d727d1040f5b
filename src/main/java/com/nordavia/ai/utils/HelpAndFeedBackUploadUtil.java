/*
 * Uploads a batch of files one at a time to Qiniu cloud storage and reports progress and results
 * to two listeners. startUploadVideos resets the counters, fills uploadQueue and calls
 * uploadNextFile, which takes the head of the queue, checks that the file exists and asks the
 * backend for an upload token. With that token, uploadToQiNiu puts the file under a dated key; on
 * success it records the CDN URL and moves on to the next file. Per-file progress is posted to
 * UploadStatusListener on the main thread, while the batch outcome goes straight to
 * UploadFileListener. The singleton holds all batch state, and init must be called before a batch
 * starts.
 */
package com.nordavia.ai.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HelpAndFeedBackUploadUtil {

    /**
     * volatile makes the double-checked locking in getInstance sound, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile HelpAndFeedBackUploadUtil instance;
    /**
     * Application context set by init; startUploadVideos throws IllegalStateException while it is
     * still null.
     */
    private Context context;
    
    // 状态监听器接口
    public interface UploadStatusListener {
        void onUploadStatusChanged(boolean isUploading);
        /**
         * currentIndex is 1-based within the batch, as computed in uploadNextFile.
         */
        void onFileUploadStarted(File file, int currentIndex, int totalFiles);
        void onFileUploadSuccess(File file, String url);
        void onFileUploadFailed(File file, String error);
        void onAllUploadsCompleted(int successCount, int totalFiles);
    }
    
    // 监听器
    private UploadStatusListener statusListener;

    /**
     * Receives the batch outcome: onSuccess with every URL once all files are put, onFail on a
     * token or put error. It must be set before a batch starts, because those callbacks call it
     * without a null check.
     */
    private UploadFileListener uploadFileListener;

    public void setUploadFileListener(UploadFileListener uploadFileListener) {
        this.uploadFileListener = uploadFileListener;
    }

    /**
     * Batch size fixed at start; uploadToQiNiu compares the success count against it to detect the
     * last file.
     */
    private int totalFileCount = 0;
    /**
     * CDN URLs of successfully put files, in upload order; it is created lazily and cleared at
     * each start, so the list handed to onSuccess is reused by the next batch.
     */
    private List<String> successUploadFile;
    private int currentUploadSuccessCount = 0;
    // 主线程Handler，用于回调通知
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 上传状态标识
    private final AtomicBoolean isUploading = new AtomicBoolean(false);

    /**
     * Files not yet started; uploadNextFile removes from the front, so files go in the caller's
     * list order.
     */
    private final List<File> uploadQueue = new ArrayList<>();

    private HelpAndFeedBackUploadUtil() {
    }

    /**
     * Double-checked locking: the synchronized block runs only while the instance is still null,
     * and the second check stops two racing threads from both constructing one.
     */
    public static HelpAndFeedBackUploadUtil getInstance() {
        if (instance == null) {
            synchronized (HelpAndFeedBackUploadUtil.class) {
                if (instance == null) {
                    instance = new HelpAndFeedBackUploadUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化方法，需要在使用前调用
     */
    public void init(Context context) {
        // Keeping the application context stops the long-lived singleton from holding a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 设置上传状态监听器
     */
    public void setUploadStatusListener(UploadStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * 获取当前上传状态
     */
    public boolean isUploading() {
        return isUploading.get();
    }

    /**
     * 开始上传视频
     * 
     * @param fileList 要上传的文件列表
     */
    public void startUploadVideos(List<File> fileList) {
        // Counters and the URL list are reset before the context and empty-list checks, so even a
        // call that returns early clears the previous batch's results.
        isUploading.set(false);
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        if(successUploadFile == null){
            successUploadFile = new ArrayList<>();
        }
        successUploadFile.clear();
        totalFileCount = fileList.size();
        currentUploadSuccessCount = 0;
        if (context == null) {
            throw new IllegalStateException("Please call init() first");
        }

        if (isUploading.get()) {
            Log.e("zzlTag normal normal", "Upload is already in progress");
            return;
        }

        // A null list was replaced by an empty one above, so both end here with only a log and no
        // listener callback.
        if (fileList.isEmpty()) {
            Log.e("zzlTag normal normal","No video files found");
            return;
        }


        // 初始化上传队列
        uploadQueue.clear();
        // The file references are copied into the queue, so later changes to the caller's list do
        // not affect this batch.
        uploadQueue.addAll(fileList);

        // The flag and the status callback are set before the first file starts, so listeners see
        // uploading=true before any onFileUploadStarted.
        isUploading.set(true);
        notifyUploadStatusChanged(true);
        
        // 开始上传第一个文件
        uploadNextFile();
    }

    /**
     * 查找符合条件的视频文件
     */
    private List<File> findVideoFiles() {
        // Collects every existing entry in the app-specific external Movies directory whose name
        // contains an underscore; any exception is logged and returns whatever was collected so
        // far.
        List<File> videoFiles = new ArrayList<>();

        try {
            // 获取外部应用专属目录下的Movies目录
            // 注意：这个方法需要上下文，所以需要在有context的类中调用
            File videoDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);

            if (videoDir != null && videoDir.exists() && videoDir.isDirectory()) {
                // listFiles returns null on an I/O error, which is treated like an empty
                // directory.
                File[] files = videoDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists() && 
                            file.getName().contains("_")) {
                            videoFiles.add(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zzlTag normal",
                    "Error finding video files: " + e.getMessage());
        }

        return videoFiles;
    }

    /**
     * 上传队列中的下一个文件
     */
    private void uploadNextFile() {
        // An empty queue ends the batch through completeAllUploads, which clears the flag and
        // notifies listeners but does not call onAllUploadsCompleted.
        if (uploadQueue.isEmpty()) {
            completeAllUploads();
            return;
        }

        File file = uploadQueue.remove(0);
        // 当前文件在整个批次中的序号
        int currentFileIndex = totalFileCount - uploadQueue.size();

        notifyFileUploadStarted(file, currentFileIndex, totalFileCount);
        processFileUpload(file);
    }

    /**
     * 处理单个文件的上传
     */
    private void processFileUpload(File file) {
        // A missing file is reported as failed and skipped by recursing straight into
        // uploadNextFile, so several missing files in a row are handled within the same call.
        if (file == null || !file.exists()) {
            Log.e("zzlTag normal",
                    "文件不存在: " + (file == null ? "null" : file.getAbsolutePath()));
            notifyFileUploadFailed(file, "File does not exist");
            uploadNextFile(); // 继续处理下一个文件
            return;
        }
        
        getQiNiuToken(file);
    }

    /**
     * 获取七牛云token
     * @param file
     */
    private void getQiNiuToken(File file) {
        Map<String, Object> params = new HashMap<>();
        // The JSON body is {"scene":"user_avatar"}; the auth token comes from shared preferences,
        // and an empty string is sent when none is stored.
        params.put("scene", "user_avatar");

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.getInstance().toJson(params));
        String authToken = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Http.getInstance().getApiService(ApiService.class)
                .getQiNiuToken(authToken, body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<QiNiuTokenBean>>() {
                    @Override
                    public void onNext(ApiResponseData<QiNiuTokenBean> qiNiuTokenBeanApiResponseData) {
                        // A successful response carries the upload token, the key prefix (path)
                        // and the CDN domain; uploadToQiNiu uses all three. A new token is
                        // requested for every file.
                        if (qiNiuTokenBeanApiResponseData.isSuccess()) {
                            Log.e("zzlTag", "获取七牛token成功~~");
                            QiNiuTokenBean bean = qiNiuTokenBeanApiResponseData.getData();
                            String uploadToken = bean.getUpload_token();
                            String path = bean.getPath();
                            String cdn_domain = bean.getCdn_domain();
                            uploadToQiNiu(uploadToken,path, file, cdn_domain);
                        } else {
                            // A failed token response stops the batch, as a failed put does, so
                            // the listener hears of the failure once.
                            uploadFileListener.onFail("Failed to get upload token");
                            completeAllUploads();
                            Log.e("zzlTag normal", "Failed to get upload token");
                        }
                    }

                    @Override
                    protected void onError(ApiException apiException) {
                        // A token request error ends the batch just like an unsuccessful response
                        // does: onFail with the exception message, then completeAllUploads.
                        super.onError(apiException);
                        Log.e("zzlTag normal", "Token request error:1111 " + apiException.getMessage());
                        uploadFileListener.onFail(apiException.getMessage());
                        completeAllUploads();
                    }
                });
    }

    /**
     * 上传文件到七牛云
     * @param uploadToken
     * @param path
     * @param file
     * @param cdnDomain
     */
    private void uploadToQiNiu(String uploadToken,String path, File file, String cdnDomain) {
        // AutoZone picks the upload region; files above 4 * 1024 * 1024 = 4,194,304 bytes go
        // through resumable v2 chunked upload with concurrent chunks. The options below pass no
        // params or MIME type, turn on the CRC check, ignore progress and use a cancellation
        // signal that always returns false, so a put is never cancelled from here.
        Configuration config = new Configuration.Builder()
            .zone(new AutoZone())  // 自动选择最近的上传点
            .putThreshold(4 * 1024 * 1024)  // 分片上传阈值，单位字节
            .useConcurrentResumeUpload(true)
            .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
            .buildV2();

        // 上传文件
        UploadManager uploadManager = new UploadManager(config);
        // 生成选填信息
        UploadOptions options = new UploadOptions(null, null, true,
                (key, percent) -> {}, () -> false);
        // The key has the form path/yyyyMMdd/fileName; the same key, prefixed by the CDN domain
        // and a slash, becomes the file's URL.
        String key  = path + "/" +getCurrentDateString()+ "/"+file.getName();
        Log.e("zzlTag normal", "七牛云上传地址==" + cdnDomain + "\n七牛云key==" + key);
        // A new UploadManager is built for each file, and complete is called back when the put
        // ends, successfully or not.
        uploadManager.put(file, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Success requires a non-null info with isOK(); any other result, including a null
                // info, goes to the failure branch.
                if (info != null && info.isOK()) {
                    // 上传成功，获取视频URL
                    String videoUrl = cdnDomain + "/" + key;
                    Log.e("zzlTag normal", "Normal七牛云上传成功 complete videoUrl= " + videoUrl);
                    //全部上传成功之后才去回调视频集合
                    successUploadFile.add(videoUrl);
                    currentUploadSuccessCount ++;
                    notifyFileUploadSuccess(file, videoUrl);
                    // After a success, the next file is taken from uploadQueue, which requests its
                    // own token.
                    if(currentUploadSuccessCount < totalFileCount){
                        //继续去上传视频文件
                        uploadNextFile();
                    }

                    // Example with 3 files: successes 1 and 2 call uploadNextFile above; after the
                    // third the count is 3 == 3, so onSuccess gets all three URLs,
                    // onAllUploadsCompleted(3, 3) is posted and completeAllUploads clears the
                    // flag.
                    if(currentUploadSuccessCount == totalFileCount){
                        //所有文件上传成功，回调给监听器
                        for (int i = 0; i < successUploadFile.size(); i++) {
                            Log.e("zzlTag", "上传文件成功的路径url=" + successUploadFile.get(i));
                        }
                        uploadFileListener.onSuccess(successUploadFile);
                        notifyAllUploadsCompleted(currentUploadSuccessCount, totalFileCount);
                        completeAllUploads();
                    }
                } else {
                    // A failed put reports the failure and calls onFail only when info is
                    // non-null; this branch does not call uploadNextFile, so the files still
                    // queued are not started from here.
                    notifyFileUploadFailed(file, "Qiniu upload failed: " + (info != null ? info.error : "Unknown error"));
                    Log.e("zzlTag normal", "Qiniu upload failed: " + (info != null ? info.error : "Unknown error"));
                    //通知监听器上传视频失败
                    if(info != null){
                        uploadFileListener.onFail(info.error);
                    }
                }
            }
        }, options);
    }

    /**
     * Returns today's date as eight digits (yyyyMMdd) in the default locale; a new formatter per
     * call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    public static String getCurrentDateString() {
        // 定义日期格式
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // 获取当前日期并格式化
        return dateFormat.format(new Date());
    }

    /**
     * 更新服务器上的视频信息
     */
    public void updateVideoInfo(File file, int batchId, String videoUrl) {
        // Sends unique_id and video_url to the backend; whatever the response, uploadNextFile is
        // called afterwards, so a call made during a batch moves the queue forward by one file.
        Map<String, Object> params = new HashMap<>();
        params.put("unique_id", batchId);
        params.put("video_url", videoUrl);


        if(context != null){
            NetWorkInfoUtils.isNetWorkError(context);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.getInstance().toJson(params));
        String authToken = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Http.getInstance().getApiService(ApiService.class)
                .updateVideoUrl(authToken, body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<UniqueInfo>>() {
                    @Override
                    public void onNext(ApiResponseData data) {
                        if (data.isSuccess()) {
                            // The local file is deleted only after the backend confirms the
                            // update; the result of delete is not checked.
                            if (file.exists()) {
                                file.delete();
                            }
                            LogUtil.log("zzlTag HelpAndFeedBackUploadUtil","通知后台更新videoUrl成功");
                        } else {
                            LogUtil.log("zzlTag HelpAndFeedBackUploadUtil","通知后台更新videoUrl失败");
                        }

                        // 继续下一个文件
                        uploadNextFile();
                    }

                    @Override
                    protected void onError(ApiException apiException) {
                        super.onError(apiException);
                        LogUtil.log("zzlTag HelpAndFeedBackUploadUtil","通知后台更新videoUrl失败=="+apiException.getMessage());
                        // 出错也继续处理下一个文件
                        uploadNextFile();
                    }
                });
    }

    /**
     * 取消所有上传任务
     */
    public void cancelUpload(boolean isCancelRequest) {
        // Clears the queue and the flag, but a token request or put already in flight still
        // completes and calls its callbacks; a success then finds the queue empty and ends through
        // completeAllUploads.
        isUploading.set(false);
        uploadQueue.clear();
        notifyUploadStatusChanged(false);
        Log.e("zzlTag normal", "Upload cancelled");
    }

    /**
     * Shared end of a batch for success, token failure and an empty queue: it clears the flag and
     * posts uploading=false.
     */
    private void completeAllUploads() {
        isUploading.set(false);
        notifyUploadStatusChanged(false);
    }

    /**
     * 通知上传状态变化
     */
    private void notifyUploadStatusChanged(boolean isUploading) {
        // Every notify method posts to the main looper, so listeners run on the UI thread; with no
        // listener set the event is dropped.
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onUploadStatusChanged(isUploading));
        }
    }

    /**
     * 通知文件开始上传
     */
    private void notifyFileUploadStarted(File file, int currentIndex, int totalFiles) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadStarted(file, currentIndex, totalFiles));
        }
    }

    /**
     * 通知文件上传成功
     */
    private void notifyFileUploadSuccess(File file, String videoUrl) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadSuccess(file, videoUrl));
        }
    }

    /**
     * 通知文件上传失败
     */
    private void notifyFileUploadFailed(File file, String error) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadFailed(file, error));
        }
    }

    /**
     * 通知所有上传完成
     */
    private void notifyAllUploadsCompleted(int successCount, int totalFiles) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onAllUploadsCompleted(successCount, totalFiles));
        }
    }


    /**
     * Batch-level results; unlike UploadStatusListener, these callbacks are called on whatever
     * thread delivers the network or upload result, not posted to the main thread.
     */
    public interface UploadFileListener{
        void onSuccess(List<String> successUploadFile);
        void onFail(String error);
    }


}
