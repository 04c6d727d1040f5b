/*
 * Draws a pose skeleton from a MediaPipe PoseLandmarkerResult over the camera or video frame.
 * setResults stores the result and the frame size, picks a scale factor from the view size and
 * running mode, and requests a redraw. draw maps each normalised landmark into the scaled frame,
 * centred in the view, and mirrors X for the front camera. Only the first detected pose is drawn.
 * The scale factor is worked out when results arrive, so a resize takes effect with the next
 * setResults.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nordavia.ai.lib_ai.R;
import com.google.mediapipe.tasks.components.containers.Connection;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult;

/**
 * A custom view that overlays pose landmarks on the video frame
 */
public class MediaPipeOverlayView extends View {
    /**
     * Used both as the line width and as the radius of each landmark dot, in pixels.
     */
    private static final float LANDMARK_STROKE_WIDTH = 12F;

    private PoseLandmarkerResult results;
    private Paint linePaint;
    private Paint pointPaint;
    private Paint textPaint;

    /**
     * Maps frame pixels to view pixels; set by setResults.
     */
    private float scaleFactor = 1f;
    private int imageWidth = 1;
    private int imageHeight = 1;

    // 标记是否为前置摄像头
    private boolean isFrontCamera = false;

    public MediaPipeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Drops the result so draw returns early, then rebuilds the paints with their colours.
     */
    public void clear() {
        results = null;
        pointPaint.reset();
        linePaint.reset();
        textPaint.reset();
        invalidate();
        initPaints();
    }

    private void initPaints() {
        // 设置骨架线画笔
        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.mp_pose_connection));
        linePaint.setStrokeWidth(LANDMARK_STROKE_WIDTH);
        linePaint.setStyle(Paint.Style.STROKE);

        // 设置关键点画笔
        pointPaint = new Paint();
        pointPaint.setColor(ContextCompat.getColor(getContext(), R.color.mp_pose_landmark));
        pointPaint.setStrokeWidth(24F);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);

        // 设置文字画笔（暂不使用）
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16F);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Nothing is drawn until setResults supplies a result.
        if (results == null) return;

        // 计算图像在视图中的显示尺寸和偏移量
        float scaledWidth = imageWidth * scaleFactor;
        float scaledHeight = imageHeight * scaleFactor;
        float offsetX = (getWidth() - scaledWidth) / 2f;
        float offsetY = (getHeight() - scaledHeight) / 2f;

        // 绘制骨架线
        for (Connection connection : PoseLandmarker.POSE_LANDMARKS) {
            // get(0) takes the first pose, so results must contain at least one detected pose or
            // this throws.
            NormalizedLandmark start = results.landmarks().get(0).get(connection.start());
            NormalizedLandmark end = results.landmarks().get(0).get(connection.end());

            float startX = getLandmarkX(start.x(), scaledWidth, offsetX);
            // Only X is mirrored; Y maps straight down.
            float startY = start.y() * scaledHeight + offsetY;
            float endX = getLandmarkX(end.x(), scaledWidth, offsetX);
            float endY = end.y() * scaledHeight + offsetY;

            canvas.drawLine(startX, startY, endX, endY, linePaint);
        }

        // 绘制关键点
        for (NormalizedLandmark landmark : results.landmarks().get(0)) {
            float x = getLandmarkX(landmark.x(), scaledWidth, offsetX);
            float y = landmark.y() * scaledHeight + offsetY;
            // Draws one dot per landmark of that first pose, after the lines, so the dots sit on
            // top.
            canvas.drawCircle(x, y, LANDMARK_STROKE_WIDTH, pointPaint);
        }
    }

    /**
     * 计算缩放因子
     */
    private float calculateScaleFactor(RunningMode runningMode) {
        // 根据不同的运行模式计算缩放比例
        if (runningMode == RunningMode.IMAGE || runningMode == RunningMode.VIDEO) {
            // IMAGE/VIDEO模式：保持宽高比，完整显示
            return Math.min(
                    (float) getWidth() / imageWidth,
                    (float) getHeight() / imageHeight
            );
        } else if (runningMode == RunningMode.LIVE_STREAM) {
            // LIVE_STREAM模式：可能需要裁剪以填充视图
            return Math.max(
                    (float) getWidth() / imageWidth,
                    (float) getHeight() / imageHeight
            );
        }
        // Any other mode draws at the frame's own pixel size.
        return 1f;
    }

    /**
     * 获取关键点的X坐标（处理前置摄像头镜像）
     *
     * 前置摄像头时对X坐标进行镜像转换：x' = 1 - x
     *
     * @param normalizedX MediaPipe返回的归一化X坐标（0-1）
     * @param scaledWidth 缩放后的图像宽度
     * @param offsetX 图像在视图中的偏移量
     * @return 实际绘制的X坐标
     */
    private float getLandmarkX(float normalizedX, float scaledWidth, float offsetX) {
        // 对于前置摄像头，X坐标需要镜像处理：1.0 - x
        float mirroredX = isFrontCamera ? (1.0f - normalizedX) : normalizedX;
        // For the front camera, x = 0.25 with scaledWidth 1080 and offset 0 becomes 0.75 × 1080 =
        // 810.
        return mirroredX * scaledWidth + offsetX;
    }

    /**
     * 设置检测结果和图像尺寸
     * @param poseLandmarkerResult MediaPipe检测结果
     * @param imageHeight 输入图像高度
     * @param imageWidth 输入图像宽度
     * @param runningMode 运行模式（IMAGE/VIDEO/LIVE_STREAM）
     */
    public void setResults(
            PoseLandmarkerResult poseLandmarkerResult,
            int imageHeight,
            int imageWidth,
            RunningMode runningMode) {

        // The height comes before the width in this signature, unlike the field order.
        results = poseLandmarkerResult;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;

        // 重新计算缩放因子
        scaleFactor = calculateScaleFactor(runningMode);

        // The scale factor is already updated, so the next draw uses the new mapping.
        invalidate();
    }

    /**
     * 设置是否为前置摄像头
     * @param isFront true表示前置摄像头，false表示后置摄像头
     */
    public void setFrontCamera(boolean isFront) {
        // Triggers no redraw; the change shows on the next draw.
        this.isFrontCamera = isFront;
    }
}
