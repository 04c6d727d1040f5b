/*
 * Checks whether a path holds a usable MP4 video with JCodec and returns true only when every
 * check passes. The file must be at least 1 KB, its container must yield a movie box with a
 * positive duration, it must have a video track, and that track's first frame must be readable.
 * Any exception during parsing counts as failure, and the demuxer, channel and stream are closed
 * on every path.
 */
package com.nordavia.ai.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

/**
 * 借助 JCodec 解析 MP4 容器结构 + 读取视频时长 + 校验能否读取第一帧
 */
public class JCodecMp4Checker {
    private static final String TAG = "zzlTag  JCodecMp4Checker";

    public static boolean checkMp4ByJCodec(String filePath) {
        File file = new File(filePath);
        // 1. 基础校验：文件存在、大小正常（>=1KB）
        if (!file.exists() || file.length() < 1024) {
            Log.e(TAG, "文件不存在或大小异常");
            return false;
        }

        FileInputStream fis = null;
        FileChannelWrapper channel = null;
        MP4Demuxer demuxer = null;
        try {
            // 2. 读取 MP4 文件通道
            fis = new FileInputStream(file);
            fis.getChannel();
            // The demuxer reads from this NIO channel, opened separately on the same path.
            channel = NIOUtils.readableChannel(new File(filePath));
            // 3. 核心：JCodec 解析 MP4 容器
            demuxer = MP4Demuxer.createMP4Demuxer(channel);

            // ========== 校验1：MP4 容器完整性 ==========
            // 尝试获取 MovieBox（moov）
            MovieBox movieBox = demuxer.getMovie();
            // A null movie box means the container has no moov data to read duration or tracks
            // from.
            if (movieBox == null) {
                Log.e(TAG, "缺失moov Box，MP4结构损坏");
                return false;
            }
            // 获取视频时长
            long videoDuration = movieBox.getDuration();
            int timescale = movieBox.getTimescale();
            Log.e(TAG, "视频时长duration="+videoDuration + " timescale=" + timescale);
            // The movie duration is in movie timescale units; it is converted to milliseconds for
            // logging, and only a non-positive raw duration is rejected.
            long videoDurationMs = timescale > 0 ? videoDuration * 1000L / timescale : 0;
            // Example: duration 180000 at timescale 600 gives 180000 * 1000 / 600 = 300000 ms; a
            // timescale of 0 logs 0 ms, but only the raw duration decides rejection.
            Log.e(TAG, "视频时长durationMs="+videoDurationMs);
            if (videoDuration <= 0) {
                Log.e(TAG, "视频时长为0，文件损坏");
                return false;
            }
            Log.d(TAG, "解析到视频时长：" + videoDurationMs  + "ms");

            // ========== 校验2：视频轨道完整性 ==========
            // 获取视频轨道
            List<DemuxerTrack> videoTracks = demuxer.getVideoTracks();
            if (videoTracks.isEmpty()) {
                Log.e(TAG, "无视频轨道，不是有效视频文件");
                return false;
            }

            // 尝试读取第一帧，损坏会抛出异常
            DemuxerTrack videoTrack = videoTracks.get(0);
            // Only the first packet of the first video track is read; null means the track has no
            // frame data, while damaged data usually throws and ends in the catch below.
            org.jcodec.common.model.Packet framePacket = videoTrack.nextFrame();
            if (framePacket == null) {
                Log.e(TAG, "无法读取视频帧，编码数据损坏");
                return false;
            }
            // 所有核心校验通过，文件完整可用
           return true;

        } catch (Exception e) {
            Log.e(TAG, "校验失败：" + e.getMessage(), e);
            return false;
        } finally {
            // 释放资源
            if (demuxer != null) {
                try {
                    demuxer.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // Channel and stream are closed without throwing, after the demuxer.
            NIOUtils.closeQuietly(channel);
            NIOUtils.closeQuietly(fis);
        }
    }
}
