/*
 * Records microphone audio and caller-supplied NV12 video frames into an MP4 file, using
 * MediaCodec encoders for H.264 video and AAC audio and a MediaMuxer for the file. prepare creates
 * the encoders and muxer, and startRecording opens the microphone and starts two worker threads:
 * one encodes frames queued by addVideoFrame, the other reads and encodes PCM. Both threads pass
 * encoder output through the shared drainEncoder, which adds the tracks and starts the muxer only
 * once both output formats are known. Pause and resume keep a running pause total that is
 * subtracted from every timestamp, so paused time leaves no gap in the output. stopRecording ends
 * the threads, drains and releases everything, and resets state so prepare can run again.
 */
package com.nordavia.ai.lib_ai.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An instance can be reused, but each recording needs its own prepare before startRecording,
 * because stopRecording releases and nulls the encoders and the muxer.
 */
public class AudioVideoRecorder {
    private static final String TAG = "AudioVideoRecorder";

    // 视频编码参数
    private final int mVideoWidth;
    private final int mVideoHeight;
    private final int mVideoFrameRate;
    private final int mVideoBitRate;
    private final String mVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Set from the capability chosen in initVideoEncoder and stays -1 until prepare runs;
     * encodeVideoFrame reads it to decide whether NV12 input must be rearranged into planar I420.
     */
    private int mVideoColorFormat = -1;

    // 音频编码参数
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final String AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int AUDIO_BIT_RATE = 128000;

    // 核心组件
    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private MediaMuxer mMediaMuxer;
    private AudioRecord mAudioRecord;

    // 线程与状态
    private final AtomicBoolean mIsRecording = new AtomicBoolean(false);
    private Thread mVideoThread;
    private Thread mAudioThread;
    /**
     * Monotonic start time in microseconds (System.nanoTime / 1000), set in startRecording, with
     * -1 meaning not started; audio and video timestamps are both measured from it.
     */
    private final AtomicLong mStartTimeUs = new AtomicLong(-1);

    /** ✅ 暂停状态 */
    private final AtomicBoolean mIsPaused = new AtomicBoolean(false);
    /**
     * 硬性阻塞投喂
     */
    private final AtomicBoolean mIsPauseBlock = new AtomicBoolean(false);
    /** 暂停开始时间戳 */
    private final AtomicLong mPauseStartTimeUs = new AtomicLong(0);
    /** 累计暂停时长(微秒) */
    private final AtomicLong mTotalPauseTimeUs = new AtomicLong(0);

    private final Context context;

    // ✅ 视频帧缓冲队列（容量30）
    private final LinkedBlockingQueue<VideoFrame> mVideoQueue = new LinkedBlockingQueue<>(30);

    /**
     * 视频帧数据结构
     */
    private static class VideoFrame {
        byte[] nv12Data;
        long timestampUs;

        /**
         * Holds its own copy of the frame bytes, because addVideoFrame passes a clone, so the
         * caller can reuse its array right after adding a frame.
         */
        VideoFrame(byte[] data, long timestamp) {
            this.nv12Data = data;
            this.timestampUs = timestamp;
        }
    }

    /**
     * Each index is -1 until its encoder reports an output format; drainEncoder starts the muxer
     * only when both indices are non-negative.
     */
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    /**
     * Volatile because both encoder threads read it in drainEncoder outside the lock, while it is
     * written only under synchronized(this).
     */
    private volatile boolean mMuxerStarted = false;

    /**
     * Values are stored as given; initVideoEncoder later rounds the size down to multiples of 16
     * and substitutes 2 Mbps and 30 fps for non-positive rates.
     */
    public AudioVideoRecorder(int videoWidth, int videoHeight,
                              int videoFrameRate, int videoBitRate, Context context) {
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        this.mVideoFrameRate = videoFrameRate;
        this.mVideoBitRate = videoBitRate;
        this.context = context;
    }

    /**
     * 准备录制（可重复调用，支持多次prepare/start）
     */
    public void prepare(String outputPath) throws IOException {
        // Runs before the codecs are created so that stale track indices, timestamps, queued
        // frames and the muxer-started flag from an earlier session do not carry into this one.
        resetRecorderState(); // ✅ 重置所有状态，支持多次录制
        initVideoEncoder();
        initAudioEncoder();
        // The muxer is created here but started later, inside drainEncoder, once both encoders
        // have produced their output formats.
        mMediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // A hint of 0 writes no rotation into the file.
        mMediaMuxer.setOrientationHint(0);
        Log.d(TAG, "Recorder prepared successfully isPrePare==");
    }

    /**
     * 重置录制器状态（支持多次录制）
     */
    private void resetRecorderState() {
        mIsRecording.set(false);
        mIsPaused.set(false);
        mIsPauseBlock.set(false);
        mStartTimeUs.set(-1);
        mPauseStartTimeUs.set(0);
        mTotalPauseTimeUs.set(0);
        mVideoQueue.clear();
        mVideoTrackIndex = -1;
        mAudioTrackIndex = -1;
        mMuxerStarted = false;
    }

    private void initVideoEncoder() throws IOException {
        // Rounds each dimension down to a multiple of 16, with a floor of 16; for example,
        // 1080x1920 becomes 1072x1920 and 10x10 becomes 16x16.
        int alignedWidth = Math.max((mVideoWidth / 16) * 16, 16);
        int alignedHeight = Math.max((mVideoHeight / 16) * 16, 16);
        int bitRate = mVideoBitRate > 0 ? mVideoBitRate : 2_000_000;
        int frameRate = mVideoFrameRate > 0 ? mVideoFrameRate : 30;

        String selectedCodecName = null;
        int selectedColorFormat = -1;

        // Walks the regular codec list in order and takes the first AVC encoder whose capabilities
        // include one of the ByteBuffer YUV formats accepted by pickYuvColorFormat.
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : codecList.getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mVideoMimeType)) continue;
                // 只检查第一个匹配的类型
                selectedColorFormat = pickYuvColorFormat(info, mVideoMimeType);
                if (selectedColorFormat != -1) {
                    selectedCodecName = info.getName();
                    Log.d(TAG, "Selected codec: " + selectedCodecName + ", colorFormat=" + selectedColorFormat);
                }
                // Only the first AVC entry of each codec is tried; an encoder with no usable color
                // format leaves the name null, and the outer loop moves on to the next codec.
                break;
            }
            if (selectedCodecName != null) break;
        }

        // Reached when no encoder offered any of the four preferred formats, or when every
        // capability query threw; prepare then fails before audio or muxer setup.
        if (selectedCodecName == null) {
            throw new IOException("No AVC encoder supports YUV ByteBuffer input on this device");
        }

        MediaFormat format = MediaFormat.createVideoFormat(mVideoMimeType, alignedWidth, alignedHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests a key frame every 3 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, selectedColorFormat);
        mVideoColorFormat = selectedColorFormat;

        Log.d(TAG, "initVideoEncoder: " + alignedWidth + "x" + alignedHeight +
                " bitRate=" + bitRate + " frameRate=" + frameRate +
                " colorFormat=" + selectedColorFormat + " codec=" + selectedCodecName);

        mVideoEncoder = MediaCodec.createByCodecName(selectedCodecName);
        // No surface and no crypto are passed, because input arrives through ByteBuffers that
        // encodeVideoFrame fills.
        mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mVideoEncoder.start();
        Log.d(TAG, "Video encoder 初始化成功 ✅");
    }

    /**
     * 根据设备能力选择 ByteBuffer 可写入的 YUV ColorFormat。
     * 优先顺序：半平面(21) -> 打包半平面(39) -> 平面(19) -> 打包平面(20)
     */
    private int pickYuvColorFormat(MediaCodecInfo codecInfo, String mime) {
        // Array order sets priority: the outer loop walks this list, so a semi-planar format wins
        // even if a planar one comes earlier in the codec's list. Semi-planar formats take the
        // NV12 bytes directly, while planar ones need nv12ToI420.
        final int[] preferred = new int[]{
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, // 21
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, // 39
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, // 19
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar // 20
        };
        // An exception from the capability query is logged and treated as no match, so -1 is
        // returned and the caller tries the next codec.
        try {
            MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mime);
            for (int cf : preferred) {
                for (int supported : caps.colorFormats) {
                    if (supported == cf) {
                        return cf;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getCapabilitiesForType failed for " + codecInfo.getName(), e);
        }
        return -1;
    }

    private void initAudioEncoder() throws IOException {
        // Mono AAC-LC at 44.1 kHz and 128 kbps, matching the single-channel 16-bit PCM that the
        // AudioRecord produces.
        MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Matches the 4096-byte read buffer in audioEncodeLoop, so each read fits in one input
        // buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);

        mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioEncoder.start();
        Log.d(TAG, "Audio encoder initialized");
    }

    private void initAudioRecord() {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        // The size is at least 4096 bytes, so a negative error code from getMinBufferSize also
        // becomes 4096. The builder gets twice this value; for example, a reported minimum of 3528
        // gives 7056 bytes.
        int bufferSize = Math.max(minBufferSize, 4096);
        mAudioRecord = new AudioRecord.Builder()
                .setAudioSource(MediaRecorder.AudioSource.MIC)
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AUDIO_FORMAT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(CHANNEL_CONFIG)
                        .build())
                .setBufferSizeInBytes(bufferSize * 2)
                .build();

        // The builder can return an object that is not initialized; throwing here sends
        // startRecording into its failure path.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IllegalStateException("AudioRecord initialization failed");
        }
        Log.d(TAG, "AudioRecord initialized with buffer size: " + bufferSize);
    }

    /**
     * Requires a prior prepare, because the worker threads use the encoders and the muxer created
     * there.
     */
    public void startRecording() {
        // A second call while recording is ignored.
        if (mIsRecording.get()) {
            Log.w(TAG, "Recording is already started");
            return;
        }
        try {
            // The AudioRecord is created on each start rather than in prepare, and stopRecording
            // releases it.
            initAudioRecord();
            mAudioRecord.startRecording();

            mIsRecording.set(true);
            mIsPaused.set(false);
            mIsPauseBlock.set(false);
            // Taken after the microphone starts, so the first audio chunks get timestamps close to
            // zero.
            mStartTimeUs.set(System.nanoTime() / 1000);
            mPauseStartTimeUs.set(0);
            mTotalPauseTimeUs.set(0);

            // The threads start only after the flags are set, so both loops see mIsRecording as
            // true on their first check.
            mVideoThread = new Thread(this::videoEncodeLoop, "VideoEncoder");
            mVideoThread.start();
            mAudioThread = new Thread(this::audioEncodeLoop, "AudioEncoder");
            mAudioThread.start();
            Log.d(TAG, "Recording started");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start recording", e);
            // Forcing the flag to true lets stopRecording pass its getAndSet guard and release
            // whatever exists, including the encoders and muxer from prepare, before the failure
            // is rethrown.
            mIsRecording.set(true);
            stopRecording();
            throw new RuntimeException("Start recording failed", e);
        }
    }

    /**
     * ✅ 暂停录制 - 立即停止采集和编码
     */
    public void pauseRecording() {
        // Does nothing unless recording and not already paused, so repeated calls do not restart
        // the pause clock.
        if (mIsRecording.get() && !mIsPaused.get()) {
            // 1. 立即设置阻断标志，所有 add 都将丢弃
            mIsPauseBlock.set(true);
            mIsPaused.set(true);
            // resumeRecording reads this value to add the length of the pause to the total.
            mPauseStartTimeUs.set(System.nanoTime() / 1000);

            // 2. 清空队列
            mVideoQueue.clear();
            Log.d(TAG, "Video queue cleared on pause, size: " + mVideoQueue.size());

            // 3. 停止音频录制（这会快速返回错误码）
            if (mAudioRecord != null) {
                try {
                    // The recorder is stopped rather than released, so resumeRecording can start
                    // the same instance again.
                    mAudioRecord.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "AudioRecord already stopped", e);
                }
            }

            // 4. 快速排空编码器，释放所有缓冲区
            try {
                if (mVideoEncoder != null) {
                    // Locking on this keeps the drain from overlapping encodeVideoFrame, which is
                    // synchronized on the same monitor, so the video thread cannot use the
                    // encoder's buffers at the same moment.
                    synchronized (this) {
                        drainEncoder(mVideoEncoder, false);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Drain video encoder on pause failed", e);
            }

            Log.d(TAG, "Recording paused completely");
        }
    }

    /**
     * ✅ 恢复录制 - 重新开始采集
     */
    public void resumeRecording() {
        if (mIsRecording.get() && mIsPaused.get()) {
            long currentTimeUs = System.nanoTime() / 1000;
            // Adds this pause to the running total. For example, with a start at 1,000,000 us, a
            // pause at 3,000,000 us and a resume at 5,000,000 us, 2,000,000 is added, so a frame
            // at 6,000,000 us is stamped 3,000,000 us.
            long pauseDuration = currentTimeUs - mPauseStartTimeUs.get();
            mTotalPauseTimeUs.addAndGet(pauseDuration);
            Log.d(TAG, "Pause duration: " + pauseDuration + "us, total pause: " +
                    mTotalPauseTimeUs.get() + "us");

            // The total is updated before the flags clear, so the first frame accepted after
            // resume already has the pause subtracted.
            mIsPaused.set(false);
            mIsPauseBlock.set(false);
            if (mAudioRecord != null) {
                try {
                    // A failed restart is only logged; the recording stays unpaused and the audio
                    // loop goes back to reading.
                    mAudioRecord.startRecording();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "AudioRecord start failed on resume", e);
                }
            }

            Log.d(TAG, "Recording resumed, total pause time: " + mTotalPauseTimeUs.get() + "us");
        }
    }

    /** ✅ 新增视频帧数据 - 在暂停状态下直接丢弃 */
    public void addVideoFrame(byte[] nv12Data) {
        // ★ 双重检查：必须同时满足条件才添加
        if (!mIsRecording.get() || mIsPaused.get() || mIsPauseBlock.get()) {
            // ⚠️ 暂停或阻断状态下完全丢弃
            Log.d(TAG, "Reject video frame on pause, isRecording: " + mIsRecording.get() +
                    ", isPaused: " + mIsPaused.get() +
                    ", isBlock: " + mIsPauseBlock.get());
            return;
        }

        if (nv12Data == null || nv12Data.length == 0) {
            Log.w(TAG, "Invalid NV12 data");
            return;
        }

        // The timestamp is taken when the frame is queued, not when it is encoded, so queuing
        // delay does not shift it; it is clamped to zero.
        long elapsedTimeUs = System.nanoTime() / 1000 - mStartTimeUs.get() - mTotalPauseTimeUs.get();
        if (elapsedTimeUs < 0) elapsedTimeUs = 0;

        // The copy lets the caller reuse its buffer immediately.
        VideoFrame frame = new VideoFrame(nv12Data.clone(), elapsedTimeUs);

        // 入队（容量满则丢弃最旧的帧）
        if (mVideoQueue.size() >= 30) {
            // Removing the head before offering keeps the newest 30 frames, the queue's capacity,
            // when the encoder falls behind.
            mVideoQueue.poll();  // 丢弃最旧的帧
            Log.w(TAG, "Video queue full, drop oldest frame");
        }

        // offer never blocks; false means the queue filled up again after the size check, and this
        // frame is discarded.
        if (!mVideoQueue.offer(frame)) {
            Log.w(TAG, "Video queue is full, dropping frame");
        } else {
            Log.d(TAG, "Add video frame success, ts: " + elapsedTimeUs + "us, queue size: " + mVideoQueue.size());
        }
    }

    /** ✅ 视频编码循环线程（支持暂停） */
    private void videoEncodeLoop() {
        // Runs until stopRecording clears mIsRecording; a frame that is already being encoded
        // finishes first.
        while (mIsRecording.get()) {
            try {
                // 暂停时等待，不编码
                if (mIsPaused.get() || mIsPauseBlock.get()) {
                    // While paused, the thread polls every 50 ms and leaves the encoder alone.
                    Thread.sleep(50);
                    continue;
                }

                // 从队列中取数据
                VideoFrame frame = mVideoQueue.poll();
                // An empty queue makes the loop sleep 5 ms instead of blocking, so it rechecks the
                // recording and pause flags promptly.
                if (frame != null) {
                    encodeVideoFrame(frame);
                } else {
                    // 队列为空：等待新数据
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "Video encode thread interrupted", e);
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                // Errors other than interruption are logged, and the loop continues with the next
                // frame.
                Log.e(TAG, "Video encode error", e);
            }
        }
        // After the loop ends, the encoder gets an end-of-stream input buffer; stopRecording then
        // drains whatever output remains.
        if (mVideoEncoder != null) {
            try {
                sendEndOfStreamToVideoEncoder();
            } catch (Exception e) {
                Log.e(TAG, "Error sending EOS to video encoder", e);
            }
        }
    }

    /** ✅ 音频编码循环线程（支持暂停） */
    private void audioEncodeLoop() {
        // 4096 bytes is 2048 mono 16-bit samples, about 46 ms of audio at 44.1 kHz, and matches
        // KEY_MAX_INPUT_SIZE.
        byte[] buffer = new byte[4096];
        while (mIsRecording.get()) {
            try {
                // 暂停时等待，不录音频
                if (mIsPaused.get() || mIsPauseBlock.get()) {
                    Thread.sleep(50);
                    continue;
                }
                // Blocking read; a result of zero or any negative value other than
                // invalid-operation is skipped, and the loop reads again.
                int readBytes = mAudioRecord.read(buffer, 0, buffer.length);
                if (readBytes > 0) {
                    encodeAudioData(buffer, readBytes);
                } else if (readBytes == AudioRecord.ERROR_INVALID_OPERATION) {
                    // AudioRecord 不可读，结束音频循环
                    Log.w(TAG, "AudioRecord read error: invalid operation");
                    // An invalid-operation result ends this thread for the rest of the recording;
                    // the encoder still gets its end-of-stream below.
                    break;
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "Audio encode thread interrupted", e);
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                Log.e(TAG, "Audio encode error", e);
            }
        }
        // Same end-of-stream handoff as in the video loop.
        if (mAudioEncoder != null) {
            try {
                sendEndOfStreamToAudioEncoder();
            } catch (Exception e) {
                Log.e(TAG, "Error sending EOS to audio encoder", e);
            }
        }
    }

    /** ✅ 编码单帧视频 */
    private synchronized void encodeVideoFrame(VideoFrame frame) {
        // Called only from the video thread; the method lock keeps it from overlapping the drain
        // in pauseRecording.
        try {
            // 1. 从 Codec 申请输入缓冲区索引
            int index = mVideoEncoder.dequeueInputBuffer(10000);
            // Waits up to 10 ms for a free input buffer; if none frees, the frame is dropped, but
            // pending output is still drained below.
            if (index >= 0) {
                // 2. 获取索引对应的缓冲区
                ByteBuffer inputBuffer = mVideoEncoder.getInputBuffer(index);
                if (inputBuffer != null) {
                    inputBuffer.clear();
                    // 3. 推入 NV12 数据（平面格式编码器先转为 I420）
                    byte[] data = (mVideoColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                            || mVideoColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                            ? nv12ToI420(frame.nv12Data) : frame.nv12Data;
                    // Planar encoders get a converted copy and semi-planar ones get the NV12 bytes
                    // unchanged; the frame's queue-time timestamp becomes its presentation time.
                    inputBuffer.put(data);
                    // 4. 将数据队列放回 Codec
                    mVideoEncoder.queueInputBuffer(index, 0, data.length,
                            frame.timestampUs, 0);
                }
            }
            // Non-blocking drain that stops at the first try-again result, so output is collected
            // a little after each frame.
            drainEncoder(mVideoEncoder, false);
        } catch (Exception e) {
            Log.e(TAG, "Video frame encoding error", e);
        }
    }

    /**
     * Splits NV12's interleaved UV plane into a U plane followed by a V plane (I420), keeping the
     * same total size.
     */
    private static byte[] nv12ToI420(byte[] nv12) {
        // Assumes 4:2:0 layout, where luma is two thirds of the buffer; for example, a 4x2 frame
        // has 12 bytes, a ySize of 8 and a chroma of 2.
        int ySize = nv12.length * 2 / 3;
        int chroma = (nv12.length - ySize) / 2;
        byte[] out = new byte[nv12.length];
        System.arraycopy(nv12, 0, out, 0, ySize);
        // Even bytes of the UV plane go to U and odd bytes to V; in the 12-byte example,
        // out[8]=nv12[8], out[9]=nv12[10], out[10]=nv12[9] and out[11]=nv12[11].
        for (int i = 0; i < chroma; i++) {
            out[ySize + i] = nv12[ySize + 2 * i];
            out[ySize + chroma + i] = nv12[ySize + 2 * i + 1];
        }
        return out;
    }

    /** ✅ 编码单块音频 */
    private void encodeAudioData(byte[] audioData, int length) {
        try {
            // As in the video path, the chunk is dropped if no input buffer frees within 10 ms.
            int index = mAudioEncoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(index);
                if (inputBuffer != null) {
                    inputBuffer.clear();
                    inputBuffer.put(audioData, 0, length);

                    // 计算音频时间戳（减去累计暂停时长）
                    long currentTimeUs = System.nanoTime() / 1000 - mStartTimeUs.get()
                            - mTotalPauseTimeUs.get();
                    // Taken when the chunk is handed to the encoder, after the read has finished,
                    // using the same origin and pause total as video so the two tracks line up.
                    if (currentTimeUs < 0) currentTimeUs = 0;

                    mAudioEncoder.queueInputBuffer(index, 0, length, currentTimeUs, 0);
                }
            }
            // Runs without the instance lock, unlike the video path, so the audio and video drains
            // only meet in the synchronized track setup.
            drainEncoder(mAudioEncoder, false);
        } catch (Exception e) {
            Log.e(TAG, "Audio data encoding error", e);
        }
    }

    /**
     * ✅ 排空 Codec 输出并写入 Muxer
     */
    private void drainEncoder(MediaCodec codec, boolean isEndOfStream) {
        // With isEndOfStream set, the loop keeps polling through try-again results until the
        // end-of-stream buffer arrives; without it, the first try-again ends the drain.
        if (isEndOfStream) {
            // 发送 EOS 信号
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            // Each poll waits up to 10 ms for output.
            int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEndOfStream) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Both encoder threads can reach this point; the lock makes the track registration
                // and the muxer start happen once, with both indices set.
                synchronized (this) {
                    // A format change after the muxer has started is ignored, because MediaMuxer
                    // accepts no new tracks once started.
                    if (!mMuxerStarted) {
                        MediaFormat newFormat = codec.getOutputFormat();
                        if (codec == mVideoEncoder) {
                            mVideoTrackIndex = mMediaMuxer.addTrack(newFormat);
                        } else {
                            mAudioTrackIndex = mMediaMuxer.addTrack(newFormat);
                        }
                        // The first encoder to report only registers its track; the second one
                        // also starts the muxer.
                        if (mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0) {
                            mMediaMuxer.start();
                            mMuxerStarted = true;
                            Log.d(TAG, "Muxer started with video track: " + mVideoTrackIndex
                                    + ", audio track: " + mAudioTrackIndex);
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                // Output produced before the muxer starts is released without being written, so
                // the file begins with samples from after both formats are known.
                if (outputBuffer != null && mMuxerStarted) {
                    // Codec-config buffers are skipped because the muxer already has that data
                    // from the track format passed to addTrack.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                            && bufferInfo.size > 0) {
                        // Limits the buffer to the valid bytes that bufferInfo describes before
                        // writing.
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        int trackIdx = (codec == mVideoEncoder) ? mVideoTrackIndex : mAudioTrackIndex;
                        mMediaMuxer.writeSampleData(trackIdx, outputBuffer, bufferInfo);
                    }
                }
                // The end-of-stream flag ends the drain loop.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "End of stream reached for " + (codec == mVideoEncoder ? "video" : "audio"));
                    break;
                }
                // Hands the buffer back to the codec so it can be reused for later output.
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * ✅ 停止录制 - 支持多次调用，确保资源完全释放
     */
    public void stopRecording() {
        // getAndSet lets only one call go through the stop; clearing the flag also tells both
        // worker loops to exit.
        if (!mIsRecording.getAndSet(false)) {
            return;  // 已经停止，防止重复调用
        }
        // Clearing the pause flags lets paused loops leave their sleep and see that mIsRecording
        // is false.
        mIsPaused.set(false);
        mIsPauseBlock.set(false);

        try {
            // 1. 立即停止音频录制
            if (mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "AudioRecord stop failed on stop", e);
                }
                // Released before the threads are joined; a new AudioRecord is built on the next
                // start.
                mAudioRecord.release();
                mAudioRecord = null;
            }

            // 2. 等待线程完成但加入超时
            if (mVideoThread != null) {
                // Each join waits at most 2 seconds, and the method continues even if the thread
                // is still running.
                mVideoThread.join(2000);
                mVideoThread = null;
            }

            if (mAudioThread != null) {
                mAudioThread.join(2000);
                mAudioThread = null;
            }

            // 3. 排空编码器
            drainEncoder(mVideoEncoder, true);
            // Both encoders are given end-of-stream and drained until they report it, so the muxer
            // gets the last samples before it stops.
            drainEncoder(mAudioEncoder, true);

            // 4. 释放编码器（按顺序）
            if (mVideoEncoder != null) {
                // Encoders are stopped only after the drains, so no queued output is lost.
                mVideoEncoder.stop();
                mVideoEncoder.release();
                mVideoEncoder = null;
            }

            if (mAudioEncoder != null) {
                mAudioEncoder.stop();
                mAudioEncoder.release();
                mAudioEncoder = null;
            }

            // 5. 释放 MediaMuxer（确保清理资源）
            if (mMediaMuxer != null) {
                // MediaMuxer.stop is only valid after start, so it is skipped when the muxer never
                // started, for example when one encoder never produced a format.
                if (mMuxerStarted) {
                    try {
                        mMediaMuxer.stop();
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "MediaMuxer stop failed", e);
                    }
                }
                mMediaMuxer.release();
                mMediaMuxer = null;
            }

            // 6. 清空视频队列
            mVideoQueue.clear();
            Log.d(TAG, "Recording stopped and resources released");
        } catch (Exception e) {
            // Errors are logged, not thrown; the finally block still resets the flags, the queue
            // and the track indices.
            Log.e(TAG, "Error stopping recording", e);
        } finally {
            // ✅ 重置状态，允许下次录制
            resetRecorderState();
        }
    }

    /**
     * 发送视频编码结束信号
     */
    private void sendEndOfStreamToVideoEncoder() {
        // Waits up to 10 ms for an input buffer; if none frees, no end-of-stream is queued here,
        // and the drain in stopRecording queues its own.
        try {
            int index = mVideoEncoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                mVideoEncoder.queueInputBuffer(index, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error sending EOS to video encoder", e);
        }
    }

    /**
     * 发送音频编码结束信号
     */
    private void sendEndOfStreamToAudioEncoder() {
        // Same as the video version, for the AAC encoder.
        try {
            int index = mAudioEncoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                mAudioEncoder.queueInputBuffer(index, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error sending EOS to audio encoder", e);
        }
    }

    /**
     * True from startRecording until stopRecording, including while paused.
     */
    public boolean isRecording() {
        return mIsRecording.get();
    }

    public boolean isPaused() {
        return mIsPaused.get();
    }

    /**
     * Counts frames still waiting in the queue, not frames encoded; it drops to zero on pause and
     * on stop.
     */
    public int getVideoFrameCount() {
        return mVideoQueue.size();
    }
}
