/*
 * Draws a semicircular gauge: a background arc over the top half of a square centred in the view,
 * and a coloured arc over it whose sweep is progress divided by max times 180 degrees. Colours,
 * max, progress and stroke width come from XML attributes, with code defaults when absent or
 * created without attributes. The setters change fields or paints and invalidate, and onDraw
 * recomputes the arc geometry from the current size on every frame. Measuring asks for 120 px each
 * way, which the parent's specs may override.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nordavia.ai.lib_ai.R;

public class ArcProgressView extends View {
    // 尺寸与样式配置
    private static final int DEFAULT_SIZE = 120;
    private static final int DEFAULT_STROKE_WIDTH = 20;
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#EEEEEE");
    private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#00CEC1");

    private Paint backgroundPaint, progressPaint;
    private int backgroundColor, progressColor;
    /**
     * Denominator of the sweep in onDraw and the scale factor in setAngleProgress.
     */
    private int max = 100;
    private int progress = 0;
    private float strokeWidth;
    private RectF arcRect; // 绘制弧形的矩形区域

    public ArcProgressView(Context context) {
        super(context);
        init(null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 读取自定义属性
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        progressColor = DEFAULT_PROGRESS_COLOR;
        // Taken as pixels; from XML, getDimension below converts the attribute's unit to pixels.
        strokeWidth = DEFAULT_STROKE_WIDTH;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcProgressView);
            backgroundColor = a.getColor(R.styleable.ArcProgressView_arcBackgroundColor, DEFAULT_BACKGROUND_COLOR);
            progressColor = a.getColor(R.styleable.ArcProgressView_arcProgressColor, DEFAULT_PROGRESS_COLOR);
            max = a.getInteger(R.styleable.ArcProgressView_arcMax, 100);
            progress = a.getInteger(R.styleable.ArcProgressView_arcProgress, 0);
            strokeWidth = a.getDimension(R.styleable.ArcProgressView_arcStrokeWidth, DEFAULT_STROKE_WIDTH);
            a.recycle();
        }

        // 初始化背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        // Round caps reach half a stroke width past each end of the swept angle.
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        // 初始化进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the thick stroke inside the square; e.g. a 300x200
        // view with stroke 20 gives edge 200 and the rect left 60, top 10, right 240, bottom 190.
        float padding = strokeWidth / 2;
        float edgeLength = Math.min(getWidth(), getHeight());
        float left = (getWidth() - edgeLength) / 2 + padding;
        float top = (getHeight() - edgeLength) / 2 + padding;
        float right = left + edgeLength - padding * 2;
        float bottom = top + edgeLength - padding * 2;
        // 打印left、top、right、bottom的值
        Log.e("kdkdkd", "left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);

        arcRect.set(left, top, right, bottom);

        // 绘制背景弧（180度）
        canvas.drawArc(arcRect, 180, 180, false, backgroundPaint);

        // 绘制进度弧（根据progress计算角度）
        float sweepAngle = (float) progress / max * 180;
        canvas.drawArc(arcRect, 180, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(DEFAULT_SIZE, widthMeasureSpec);
        int height = resolveSize(DEFAULT_SIZE, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    // 暴露设置进度的方法
    public void setProgress(int progress) {
        // Stored as given; unlike setAngleProgress, no clamping to 0..max happens here.
        this.progress = progress;
        invalidate(); // 重绘进度
    }

    /**
     * 设置角度进度（以角度为单位）
     * @param minAngle 起始角度
     * @param currentAngle 当前角度
     * @param maxAngle 最大角度
     */
    public void setAngleProgress(float minAngle, float currentAngle, float maxAngle) {
        // 将角度转换为进度值
        int newProgress = (int) (((currentAngle - minAngle) / (maxAngle - minAngle)) * max);
        this.progress = Math.min(Math.max(newProgress, 0), max);
        invalidate(); // 重绘进度
    }

    // 暴露设置进度颜色的方法
    public void setProgressColor(int color) {
        // Only the paint changes; the progressColor field keeps its earlier value.
        progressPaint.setColor(color);
        invalidate(); // 重绘颜色
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        requestLayout(); // 尺寸变化需重新布局
        invalidate();    // 重绘画笔
    }
}
