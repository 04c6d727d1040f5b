/*
 * Estimates scene brightness from CameraX frames. On every twelfth frame it averages a 5-pixel
 * grid of luma samples, compares the average with darkThreshold and passes both values to the
 * listener. The frames in between return at once. The frame count is kept per instance.
 */
package com.nordavia.ai.lib_ai.utils;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public class LuminanceAnalyzer implements ImageAnalysis.Analyzer {

    private static final String TAG = "LuminanceAnalyzer";

    // 亮度阈值，低于这个值判定为光照不足
    private int darkThreshold = 100; // 这是一个可以调整的经验值 (0-255)

    // 回调接口，用于通知亮度分析结果
    public interface LuminanceListener {
        void onLuminanceUpdate(int avgLuminance, boolean isDark);
    }

    private LuminanceListener listener;
    public LuminanceAnalyzer(LuminanceListener listener) {
        this.listener = listener;
    }

    public void setDarkThreshold(int value){
        darkThreshold = value;
    }

    private int frameCounter = 0;
    @Override
    public void analyze(ImageProxy image) {
        frameCounter++;
        if (frameCounter % 12 != 0) {
            return;
        }

        Image mediaImage = image.getImage();
        if (mediaImage == null) {
            image.close();
            return;
        }

        // CameraX 输出的 YUV_420_888 格式中，Y平面是第一个
        if (mediaImage.getFormat() != ImageFormat.YUV_420_888) {
            image.close();
            return;
        }

        try {
            Image.Plane yPlane = mediaImage.getPlanes()[0];
            ByteBuffer yBuffer = yPlane.getBuffer();
            int yWidth = mediaImage.getWidth();
            int yHeight = mediaImage.getHeight();
            int rowStride = yPlane.getRowStride();
            int pixelStride = yPlane.getPixelStride(); // 在YUV平面中，像素步幅通常是1

            long totalLuminance = 0;
            int pixelCount = 0;
            // 进行降采样分析，为了效率，不必计算每一个像素
            // 这里我们每隔5个像素读取一次，性能和精度的平衡
            for (int y = 0; y < yHeight; y += 5) {
                for (int x = 0; x < yWidth; x += 5) {
                    // 计算当前像素在buffer中的索引
                    int pos = y * rowStride + x * pixelStride;
                    // The absolute index is bounded by capacity, so grid points past the end of a
                    // short buffer are skipped and not counted.
                    if (pos < yBuffer.capacity()) {
                        // Y值就是亮度值（0-255）
                        // 由于数据是无符号的，需要用 0xFF 处理
                        totalLuminance += (yBuffer.get(pos) & 0xFF);
                        pixelCount++;
                    }
                }
            }

            if (pixelCount > 0) {
                // Integer division truncates, so an exact mean of 99.9 is reported as 99.
                int averageLuminance = (int) (totalLuminance / pixelCount);
                boolean isDark = averageLuminance < darkThreshold;

                // 将结果通过回调通知监听者
                if (listener != null) {
                    listener.onLuminanceUpdate(averageLuminance, isDark);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
