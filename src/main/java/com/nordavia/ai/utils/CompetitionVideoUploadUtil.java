/*
 * Uploads a list of video files one at a time to Qiniu cloud storage and then reports each
 * resulting URL to the backend. startUploadVideos fills a queue and calls uploadNextFile, which
 * takes the head file through a name check, an upload token request, the Qiniu put and the backend
 * update. Each step that finishes a file calls uploadNextFile again, so the chain runs until the
 * queue is empty and completeAllUploads clears the busy flag. Listener callbacks are posted to the
 * main thread, and EventBus events announce successful uploads and some failures.
 */
package com.nordavia.ai.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordavia.ai.lib_base.model.CompleteVideoEvent;
import com.nordavia.ai.lib_base.model.QiNiuFileStateEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CompetitionVideoUploadUtil {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CompetitionVideoUploadUtil instance;
    private Context context;
    /**
     * Posts every listener callback to the main thread, whichever thread the network or upload
     * callback ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of a batch until completeAllUploads or cancelUpload, and used to refuse
     * a second batch.
     */
    private final AtomicBoolean isUploading = new AtomicBoolean(false);
    /**
     * Files not yet started; the head is removed as each file begins.
     */
    private final List<File> uploadQueue = new ArrayList<>();
    private UploadStatusListener statusListener;
    /**
     * Topic of the current batch, attached to every CompleteVideoEvent it posts.
     */
    private  int kTopicId;
    /**
     * Queue size at batch start, kept so progress indexes stay fixed while the queue shrinks.
     */
    private int batchTotal;

    public interface UploadStatusListener {
        void onUploadStatusChanged(boolean isUploading);
        void onFileUploadStarted(File file, int currentIndex, int totalCount);
        void onFileUploadSuccess(File file, String videoUrl);
        void onFileUploadFailed(File file, String reason);
        void onAllUploadsCompleted(int successCount, int failureCount);
    }

    private CompetitionVideoUploadUtil() {}

    public static CompetitionVideoUploadUtil getInstance() {
        if (instance == null) {
            synchronized (CompetitionVideoUploadUtil.class) {
                if (instance == null) {
                    instance = new CompetitionVideoUploadUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context so the singleton does not hold on to a caller's activity.
        this.context = context.getApplicationContext();
    }

    public void setUploadStatusListener(UploadStatusListener listener) {
        this.statusListener = listener;
    }

    public boolean isUploading() {
        return isUploading.get();
    }

    /**
     * Throws if init was not called, and returns silently if a batch is already running or the
     * list is empty.
     */
    public void startUploadVideos(List<File>fileList,int topicId) {
        if (context == null) {
            throw new IllegalStateException("Please call init() first");
        }

        if (isUploading.get()) {
            Log.e("zzlTag", "Upload is already in progress");
            return;
        }
        // Set before the empty check, so an empty call still replaces the stored topic.
        this.kTopicId=topicId;
        if (fileList.isEmpty()){
            Log.e("zzlTag", "No video files found");
            return;
        } else {
            uploadQueue.clear();
            uploadQueue.addAll(fileList);
            batchTotal = uploadQueue.size();
            // The flag is raised before the first file starts so that a re-entrant start is
            // refused.
            isUploading.set(true);
            notifyUploadStatusChanged(true);
            uploadNextFile();
        }

    }


    /**
     * Collects files from the app's external Movies directory whose names contain an underscore,
     * and returns an empty list if the directory is missing or any exception occurs.
     */
    private List<File> findVideoFiles() {
        List<File> videoFiles = new ArrayList<>();
        try {
            File videoDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (videoDir != null && videoDir.exists() && videoDir.isDirectory()) {
                File[] files = videoDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists() && file.getName().contains("_")) {
                            videoFiles.add(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zzlTag", "Error finding video files: " + e.getMessage());
        }
        return videoFiles;
    }

    private void uploadNextFile() {
        if (uploadQueue.isEmpty()) {
            completeAllUploads();
            return;
        }
        File file = uploadQueue.remove(0);
        int totalCount = batchTotal;
        // Gives a 1-based position: with batchTotal 3, removing the first file leaves 2 queued,
        // giving 3 - 2 = 1, and the last file gives 3.
        int currentIndex = totalCount - uploadQueue.size();
        notifyFileUploadStarted(file, currentIndex, totalCount);
        processFileUpload(file);
    }

    private void processFileUpload(File file) {
        // A missing file counts as failed and the chain moves straight on.
        if (file == null || !file.exists()) {
            Log.e("zzlTag", "文件不存在: " + (file == null ? "null" : file.getAbsolutePath()));
            notifyFileUploadFailed(file, "File does not exist");
            uploadNextFile();
            return;
        }

        String fileName = file.getName();
        // A name without an underscore carries no record id, so the file is deleted and reported
        // as failed.
        if (!fileName.contains("_")) {
            file.delete(); // 删除无效文件
            Log.e("zzlTag", "删除无效文件: " + fileName);
            notifyFileUploadFailed(file, "Invalid file name format");
            uploadNextFile();
            return;
        }

        // The record id is the text before the first underscore, so 42_clip.mp4 yields 42; it must
        // parse as a decimal integer when the token arrives.
        String recordIdStr = fileName.split("_")[0];
        getQiNiuToken(file, recordIdStr);
    }

    private void getQiNiuToken(final File file, final String recordIdStr) {
        Map<String, Object> map = new HashMap<>();
        // The token request names the scene video_replay.
        map.put("scene", "video_replay");

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.getInstance().toJson(map)
        );

        // Uses the stored login token, or an empty string if none is saved.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Http.getInstance().getApiService(ApiService.class)
                .getQiNiuToken(token, body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<QiNiuTokenBean>>() {
                    @Override
                    public void onNext(ApiResponseData<QiNiuTokenBean> responseData) {
                        if (responseData.isSuccess()) {
                            QiNiuTokenBean tokenBean = responseData.getData();
                            // The response supplies the upload token, the key prefix and the CDN
                            // domain that builds the final URL.
                            uploadToQiNiu(
                                    tokenBean.getUpload_token(),
                                    tokenBean.getPath(),
                                    file,
                                    tokenBean.getCdn_domain(),
                                    Integer.parseInt(recordIdStr)
                            );
                        } else {
                            // A rejected token request fails only this file and continues with the
                            // next one.
                            notifyFileUploadFailed(file, "Failed to get upload token");
                            uploadNextFile();
                            Log.e("zzlTag", "Failed to get upload token");
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        notifyFileUploadFailed(file, "Token request error: " + e.getMessage());
                        Log.e("zzlTag", "Token request error:1111 " + e.getMessage());
                        uploadNextFile();

                        // Posts a QiNiuFileStateEvent with an empty first value and the record id
                        // so other screens learn this record did not upload.
                        EventBus.getDefault().post(new QiNiuFileStateEvent("", recordIdStr + ""));
                    }
                });
    }

    private void uploadToQiNiu(String upToken, String key, File file, String cdnDomain, int recordId) {
        // Files above 4 * 1024 * 1024 = 4194304 bytes use resumable version 2 uploads with
        // concurrent parts, and AutoZone picks the storage region.
        Configuration config = new Configuration.Builder()
                .zone(new AutoZone())
                .putThreshold(4 * 1024 * 1024)
                .useConcurrentResumeUpload(true)
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
                .buildV2();

        UploadManager uploadManager = new UploadManager(config);

        // The progress callback does nothing and the cancel signal always returns false, so
        // cancelUpload does not stop a put that is already running.
        UploadOptions options = new UploadOptions(
                null, null, true,
                (pk, percent) -> {}, () -> false
        );

        // The stored key is prefix/yyyyMMdd/filename, so prefix v and file 42_a.mp4 give
        // v/<today>/42_a.mp4.
        key = key + "/" + getCurrentDateString() + "/" + file.getName();
        Log.e("zzlTag", "七牛云上传地址==" + cdnDomain + "\n七牛云key==" + key);
        uploadManager.put(file, key, upToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info != null && info.isOK()) {
                    // The public URL is the CDN domain joined to the key that Qiniu reports back.
                    String videoUrl = cdnDomain + "/" + key;
                    notifyFileUploadSuccess(file, videoUrl);
                    Log.e("zzlTag", "七牛云上传成功 complete videoUrl= " + videoUrl);

                    // Success is announced to the listener and on EventBus and recorded in a
                    // preference flag, and then updateVideoInfo advances the queue once the
                    // backend replies.
                    EventBus.getDefault().post(new CompleteVideoEvent(videoUrl, recordId + "",kTopicId));
                    SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_APP_UPLOAD_VIDEO_RECORD, true);
                    updateVideoInfo(file, recordId, videoUrl);
                } else {
                    notifyFileUploadFailed(file, "Qiniu upload failed: " + (info != null ? info.error : "Unknown error"));
                    Log.e("zzlTag", "Qiniu upload failed: " + (info != null ? info.error : "Unknown error"));

                    // Other failures move to the next file. On a broken network the queue does not
                    // advance; the batch ends, so a later start is not refused, and a
                    // QiNiuFileStateEvent is posted.
                    if (info != null && !info.isNetworkBroken()) {
                        uploadNextFile();
                    }
                    if (info!=null && info.isNetworkBroken()){
                        completeAllUploads();
                        EventBus.getDefault().post(new QiNiuFileStateEvent("", recordId + ""));
                    }
                }
            }
        }, options);
    }

    /**
     * Formats today's date as eight digits in the device's default locale, the date segment of
     * each upload key.
     */
    public static String getCurrentDateString(){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date=new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * Sends the record id as unique_id together with the URL; a successful reply deletes the local
     * file, and success, failure and error all continue the queue.
     */
    private void updateVideoInfo(File file, int recordId, String videoUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("unique_id", recordId);
        map.put("video_url", videoUrl);

        if (context != null) {
            NetWorkInfoUtils.isNetWorkError(context);
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.getInstance().toJson(map)
        );

        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        Http.getInstance().getApiService(ApiService.class)
                .updateVideoUrl(token, body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<UniqueInfo>>() {
                    @Override
                    public void onNext(ApiResponseData response) {
                        if (response.isSuccess()) {
                            if (file.exists()) {
                                file.delete();
                            }
                            LogUtil.log("VideoUploadUtil", "通知后台更新videoUrl成功");
                        } else {
                            LogUtil.log("VideoUploadUtil", "通知后台更新videoUrl失败");
                        }
                        uploadNextFile();
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        LogUtil.log("VideoUploadUtil", "通知后台更新videoUrl失败==" + e.getMessage());
                        uploadNextFile();
                    }
                });
    }

    /**
     * Clears the queue and the flag; a request already in flight still calls uploadNextFile, which
     * finds the queue empty and reports the idle state once more.
     */
    public void cancelUpload() {
        isUploading.set(false);
        uploadQueue.clear();
        notifyUploadStatusChanged(false);
        Log.e("zzlTag", "Upload cancelled");
    }

    /**
     * Ends the batch so startUploadVideos accepts a new one, and reports the idle state to the
     * listener.
     */
    private void completeAllUploads() {
        isUploading.set(false);
        notifyUploadStatusChanged(false);
    }

    private void notifyUploadStatusChanged(boolean isUploading) {
        // The listener is read when the event happens, so with no listener set nothing is posted;
        // the same check guards each notify method below.
        if (statusListener != null) {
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

    private void notifyFileUploadFailed(File file, String reason) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onFileUploadFailed(file, reason));
        }
    }

    private void notifyAllUploadsCompleted(int successCount, int failureCount) {
        if (statusListener != null) {
            mainHandler.post(() -> statusListener.onAllUploadsCompleted(successCount, failureCount));
        }
    }
}
