/*
 * A button that paints its own rounded background to show progress. Below the maximum, it draws a
 * gray track, fills a gradient bar whose width is proportional to progress, shows the formatted
 * percentage and is disabled. At the maximum, the gradient covers the whole button, the completed
 * text is shown and the button is enabled. setProgress clamps the value, then refreshes the text
 * and enabled state through updateState and redraws. It starts at the maximum, so a new button
 * shows the completed state.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.Button;

public class ProgressButton extends Button {
    private Paint progressPaint;
    private int progress = 0;
    private int maxProgress = 100;
    private int[] gradientColors = new int[]{
            Color.parseColor("#C8FF59"),
            Color.parseColor("#EAFACB")
    };
    private float[] gradientPositions = new float[]{0f, 1f};
    private int backgroundColor = Color.parseColor("#EEEEEE");
    /**
     * Field initializers run after the superclass constructor, so resources are available here; 20
     * dp at density 3 is 60 px.
     */
    private float cornerRadius = dpToPx(20f);
    private String completedText;
    /**
     * Takes one int; "%%" prints a literal percent sign, so 42 gives "AI分析中42%".
     */
    private String progressTextFormat = "AI分析中%d%%";

    public ProgressButton(Context context) {
        super(context);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public String getProgressTextFormat() {
        return progressTextFormat;
    }
    // 在游离状态下也显示默认的完成状态文字
    public void setIdleState() {
        setText(completedText);
        setEnabled(true);
    }
    private void init() {
        // 设置文字黑色等设置
        setTextColor(Color.BLACK);
        setAllCaps(false);

        // 初始化画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        // Starts complete, so the button is enabled and shows the completed text until progress
        // below 100 is set.
        progress = maxProgress;
        completedText = "查看报告";
        // 初始化状态
        updateState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制自定义背景
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        // 绘制背景
        RectF bgRect = new RectF(0, 0, getWidth(), getHeight());

        if (progress < maxProgress) {
            // 处于进行中状态
            // 绘制浅灰色背景
            bgPaint.setColor(backgroundColor);
            canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);

            // 计算渐变进度矩形
            float progressWidth = (float)(getWidth() * progress) / maxProgress;
            // Progress 0 gives width 0, so only the gray track is drawn.
            if (progressWidth > 0) {
                RectF progressRect = new RectF(0, 0, progressWidth, getHeight());

                // 创建渐变
                LinearGradient gradient = new LinearGradient(
                        0, 0, progressWidth, getHeight(),
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP
                );

                // 绘制渐变进度
                progressPaint.setShader(gradient);
                // The gradient spans only the filled width, so its full color range is squeezed
                // into the bar.
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
            }
        } else {
            // 处于完成状态，绘制整个按钮区域的渐变
            LinearGradient fullGradient = new LinearGradient(
                    0, 0, getWidth(), getHeight(),
                    gradientColors,
                    gradientPositions,
                    Shader.TileMode.CLAMP
            );
            progressPaint.setShader(fullGradient);
            canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, progressPaint);
        }

        // Called last, so the button's text is drawn over the custom background.
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        // Clamped to 0..maxProgress: -5 becomes 0 and 150 becomes 100.
        this.progress = Math.min(Math.max(progress, 0), maxProgress);
        updateState();
        invalidate();
        // Tests the raw argument, so 150 also takes this branch; setIdleState sets the same text
        // and enabled state that updateState sets at the maximum.
        if (progress >= 100) {
            setIdleState();
        }
    }

    /**
     * Both arrays are kept by reference; LinearGradient requires them to have the same length.
     */
    public void setGradientColors(int[] colors, float[] positions) {
        this.gradientColors = colors;
        this.gradientPositions = positions;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    // 添加用于设置完成状态文字的方法
    public void setCompletedText(String text) {
        this.completedText = text;
        updateState();
    }

    public void setProgressTextFormat(String format) {
        this.progressTextFormat = format;
        updateState();
    }

    // 更新状态的统一方法
    private void updateState() {
        if (progress < maxProgress) {
            setText(String.format(progressTextFormat, progress));
            setEnabled(false);
        } else {
            // 使用自定义完成状态文字，如果没有设置则使用默认值
            String finalText = completedText != null ? completedText : "查看报告";
            setText(finalText);
            setEnabled(true);
        }
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
