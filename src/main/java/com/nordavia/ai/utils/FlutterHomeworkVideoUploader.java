/*
 * Uploads a video file to Qiniu storage for a Flutter method call, first re-encoding it to
 * H.264/AAC when its video track is at least 720 high. upload checks its arguments on the caller's
 * thread and hands the rest to a shared executor. There, extractVideoInfo picks a target height
 * and bitrate, and a Transformer is then built and started on the main looper. Its completion or
 * failure hands either the smaller compressed file or the original to put. A single
 * ProgressReporter per call only moves forward: compression fills 0–50 and upload fills 50–100, or
 * the upload alone fills 0–100. Replies to the Flutter result go through reply, which runs them on
 * the main thread.
 */
package com.nordavia.ai.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.UnstableApi;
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
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FlutterHomeworkVideoUploader {
    /**
     * Receives values from 0 to 100 that never go backward, always on the main thread, because
     * ProgressReporter enforces both.
     */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    private static final String TAG = "FlutterVideoUpload";
    private static final int TARGET_HEIGHT_720 = 720;
    private static final int TARGET_HEIGHT_1080 = 1080;
    /**
     * Bitrates used when the source video track reports no bitrate at all.
     */
    private static final int DEFAULT_TARGET_BITRATE_720 = 2_000_000;
    private static final int DEFAULT_TARGET_BITRATE_1080 = 4_000_000;
    /**
     * Caps applied to 90% of the source bitrate, so a high-bitrate source is still reduced.
     */
    private static final int MAX_TARGET_BITRATE_720 = 4_000_000;
    private static final int MAX_TARGET_BITRATE_1080 = 6_000_000;
    /**
     * Floor so that a low-bitrate source is not starved when its 90% value drops below one
     * megabit.
     */
    private static final int MIN_TARGET_BITRATE = 1_000_000;
    /**
     * Used to post Transformer creation, progress polling, progress callbacks and Flutter replies
     * onto the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Shared by every call; files above 4 MiB go through the resumable v2 upload with chunks sent
     * concurrently.
     */
    private static final UploadManager UPLOAD_MANAGER = new UploadManager(new Configuration.Builder()
            .zone(new AutoZone())
            .putThreshold(4 * 1024 * 1024)
            .useConcurrentResumeUpload(true)
            .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
            .buildV2());

    private FlutterHomeworkVideoUploader() {
    }

    public static void upload(
            String filePath,
            String token,
            String key,
            ProgressCallback progressCallback,
            MethodChannel.Result result
    ) {
        // Empty strings are rejected before any file access, and the caller gets invalid_args.
        if (filePath.isEmpty() || token.isEmpty() || key.isEmpty()) {
            reply(result, () -> result.error("invalid_args", "上传参数错误", null));
            return;
        }
        File sourceFile = new File(filePath);
        // A missing path, a directory or a zero-length file is rejected here rather than after a
        // background hop.
        if (!sourceFile.isFile() || sourceFile.length() <= 0L) {
            reply(result, () -> result.error("file_missing", "文件不存在，无法上传", null));
            return;
        }

        // A new reporter per call keeps one upload's high-water mark from suppressing another
        // upload's progress.
        ProgressReporter progressReporter = new ProgressReporter(progressCallback);
        // Extraction and upload setup run off the calling thread so the platform channel is not
        // blocked.
        ContextHolder.executorService.execute(
                () -> prepareAndUpload(sourceFile, token, key, progressReporter, result)
        );
    }

    private static void prepareAndUpload(
            File sourceFile,
            String token,
            String key,
            ProgressReporter progressReporter,
            MethodChannel.Result result
    ) {
        // 后台线程先判断高度，转码在主线程创建并启动。
        VideoInfo videoInfo = extractVideoInfo(sourceFile);
        // Sources below 720, and files whose format could not be read (height left at 0), skip
        // compression; their upload then maps straight to 0–100.
        if (!videoInfo.shouldCompress) {
            LogUtil.log(TAG, "视频高度 " + videoInfo.sourceHeight + "，不压缩，直接上传");
            put(sourceFile, null, null, token, key, false, progressReporter, result);
            return;
        }

        File compressedFile;
        try {
            compressedFile = createCacheVideoFile();
        } catch (IOException e) {
            LogUtil.log(TAG, "压缩目录创建失败，上传原视频 " + e.getMessage());
            // 无法创建压缩目录时，不阻断上传，直接使用原始文件
            put(sourceFile, null, null, token, key, false, progressReporter, result);
            return;
        }

        // Building the Transformer on the main looper means its listener callbacks and
        // CompressionProgress polling also run there.
        MAIN.post(() -> startTransform(
                sourceFile,
                compressedFile,
                videoInfo,
                token,
                key,
                progressReporter,
                result
        ));
    }

    @OptIn(markerClass = UnstableApi.class)
    private static void startTransform(
            File sourceFile,
            File compressedFile,
            VideoInfo videoInfo,
            String token,
            String key,
            ProgressReporter progressReporter,
            MethodChannel.Result result
    ) {
        // The empty first list means no audio effects; Presentation scales the video to the target
        // height and keeps the aspect ratio.
        EditedMediaItem editedMediaItem = new EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(sourceFile)))
                .setEffects(new Effects(
                        Collections.emptyList(),
                        Collections.singletonList(
                                Presentation.createForHeight(videoInfo.targetHeight)
                        )
                ))
                .build();
        // The bitrate chosen in extractVideoInfo is passed as a request to the encoder factory.
        VideoEncoderSettings videoEncoderSettings = new VideoEncoderSettings.Builder()
                .setBitrate(videoInfo.targetBitrate)
                .build();
        DefaultEncoderFactory encoderFactory = new DefaultEncoderFactory.Builder(ContextHolder.getContext())
                .setRequestedVideoEncoderSettings(videoEncoderSettings)
                .build();
        AtomicReference<Transformer> transformerRef = new AtomicReference<>();
        CompressionProgress compressionProgress = new CompressionProgress(progressReporter);
        // The output is forced to H.264 video and AAC audio, whatever the source codecs are.
        Transformer transformer = new Transformer.Builder(ContextHolder.getContext())
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setAudioMimeType(MimeTypes.AUDIO_AAC)
                .setEncoderFactory(encoderFactory)
                .addListener(new Transformer.Listener() {
                    @Override
                    public void onCompleted(
                            Composition composition,
                            ExportResult exportResult
                    ) {
                        transformerRef.set(null);
                        compressionProgress.stop();
                        // 压缩文件比原文件更小才使用它，否则上传原视频。
                        File uploadFile = compressedFile.exists()
                                && compressedFile.length() > 0L
                                && compressedFile.length() < sourceFile.length()
                                ? compressedFile : sourceFile;
                        // Progress already reported during compression stays as the high-water
                        // mark, so the first upload values below it are dropped until the upload
                        // passes it.
                        if (uploadFile == sourceFile) {
                            LogUtil.log(TAG, "压缩后未变小，上传原视频");
                            deleteQuietly(compressedFile);
                            put(sourceFile, null, null, token, key, false, progressReporter, result);
                            return;
                        }
                        LogUtil.log(
                                TAG,
                                "压缩完成 " + sourceFile.length() + " -> " + compressedFile.length()
                        );
                        // Passing the compressed file a second time lets the upload callback
                        // delete it once the upload ends. The flag shifts upload progress into
                        // 50–100.
                        put(
                                compressedFile,
                                compressedFile,
                                MimeTypes.VIDEO_MP4,
                                token,
                                key,
                                true,
                                progressReporter,
                                result
                        );
                    }

                    @Override
                    public void onError(
                            Composition composition,
                            ExportResult exportResult,
                            ExportException exportException
                    ) {
                        // Polling is stopped and the partial output is deleted before falling back
                        // to the original file.
                        transformerRef.set(null);
                        compressionProgress.stop();
                        LogUtil.log(TAG, "压缩失败，上传原视频 " + exportException.getMessage());
                        deleteQuietly(compressedFile);
                        // 压缩失败时，直接回退使用原始文件，确保上传不中断
                        put(sourceFile, null, null, token, key, false, progressReporter, result);
                    }
                })
                .build();
        transformerRef.set(transformer);
        LogUtil.log(
                TAG,
                "开始压缩 height=" + videoInfo.sourceHeight
                        + " target=" + videoInfo.targetHeight
                        + " bitrate=" + videoInfo.targetBitrate
        );
        try {
            // start() 失败时降级，不阻断上传
            transformer.start(editedMediaItem, compressedFile.getAbsolutePath());
            // Polling begins only after start() returns normally, so a throwing start never leaves
            // a scheduled poll behind.
            compressionProgress.start(transformer);
        } catch (RuntimeException e) {
            // Same cleanup as onError, for failures thrown synchronously by start().
            transformerRef.set(null);
            compressionProgress.stop();
            LogUtil.log(TAG, "压缩启动失败，上传原视频 " + e.getMessage());
            deleteQuietly(compressedFile);
            put(sourceFile, null, null, token, key, false, progressReporter, result);
        }
    }

    /**
     * compressedFile is non-null only for transcoded output, and it is deleted when the upload
     * finishes. A null mimeType leaves the content type to the SDK.
     */
    private static void put(
            File uploadFile,
            File compressedFile,
            String mimeType,
            String token,
            String key,
            boolean compressionReported,
            ProgressReporter progressReporter,
            MethodChannel.Result result
    ) {
        LogUtil.log(TAG, "开始上传 size=" + uploadFile.length() + " key=" + key);
        // Guards the Flutter result, which may be answered only once, against the completion
        // handler running more than once.
        AtomicBoolean resultReplied = new AtomicBoolean(false);
        // 转码阶段占总进度 0-50%，上传阶段映射到 50-100%。
        if (compressionReported) {
            // Moves the bar to half straight away, before the first upload report arrives.
            progressReporter.report(50);
        }
        // No custom params, CRC checking on, and a cancellation signal that always answers false,
        // so the upload is never cancelled from here.
        UploadOptions options = new UploadOptions(
                null,
                mimeType,
                true,
                (uploadKey, percent) -> {
                    // percent is a fraction; for example 0.374 becomes 37, and values outside 0–1
                    // are clamped.
                    int uploadProgress = (int) Math.max(0L, Math.min(100L, Math.round(percent * 100.0)));
                    // With compression, 37 maps to 37 / 2 + 50 = 68; without it, 37 is reported as
                    // is.
                    int progress = compressionReported ? uploadProgress / 2 + 50 : uploadProgress;
                    progressReporter.report(progress);
                },
                () -> false
        );
        UPLOAD_MANAGER.put(
                uploadFile,
                key,
                token,
                (resultKey, info, response) -> {
                    // Runs before the reply guard so the temporary file is removed even on a
                    // repeated callback; a null file is ignored.
                    deleteQuietly(compressedFile);
                    if (!resultReplied.compareAndSet(false, true)) {
                        return;
                    }
                    if (info != null && info.isOK()) {
                        // The key returned by the server wins, and the requested key is used when
                        // it is null or empty.
                        String finalKey = (resultKey != null && !resultKey.isEmpty()) ? resultKey : key;
                        LogUtil.log(TAG, "上传成功 key=" + finalKey);
                        reply(result, () -> result.success(finalKey));
                    } else {
                        LogUtil.log(TAG, "上传失败 " + (info == null ? "null" : info));
                        // Broken-network failures get their own error code so the Flutter side can
                        // tell them apart from other upload failures.
                        if (info != null && info.isNetworkBroken()) {
                            reply(result, () -> result.error("network", "网络连接失败，请检查网络后重试", null));
                        } else {
                            reply(result, () -> result.error("upload_failed", "视频上传失败", null));
                        }
                    }
                },
                options
        );
    }

    /**
     * Reads only the first track whose mime starts with "video/". Any exception leaves height at
     * 0, which means no compression.
     */
    private static VideoInfo extractVideoInfo(File videoFile) {
        MediaExtractor extractor = new MediaExtractor();
        int sourceHeight = 0;
        int sourceBitrate = 0;
        int sourceWidth = 0;
        boolean rotated = false;
        try {
            extractor.setDataSource(videoFile.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    // A missing bitrate key gives 0, which later selects the tier's default
                    // bitrate.
                    sourceBitrate = format.containsKey(MediaFormat.KEY_BIT_RATE)
                            ? format.getInteger(MediaFormat.KEY_BIT_RATE)
                            : 0;
                    if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        if (height > 0) {
                            sourceHeight = height;
                            // Rotated recordings are scaled after rotation, so their output height
                            // follows the coded width.
                            rotated = format.containsKey(MediaFormat.KEY_ROTATION)
                                    && format.getInteger(MediaFormat.KEY_ROTATION) % 180 != 0;
                            if (rotated && format.containsKey(MediaFormat.KEY_WIDTH)) {
                                sourceWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // 无法读取视频信息时回退为原文件上传
            LogUtil.log(TAG, "读取视频信息失败，上传原视频 " + e.getMessage());
        } finally {
            extractor.release();
        }

        // A source of 1080 or taller, 2160 for example, targets 1080. An exact 1080 source is
        // still re-encoded, for its bitrate cap.
        if (sourceHeight >= TARGET_HEIGHT_1080) {
            return new VideoInfo(
                    true,
                    sourceHeight,
                    displayTargetHeight(TARGET_HEIGHT_1080, sourceWidth, sourceHeight, rotated),
                    targetBitrate(sourceBitrate, DEFAULT_TARGET_BITRATE_1080, MAX_TARGET_BITRATE_1080)
            );
        }
        // Sources from 720 to 1079 target 720.
        if (sourceHeight >= TARGET_HEIGHT_720) {
            return new VideoInfo(
                    true,
                    sourceHeight,
                    displayTargetHeight(TARGET_HEIGHT_720, sourceWidth, sourceHeight, rotated),
                    targetBitrate(sourceBitrate, DEFAULT_TARGET_BITRATE_720, MAX_TARGET_BITRATE_720)
            );
        }
        // Target height and bitrate stay 0 here because they are never read when shouldCompress is
        // false.
        return new VideoInfo(false, sourceHeight, 0, 0);
    }

    /**
     * Examples for the 720 tier: 3,000,000 gives 2,700,000; 800,000 gives 720,000, which is raised
     * to 1,000,000; 9,000,000 gives 8,100,000, which is capped at 4,000,000.
     */
    private static int targetBitrate(int sourceBitrate, int defaultBitrate, int maxBitrate) {
        if (sourceBitrate <= 0) {
            return defaultBitrate;
        }
        int targetBitrate = Math.min(maxBitrate, (int) (sourceBitrate * 0.9F));
        return Math.max(MIN_TARGET_BITRATE, targetBitrate);
    }

    /**
     * For rotated video the coded width becomes the displayed height. For example, a 1920x1080
     * coded track rotated 90 at the 1080 tier gives 1080 * 1920 / 1080 = 1920.
     */
    private static int displayTargetHeight(int targetHeight, int sourceWidth, int sourceHeight, boolean rotated) {
        if (!rotated || sourceWidth <= 0 || sourceHeight <= 0) {
            return targetHeight;
        }
        // The product is computed as a long so large dimensions cannot overflow an int.
        long height = (long) targetHeight * sourceWidth / sourceHeight;
        // Halving and doubling rounds down to an even number, so 1281 becomes 1280.
        return (int) (height / 2 * 2);
    }

    /**
     * The subfolder of the app cache is created on demand, and each file name carries the current
     * millisecond time.
     */
    private static File createCacheVideoFile() throws IOException {
        File cacheDirectory = new File(ContextHolder.getContext().getCacheDir(), "video_upload");
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            throw new IOException("无法创建缓存目录");
        }
        return new File(cacheDirectory, "video_compressed_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Null or already-missing files are ignored, and a failed delete is only logged.
     */
    private static void deleteQuietly(File file) {
        if (file != null && file.exists() && !file.delete()) {
            LogUtil.log(TAG, "删除临时视频失败 " + file.getAbsolutePath());
        }
    }

    /**
     * Runs the reply at once when already on the main thread, because Flutter results must be
     * answered on the platform thread.
     */
    private static void reply(MethodChannel.Result result, Runnable reply) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reply.run();
        } else {
            MAIN.post(reply);
        }
    }

    /**
     * Holds the decision and targets that extractVideoInfo produced for one source file.
     */
    private static final class VideoInfo {
        private final boolean shouldCompress;
        private final int sourceHeight;
        private final int targetHeight;
        private final int targetBitrate;

        private VideoInfo(boolean shouldCompress, int sourceHeight, int targetHeight, int targetBitrate) {
            this.shouldCompress = shouldCompress;
            this.sourceHeight = sourceHeight;
            this.targetHeight = targetHeight;
            this.targetBitrate = targetBitrate;
        }
    }

    private static final class ProgressReporter {
        private final ProgressCallback progressCallback;
        /**
         * Starts at -1 so that a first report of 0 still gets through.
         */
        private final AtomicInteger lastProgress = new AtomicInteger(-1);

        private ProgressReporter(ProgressCallback progressCallback) {
            this.progressCallback = progressCallback;
        }

        private void report(int progress) {
            if (progressCallback == null) {
                return;
            }
            // Out-of-range values are clamped first, so values such as 120 or -5 still count as
            // 100 or 0.
            int clamped = Math.max(0, Math.min(100, progress));
            int previous;
            // The compare-and-set loop publishes only strictly larger values. Concurrent reports
            // from the upload thread and the main-thread poller therefore never go backward or
            // repeat; with 48 stored, a report of 30 is dropped.
            do {
                previous = lastProgress.get();
                if (clamped <= previous) {
                    return;
                }
            } while (!lastProgress.compareAndSet(previous, clamped));
            Runnable runnable = () -> progressCallback.onProgress(clamped);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                MAIN.post(runnable);
            }
        }
    }

    /**
     * Polls the Transformer every 500 ms on the main thread and reports half its percentage,
     * filling the 0–50 band.
     */
    private static final class CompressionProgress implements Runnable {
        private final ProgressReporter progressReporter;
        private final ProgressHolder progressHolder = new ProgressHolder();
        /**
         * Cleared by stop() so that a run already dequeued does not post itself again.
         */
        private final AtomicBoolean active = new AtomicBoolean(false);
        private Transformer transformer;

        private CompressionProgress(ProgressReporter progressReporter) {
            this.progressReporter = progressReporter;
        }

        @OptIn(markerClass = UnstableApi.class)
        private void start(Transformer transformer) {
            this.transformer = transformer;
            active.set(true);
            MAIN.post(this);
        }

        private void stop() {
            active.set(false);
            // Also removes any poll that is queued but has not run yet.
            MAIN.removeCallbacks(this);
        }

        @OptIn(markerClass = UnstableApi.class)
        @Override
        public void run() {
            if (!active.get()) {
                return;
            }
            Transformer currentTransformer = this.transformer;
            if (currentTransformer == null) {
                return;
            }
            // Other states, such as progress not yet available, skip the report but keep polling.
            int state = currentTransformer.getProgress(progressHolder);
            if (state == Transformer.PROGRESS_STATE_AVAILABLE) {
                int progress = Math.max(0, Math.min(100, progressHolder.progress));
                // For example, 64% transcoded is reported as 32.
                progressReporter.report(progress / 2);
            }
            // Checked again because stop() may have been called while this run was in progress.
            if (active.get()) {
                MAIN.postDelayed(this, 500L);
            }
        }
    }
}
