/*
 * Lets a web page in the WebView pick a local video, re-encode it to a smaller H.264/AAC file when
 * it is 720 lines or taller, upload it through the Qiniu UploadManager and hand the resulting URL
 * to a page callback. Control runs from chooseVideoAndUpload to the system picker, then through
 * the host's onActivityResult into handleSelectedVideo, which copies and probes the file off the
 * main thread. From there it goes through startTransform or straight to requestQiNiuToken, then
 * uploadToQiNiu, and ends in finishWithSuccess or finishWithFailure. Only one task runs at a time:
 * isProcessing, guarded by taskLock, marks it, and every asynchronous callback first checks
 * isTaskUnavailable so late events after a finish or release are dropped. The progress dialog
 * splits 0-5 for copying, 5-50 for compression and 50-100 for upload, and the host must forward
 * activity results and call release when done.
 */
package com.nordavia.ai.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.DefaultEncoderFactory;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;
import androidx.media3.transformer.VideoEncoderSettings;

import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.ApiService;
import com.nordavia.ai.lib_network.Http;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.bean.QiNiuTokenBean;
import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.subscriber.CommonSubscriber;
import com.nordavia.ai.lib_network.transformer.CommonTransformerT;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class H5VideoUploadPlugin {
    private static final String TAG = "H5VideoUploadPlugin";
    /**
     * Request code shared by the picker intent, onActivityResult and onRequestPermissionsResult,
     * so the host can route results back to this plugin.
     */
    private static final int REQUEST_SELECT_VIDEO = 32001;
    /**
     * Sources at least this tall are scaled to this height; sources from 720 up to 1079 use the
     * 720 set of constants below.
     */
    private static final int TARGET_HEIGHT_1080 = 1080;
    private static final int TARGET_HEIGHT_720 = 720;
    private static final int DEFAULT_TARGET_BITRATE_1080 = 4_000_000;
    private static final int MAX_TARGET_BITRATE_1080 = 6_000_000;
    private static final int DEFAULT_TARGET_BITRATE_720 = 2_000_000;
    private static final int MAX_TARGET_BITRATE_720 = 4_000_000;
    /**
     * Floor for any bitrate derived from the source, so a low-bitrate source is never re-encoded
     * below 1 Mbps.
     */
    private static final int MIN_TARGET_BITRATE = 1_000_000;
    private static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";
    /**
     * Accepts only dotted JavaScript identifiers such as "onVideo" or "a.b_c", so the
     * page-supplied name cannot add other script text to the callback call.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    private final Activity activity;
    private final WebView webView;
    /**
     * Every UI change, the JS call and all finish logic are posted here, so fields such as
     * progressDialog and transformer are mostly touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards isProcessing so the start check, isTaskUnavailable and markTaskFinished see a
     * consistent value across threads.
     */
    private final Object taskLock = new Object();

    private Subscription qiNiuTokenSubscription;
    private UploadProgressDialog progressDialog;
    private Transformer transformer;
    private File sourceFile;
    private File compressedFile;
    private Runnable progressRunnable;
    /**
     * Volatile because the upload SDK polls it from its own thread as the cancellation signal; set
     * on finish or release, and reset when a new task starts.
     */
    private volatile boolean uploadCanceled;

    /**
     * Fully qualified page function to call with the result, or null when the requested name was
     * rejected, in which case success is not reported to the page.
     */
    private String resultCallback;
    /**
     * Set once by release and never cleared, so this instance stays inert afterwards.
     */
    private volatile boolean isReleased;
    /**
     * True from the moment a task is accepted until markTaskFinished or release; a second request
     * while true shows a toast and is ignored.
     */
    private boolean isProcessing;

    public H5VideoUploadPlugin(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Parses the page's JSON, builds the callback name, then on the main thread claims the single
     * task slot before opening the picker. Malformed JSON is only logged, so nothing starts and
     * the page gets no reply. For example, {"callback":"onVideo"} yields "window.danceai.onVideo",
     * while a name with spaces or parentheses yields a null callback but the task still runs.
     */
    public void chooseVideoAndUpload(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String callbackName = json.optString("callback");
            final String callback;
            if (CALLBACK_NAME_PATTERN.matcher(callbackName).matches()) {
                callback = "window.danceai." + callbackName;
            } else {
                LogUtil.log("H5VideoUploadPlugin.chooseVideoAndUpload() invalid callback name");
                callback = null;
            }
            mainHandler.post(() -> {
                synchronized (taskLock) {
                    if (isProcessing) {
                        ToastUtils.showLongText("视频正在处理中，请稍候");
                        return;
                    }
                    isProcessing = true;
                    uploadCanceled = false;
                    resultCallback = callback;
                }
                openVideoPicker();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for foreign request codes so the host can pass the result elsewhere. A
     * cancelled or empty pick ends the task with code 1, which finishWithFailure treats as silent
     * (no toast).
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_VIDEO) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finishWithFailure(1, "已取消选择");
            return true;
        }
        handleSelectedVideo(data.getData());
        return true;
    }

    /**
     * Sets the flags first so that any callback already queued sees isTaskUnavailable and bails,
     * then stops polling, the encoder and the token request, and deletes cache files. The instance
     * cannot start a new task afterwards because isReleased stays true.
     */
    public void release() {
        isReleased = true;
        uploadCanceled = true;
        stopProgressPolling();
        if (transformer != null) {
            transformer.cancel();
            transformer = null;
        }
        unsubscribeQiNiuToken();
        dismissProgressDialog();
        clearCacheFiles();
        synchronized (taskLock) {
            isProcessing = false;
        }
    }

    /**
     * Tries ACTION_OPEN_DOCUMENT first and falls back to an ACTION_GET_CONTENT chooser if
     * launching throws; if both fail the task ends with an error toast.
     */
    private void openVideoPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            activity.startActivityForResult(intent, REQUEST_SELECT_VIDEO);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                activity.startActivityForResult(Intent.createChooser(intent, "选择视频"), REQUEST_SELECT_VIDEO);
            } catch (Exception ex) {
                finishWithFailure(-1, "当前设备不支持选择视频");
            }
        }
    }

    /**
     * Copies the picked content into the app cache on the shared executor, because the Media3
     * transformer, the extractor and the upload all work on a plain File. The copy and
     * extractVideoInfo run on the worker thread, and the choice between compressing and uploading
     * directly is posted back to the main thread. Any exception on either thread becomes a failure
     * with the exception's message, or a fallback text when the message is empty.
     */
    private void handleSelectedVideo(Uri uri) {
        showProgressDialog("准备视频", 0);
        ContextHolder.executorService.execute(() -> {
            try {
                sourceFile = copyUriToCache(uri, getUriSize(uri));
                // A release or finish during the copy leaves a file nobody will use, so it is
                // deleted here before returning.
                if (isTaskUnavailable()) {
                    clearCacheFiles();
                    return;
                }
                if (sourceFile == null || !sourceFile.exists() || sourceFile.length() <= 0) {
                    throw new IOException("读取视频失败");
                }

                VideoInfo videoInfo = extractVideoInfo(sourceFile);
                mainHandler.post(() -> {
                    try {
                        if (isTaskUnavailable()) {
                            return;
                        }
                        if (!videoInfo.shouldCompress) {
                            // Small videos skip compression; compressedSize 0 is what the page
                            // later receives in that case.
                            requestQiNiuToken(sourceFile, sourceFile.length(), 0, videoInfo.durationSeconds);
                            return;
                        }
                        compressedFile = createCacheVideoFile("video_compressed_");
                        startTransform(sourceFile, compressedFile, videoInfo.targetBitrate, videoInfo.targetHeight, videoInfo.durationSeconds);
                    } catch (Exception e) {
                        finishWithFailure(-1, getErrorMessage(e, "视频压缩失败"));
                    }
                });
            } catch (Exception e) {
                finishWithFailure(-1, getErrorMessage(e, "视频处理失败"));
            }
        });
    }

    /**
     * Configures a Media3 export that scales to targetHeight (width follows the aspect ratio) and
     * requests targetBitrate from the H.264 encoder, with AAC audio. The transformer is kept in a
     * field so release, finishWithFailure and the progress poller can reach it. Its listener
     * either moves on to the token request or fails the task.
     */
    private void startTransform(File inputFile, File outputFile, int targetBitrate, int targetHeight, long durationSeconds) {
        updateProgress("压缩视频", 5);
        MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(inputFile));
        Effects effects = new Effects(
                Collections.emptyList(),
                Collections.singletonList(Presentation.createForHeight(targetHeight))
        );
        EditedMediaItem editedMediaItem = new EditedMediaItem.Builder(mediaItem)
                .setEffects(effects)
                .build();
        VideoEncoderSettings videoEncoderSettings = new VideoEncoderSettings.Builder()
                .setBitrate(targetBitrate)
                .build();
        DefaultEncoderFactory encoderFactory = new DefaultEncoderFactory.Builder(activity.getApplicationContext())
                .setRequestedVideoEncoderSettings(videoEncoderSettings)
                .build();

        transformer = new Transformer.Builder(activity.getApplicationContext())
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setAudioMimeType(MimeTypes.AUDIO_AAC)
                .setEncoderFactory(encoderFactory)
                .addListener(new Transformer.Listener() {
                    @Override
                    public void onCompleted(Composition composition, ExportResult exportResult) {
                        if (isTaskUnavailable()) {
                            return;
                        }
                        stopProgressPolling();
                        updateProgress("压缩视频", 50);
                        // Fall back to the source when compression did not make the file smaller
                        File uploadFile = outputFile.exists() && outputFile.length() > 0 && outputFile.length() < inputFile.length()
                                ? outputFile
                                : inputFile;
                        requestQiNiuToken(uploadFile, inputFile.length(), outputFile.length(), durationSeconds);
                    }

                    @Override
                    public void onError(Composition composition, ExportResult exportResult, ExportException exception) {
                        if (isTaskUnavailable()) {
                            return;
                        }
                        stopProgressPolling();
                        finishWithFailure(-1, getErrorMessage(exception, "视频压缩失败"));
                    }
                })
                .build();
        // Polling starts only after start, because getProgress on a transformer that has not
        // started reports no progress.
        transformer.start(editedMediaItem, outputFile.getAbsolutePath());
        startProgressPolling(transformer);
    }

    /**
     * Reposts itself every 500 ms on the main handler and stops when the field no longer holds
     * this transformer or the task has ended. Clearing the field in requestQiNiuToken or
     * finishWithFailure therefore also ends the loop. The single ProgressHolder is reused on each
     * poll.
     */
    private void startProgressPolling(Transformer localTransformer) {
        ProgressHolder progressHolder = new ProgressHolder();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (transformer != localTransformer || isTaskUnavailable()) {
                    return;
                }
                int progressState = localTransformer.getProgress(progressHolder);
                if (progressState == Transformer.PROGRESS_STATE_AVAILABLE) {
                    // Compression occupies the 5%..50% range of the overall progress
                    int percent = 5 + (Math.max(0, Math.min(100, progressHolder.progress)) * 45 / 100);
                    updateProgress("压缩视频", percent);
                }
                mainHandler.postDelayed(this, 500);
            }
        };
        mainHandler.post(progressRunnable);
    }

    /**
     * Removes only the pending post; a run already in progress still finishes but then finds the
     * task ended or the transformer changed.
     */
    private void stopProgressPolling() {
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    /**
     * Streams the URI into a new cache file in 1 MiB chunks and reports up to 5% progress.
     * targetFile is created before the try so the catch can delete a partial copy on any I/O or
     * runtime failure, including the cancellation check that throws mid-copy. When totalSize is -1
     * or 0 no progress is shown.
     */
    private File copyUriToCache(Uri uri, long totalSize) throws IOException {
        File targetFile = createCacheVideoFile("video_source_");
        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(targetFile)) {
            if (inputStream == null) {
                throw new IOException("无法打开视频文件");
            }
            byte[] buffer = new byte[1024 * 1024];
            long copiedBytes = 0;
            int readBytes;
            while ((readBytes = inputStream.read(buffer)) != -1) {
                if (isTaskUnavailable()) {
                    throw new IOException("视频上传已取消");
                }
                copiedBytes += readBytes;
                outputStream.write(buffer, 0, readBytes);
                if (totalSize > 0) {
                    // Example: 80 MB copied of 200 MB gives 80 * 5 / 200 = 2%; min caps it at 5 if
                    // the real stream is longer than the reported size.
                    int percent = (int) Math.min(5, copiedBytes * 5 / totalSize);
                    updateProgress("准备视频", percent);
                }
            }
            outputStream.flush();
            return targetFile;
        } catch (IOException | RuntimeException e) {
            deleteQuietly(targetFile);
            throw e;
        }
    }

    /**
     * Tries the provider's SIZE column first, then the asset descriptor length, and returns -1
     * when neither works. Only the copy progress depends on this value.
     */
    private long getUriSize(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0) {
                    return cursor.getLong(sizeIndex);
                }
            }
        } catch (Exception ignored) {
        }
        try (AssetFileDescriptor descriptor = activity.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return descriptor == null ? -1 : descriptor.getLength();
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Reads the first video track only (note the break) for bitrate, coded height, rotated width
     * and duration, then picks a compression plan. An extractor error is logged and leaves height
     * 0, which means upload without compression. Duration is truncated to whole seconds, for
     * example 12,500,000 µs becomes 12.
     */
    private VideoInfo extractVideoInfo(File file) {
        int height = 0;
        int bitrate = 0;
        long durationSeconds = 0;
        int rotatedWidth = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(file.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video/")) {
                    continue;
                }
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    int trackHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (trackHeight > 0) {
                        height = trackHeight;
                    }
                }
                // Only a 90 or 270 degree rotation records the coded width, which
                // displayTargetHeight then uses.
                if (format.containsKey(MediaFormat.KEY_ROTATION) && format.getInteger(MediaFormat.KEY_ROTATION) % 180 != 0
                        && format.containsKey(MediaFormat.KEY_WIDTH)) {
                    rotatedWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationSeconds = format.getLong(MediaFormat.KEY_DURATION) / 1_000_000;
                }
                break;
            }
        } catch (Exception e) {
            LogUtil.log("H5VideoUploadPlugin.extractVideoInfo() " + e.getMessage());
        } finally {
            extractor.release();
        }
        // Example: a portrait clip coded 1920x1080 with rotation 90 has height 1080, so it takes
        // the 1080 branch with target height 1080 * 1920 / 1080 = 1920, keeping its short side at
        // 1080.
        if (height >= TARGET_HEIGHT_1080) {
            return new VideoInfo(true, getTargetBitrate(bitrate, DEFAULT_TARGET_BITRATE_1080, MAX_TARGET_BITRATE_1080), displayTargetHeight(TARGET_HEIGHT_1080, rotatedWidth, height), durationSeconds);
        }
        if (height >= TARGET_HEIGHT_720) {
            return new VideoInfo(true, getTargetBitrate(bitrate, DEFAULT_TARGET_BITRATE_720, MAX_TARGET_BITRATE_720), displayTargetHeight(TARGET_HEIGHT_720, rotatedWidth, height), durationSeconds);
        }
        return new VideoInfo(false, 0, 0, durationSeconds);
    }

    /**
     * Scales the target by the coded width-to-height ratio and rounds down to an even number,
     * because encoders need even dimensions. For example, a 3840x2160 source with rotation 90 and
     * target 1080 gives 1080 * 3840 / 2160 = 1920; an odd result such as 1279 becomes 1278.
     */
    private static int displayTargetHeight(int targetHeight, int rotatedWidth, int sourceHeight) {
        // A rotated recording is scaled after rotation, so its output height follows the coded
        // width.
        return rotatedWidth > 0 ? (int) ((long) targetHeight * rotatedWidth / sourceHeight / 2 * 2) : targetHeight;
    }

    /**
     * Aims 10% below the source bitrate, clamped to [MIN_TARGET_BITRATE, maxBitrate]; an unknown
     * bitrate (0) uses the default. For example, 8,000,000 becomes 7,200,000 and is capped to
     * 6,000,000 in the 1080 tier, and 800,000 becomes 720,000, which is raised to 1,000,000.
     */
    private int getTargetBitrate(int sourceBitrate, int defaultBitrate, int maxBitrate) {
        if (sourceBitrate <= 0) {
            return defaultBitrate;
        }
        return Math.max(MIN_TARGET_BITRATE, Math.min(maxBitrate, (int) (sourceBitrate * 0.9f)));
    }

    /**
     * Files live under cacheDir/video_upload and are named prefix + current millis + ".mp4"; the
     * source and compressed files differ by prefix.
     */
    private File createCacheVideoFile(String prefix) throws IOException {
        File dir = new File(activity.getCacheDir(), "video_upload");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建缓存目录");
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Clears the transformer field so later cleanup does not cancel an export that already
     * completed, and so the progress poller stops. It then requests an upload token for scene
     * "video_replay", sending the stored login token. Any earlier subscription is dropped first so
     * only one request is in flight. The sizes and duration are only passed through for the final
     * result.
     */
    private void requestQiNiuToken(File uploadFile, long sourceSize, long compressedSize, long durationSeconds) {
        if (isTaskUnavailable()) {
            return;
        }
        transformer = null;
        updateProgress("获取上传凭证", 50);
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("scene", "video_replay");
        RequestBody body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(bodyMap));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        unsubscribeQiNiuToken();
        qiNiuTokenSubscription = Http.getInstance().getApiService(ApiService.class).getQiNiuToken(token, body).compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<ApiResponseData<QiNiuTokenBean>>() {
                    @Override
                    public void onNext(ApiResponseData<QiNiuTokenBean> responseData) {
                        // The subscription has finished, so the field is cleared before any
                        // further work.
                        qiNiuTokenSubscription = null;
                        if (isTaskUnavailable()) {
                            return;
                        }
                        if (responseData != null && responseData.isSuccess() && responseData.getData() != null) {
                            QiNiuTokenBean qiNiuTokenBean = responseData.getData();
                            uploadToQiNiu(qiNiuTokenBean.getUpload_token(), qiNiuTokenBean.getPath(), qiNiuTokenBean.getCdn_domain(), uploadFile, sourceSize, compressedSize, durationSeconds);
                        } else {
                            finishWithFailure(-1, "获取上传凭证失败");
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        qiNiuTokenSubscription = null;
                        if (isTaskUnavailable()) {
                            return;
                        }
                        finishWithFailure(-1, getErrorMessage(e, "获取上传凭证失败"));
                    }
                });
    }

    /**
     * Needs a non-empty token, path and CDN domain from the server, otherwise it fails the task.
     * The object key has the form path/yyyyMMdd/fileName, and the returned URL is cdnDomain + "/"
     * + key. Files above 4 MiB go through resumable upload, here with concurrent chunks and the
     * SDK's v2 resume protocol.
     */
    private void uploadToQiNiu(String uploadToken, String path, String cdnDomain, File uploadFile, long sourceSize, long compressedSize, long durationSeconds) {
        if (isTaskUnavailable()) {
            return;
        }
        if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(path) || TextUtils.isEmpty(cdnDomain)) {
            finishWithFailure(-1, "上传参数异常");
            return;
        }
        updateProgress("上传视频", 50);
        Configuration configuration = new Configuration.Builder()
                .zone(new AutoZone())
                .putThreshold(4 * 1024 * 1024)
                .useConcurrentResumeUpload(true)
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
                .buildV2();
        UploadManager uploadManager = new UploadManager(configuration);
        String key = path + "/" + getCurrentDateString() + "/" + uploadFile.getName();
        UploadOptions options = new UploadOptions(
                null,
                null,
                true,
                (k, percent) -> {
                    if (isTaskUnavailable()) {
                        return;
                    }
                    // Upload occupies the 50%..100% range of the overall progress
                    int uploadPercent = (int) Math.max(0, Math.min(100, Math.round(percent * 100)));
                    updateProgress("上传视频", 50 + uploadPercent / 2);
                },
                () -> uploadCanceled || isReleased
        );
        uploadManager.put(uploadFile, key, uploadToken, (k, info, response) -> {
            if (isTaskUnavailable()) {
                return;
            }
            if (info != null && info.isOK()) {
                finishWithSuccess(cdnDomain + "/" + key, key, uploadFile.length(), sourceSize, compressedSize, durationSeconds, response);
            } else {
                finishWithFailure(-1, "上传失败: " + (info == null ? "Unknown error" : info.error));
            }
        }, options);
    }

    /**
     * Uses the device's default locale and time zone, so the key's day part follows local time.
     */
    private String getCurrentDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Shows 100% and waits 300 ms before closing the dialog so the user sees the completed state.
     * markTaskFinished runs inside the delayed block, so a failure posted in between wins and this
     * block then does nothing. The page receives url, key, uploadSize, sourceSize, compressedSize,
     * duration and, if the SDK returned a response, its hash.
     */
    private void finishWithSuccess(String url, String key, long uploadSize, long sourceSize, long compressedSize, long durationSeconds, JSONObject response) {
        if (isTaskUnavailable()) {
            return;
        }
        updateProgress("上传完成", 100);
        mainHandler.postDelayed(() -> {
            if (!markTaskFinished()) {
                return;
            }
            uploadCanceled = true;
            dismissProgressDialog();
            JSONObject result = new JSONObject();
            try {
                result.put("url", url);
                result.put("key", key);
                result.put("uploadSize", uploadSize);
                result.put("sourceSize", sourceSize);
                result.put("compressedSize", compressedSize);
                result.put("duration", durationSeconds);
                if (response != null) {
                    result.put("hash", response.optString("hash"));
                }
            } catch (JSONException ignored) {
            }
            callJs(resultCallback, result);
            clearCacheFiles();
        }, 300);
    }

    /**
     * Runs on the main thread and only for the first finish of a task, tearing down whatever stage
     * is active: poller, encoder and token request. The page callback is not called on failure.
     * Code 1 (user cancelled the picker) suppresses the toast, and an empty message falls back to
     * a generic text.
     */
    private void finishWithFailure(int code, String message) {
        mainHandler.post(() -> {
            if (!markTaskFinished()) {
                return;
            }
            uploadCanceled = true;
            stopProgressPolling();
            if (transformer != null) {
                transformer.cancel();
                transformer = null;
            }
            unsubscribeQiNiuToken();
            dismissProgressDialog();
            String finalMessage = TextUtils.isEmpty(message) ? "视频上传失败" : message;
            if (code != 1) {
                ToastUtils.showLongText(finalMessage);
            }
            clearCacheFiles();
        });
    }

    /**
     * Builds the call from the already validated callback name and the result's JSON text, and
     * checks again on the main thread because the activity may have died in between.
     */
    private void callJs(String callbackName, JSONObject jsonObject) {
        if (webView == null || TextUtils.isEmpty(callbackName) || isReleased) {
            return;
        }
        String script = "javascript:" + callbackName + "(" + jsonObject.toString() + ")";
        mainHandler.post(() -> {
            if (webView != null && !isReleased && isActivityAlive()) {
                try {
                    webView.evaluateJavascript(script, value -> LogUtil.log("H5VideoUploadPlugin.callJs() value = " + value));
                } catch (Exception e) {
                    LogUtil.log("H5VideoUploadPlugin.callJs() " + e.getMessage());
                }
            }
        });
    }

    /**
     * Creates the dialog lazily on the first call and only while the activity is alive;
     * updateProgress alone never creates it.
     */
    private void showProgressDialog(String title, int percent) {
        mainHandler.post(() -> {
            if (isTaskUnavailable() || !isActivityAlive()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new UploadProgressDialog(activity);
            }
            progressDialog.showIfNeeded();
            progressDialog.update(title, percent);
        });
    }

    /**
     * Posted rather than applied directly because callers include the copy worker, the Media3
     * listener and the upload SDK threads.
     */
    private void updateProgress(String title, int percent) {
        mainHandler.post(() -> {
            if (isTaskUnavailable()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.update(title, percent);
            }
        });
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }
    }

    /**
     * Deletes both cache files and clears the fields, so a repeat call is harmless.
     */
    private void clearCacheFiles() {
        deleteQuietly(sourceFile);
        deleteQuietly(compressedFile);
        sourceFile = null;
        compressedFile = null;
    }

    private void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
    }

    private void unsubscribeQiNiuToken() {
        if (qiNiuTokenSubscription != null && !qiNiuTokenSubscription.isUnsubscribed()) {
            qiNiuTokenSubscription.unsubscribe();
        }
        qiNiuTokenSubscription = null;
    }

    /**
     * True after release or once the current task has finished; every asynchronous stage checks
     * this before touching shared state.
     */
    private boolean isTaskUnavailable() {
        synchronized (taskLock) {
            return isReleased || !isProcessing;
        }
    }

    /**
     * Atomically moves the task from processing to finished and returns true only to the first
     * caller, so success and failure cannot both complete the same task.
     */
    private boolean markTaskFinished() {
        synchronized (taskLock) {
            if (isReleased || !isProcessing) {
                return false;
            }
            isProcessing = false;
            return true;
        }
    }

    private boolean isActivityAlive() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private String getErrorMessage(Throwable throwable, String fallback) {
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            return throwable.getMessage();
        }
        return fallback;
    }

    /**
     * Claims permission results for this plugin's request code without acting on them; the picker
     * flow requests no permission here.
     */
    public boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        return requestCode == REQUEST_SELECT_VIDEO;
    }

    /**
     * Plan produced by extractVideoInfo: when shouldCompress is false, targetBitrate and
     * targetHeight are 0 and unused.
     */
    private static class VideoInfo {
        private final boolean shouldCompress;
        private final int targetBitrate;
        private final int targetHeight;
        private final long durationSeconds;

        VideoInfo(boolean shouldCompress, int targetBitrate, int targetHeight, long durationSeconds) {
            this.shouldCompress = shouldCompress;
            this.targetBitrate = targetBitrate;
            this.targetHeight = targetHeight;
            this.durationSeconds = durationSeconds;
        }
    }

    /**
     * Non-cancelable, code-built dialog with a title, a gradient horizontal bar and a percent
     * label, 280 dp wide on a transparent window so the rounded white root shows as a card.
     */
    private static class UploadProgressDialog {
        private final Activity activity;
        private final Dialog dialog;
        private final TextView titleView;
        private final TextView percentView;
        private final android.widget.ProgressBar progressBar;

        UploadProgressDialog(Activity activity) {
            this.activity = activity;
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back presses cannot dismiss it while a task runs; only
            // dismissSafely closes it.
            dialog.setCancelable(false);

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(24), dp(20), dp(24), dp(20));
            GradientDrawable rootBackground = new GradientDrawable();
            rootBackground.setColor(Color.WHITE);
            rootBackground.setCornerRadius(dp(8));
            root.setBackground(rootBackground);

            titleView = new TextView(activity);
            titleView.setTextColor(Color.parseColor("#222222"));
            titleView.setTextSize(16);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            progressBar = new android.widget.ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            progressBar.setProgressDrawable(createProgressDrawable());
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8));
            progressParams.topMargin = dp(18);
            root.addView(progressBar, progressParams);

            percentView = new TextView(activity);
            percentView.setTextColor(Color.parseColor("#666666"));
            percentView.setTextSize(14);
            percentView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            percentParams.topMargin = dp(10);
            root.addView(percentView, percentParams);

            dialog.setContentView(root);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        void showIfNeeded() {
            // Skips dead activities and an already visible dialog, so updateProgress calls never
            // show it twice.
            if (activity.isFinishing() || activity.isDestroyed() || dialog.isShowing()) {
                return;
            }
            try {
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setLayout(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } catch (Exception ignored) {
            }
        }

        void update(String title, int percent) {
            // Clamps to 0..100 so the bar and label never show values outside that range.
            int safePercent = Math.max(0, Math.min(100, percent));
            titleView.setText(title);
            progressBar.setProgress(safePercent);
            percentView.setText(safePercent + "%");
        }

        void dismissSafely() {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Rounds to the nearest pixel, for example density 2.75 makes dp(8) = 22.0 + 0.5 = 22.
         */
        private int dp(int value) {
            return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
        }

        /**
         * The layer ids let the horizontal ProgressBar find the track and the fill; the fill is
         * wrapped in a ClipDrawable so the bar's level reveals the gradient from the start edge in
         * proportion to progress.
         */
        private android.graphics.drawable.LayerDrawable createProgressDrawable() {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#EEF0F5"));
            background.setCornerRadius(dp(4));

            GradientDrawable progress = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            Color.parseColor("#D693FA"),
                            Color.parseColor("#A27FF6"),
                            Color.parseColor("#6F6CF2")
                    }
            );
            progress.setCornerRadius(dp(4));

            android.graphics.drawable.ClipDrawable clipDrawable = new android.graphics.drawable.ClipDrawable(
                    progress,
                    Gravity.START,
                    android.graphics.drawable.ClipDrawable.HORIZONTAL
            );

            android.graphics.drawable.LayerDrawable layerDrawable = new android.graphics.drawable.LayerDrawable(
                    new android.graphics.drawable.Drawable[]{background, clipDrawable}
            );
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);
            return layerDrawable;
        }
    }
}
