/*
 * Decides whether an MP4 file on disk is usable by parsing it with JCodec in one static method.
 * The checks run cheapest first: the file must exist and meet a minimum size, then it needs a moov
 * box, a positive duration and at least one video track, and finally one real frame is read from
 * the first video track. Any exception during parsing counts as invalid instead of propagating.
 * The finally block closes the demuxer and both open handles on every exit path.
 */
package com.nordavia.ai.lib_upload;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

public class JCodecMp4Checker {
    // 日志 TAG
    private static final String TAG = "zzlTag  JCodecMp4Checker";

    /**
     * 校验单个MP4文件是否有效（JCodec纯Java实现）
     * @param videoPath MP4文件路径
     * @return true=有效，false=无效
     */
    public static boolean checkMp4ByJCodec(String videoPath) {
        // 初始化资源
        File file = new File(videoPath);
        // 前置校验
        if (!file.exists() || file.length() < 1024) { // 小于1KB直接判定无效
            Log.e(TAG, "文件不存在或大小异常");
            return false;
        }
        // These are declared outside the try so that finally can close whichever were opened; a
        // null means that step was never reached.
        FileInputStream fis = null;
        FileChannelWrapper channelWrapper = null;
        MP4Demuxer demuxer = null;
        FileChannel channel;

        try {
            // 1. 创建FileInputStream和FileChannel
            fis = new FileInputStream(file);
            channel = fis.getChannel();
            // The demuxer reads through this separately opened wrapper, not through the fis
            // channel.
            channelWrapper = NIOUtils.readableChannel(new File(videoPath));
            // 2. create demuxer
            demuxer = MP4Demuxer.createMP4Demuxer(channelWrapper);
            // 3. 检查Demuxer是否成功（验证MP4头部）
            MovieBox movie = demuxer.getMovie();
            if (movie == null) {
                Log.e(TAG, "缺失moov Box，MP4结构损坏");
                return false;
            }
            // 4. 校验视频时长（关键：确保有有效时长）
            long durationMs = movie.getDuration() * 1000 / movie.getTimescale(); // 获取时长
            // The value above multiplies before it divides, so short clips keep precision: a
            // duration of 90000 at timescale 30000 gives 3000 ms. A zero timescale throws
            // ArithmeticException, which the catch turns into false.
            Log.e(TAG,"视频时长durationMs="+durationMs+", channel="+channel);
            // The duration is converted from timescale units to milliseconds; a result of 0 is
            // rejected here.
            if (durationMs <= 0) {
                Log.e(TAG, "视频时长为0，文件损坏");
                return false;
            }
            // 5. 校验视频轨道（确保有视频流，触发时间戳读取）
            if (demuxer.getVideoTracks().isEmpty()) {
                Log.e(TAG, "无视频轨道，不是有效视频文件");
                return false;
            }
            DemuxerTrack videoTrack = demuxer.getVideoTracks().get(0);
            // nextFrame reads actual sample data, so a file whose headers parse but whose frames
            // cannot be read still fails.
            Packet firstFrame = videoTrack.nextFrame();
            if (firstFrame == null) {
                Log.e(TAG, "无法读取视频帧，编码数据损坏");
                return false;
            }
            return true; // 所有校验通过，视频有效
        } catch (Exception e) {
            // JCodec parse errors, I/O errors and arithmetic errors all end here and yield false.
            Log.e(TAG, "校验失败：" + e.getMessage(), e);
            return false;
        } finally {
            // 6. 释放JCodec资源
            try {
                // A failure to close is only logged and never changes the return value already
                // chosen.
                if (demuxer != null) demuxer.close();
            } catch (IOException e) {
                Log.e(TAG, "关闭 MP4 校验资源失败：" + e.getMessage(), e);
            }
            // 7. 释放流和通道资源
            NIOUtils.closeQuietly(channelWrapper);
            NIOUtils.closeQuietly(fis);
        }

    }
}
