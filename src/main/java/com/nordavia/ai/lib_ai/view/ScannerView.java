/*
 * Draws a scan-line drawable that sweeps from top to bottom again and again. A linear, endlessly
 * repeating animator runs currentY from 0 to the view height, and each frame redraws the drawable
 * across the full width with its bottom edge at currentY. The animator is rebuilt and started on
 * every size change, started on attach and cancelled on detach. XML attributes may set the
 * drawable and the sweep duration; otherwise a bundled drawable and 2000 ms are used.
 */
package com.nordavia.ai.lib_ai.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.nordavia.ai.lib_ai.R;

public class ScannerView extends View {
    private Drawable scanDrawable;
    private ValueAnimator scanAnimator;
    private float currentY;
    /**
     * Duration of one sweep in milliseconds, so larger values move more slowly.
     */
    private int scanSpeed = 2000; // 动画速度，单位：毫秒

    public ScannerView(Context context) {
        super(context);
        init(null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScannerView);
            scanDrawable = a.getDrawable(R.styleable.ScannerView_scanIcon);
            scanSpeed = a.getInt(R.styleable.ScannerView_scanSpeed, 2000);
            // The TypedArray is released once both values are read.
            a.recycle();
        }
        
        // 如果没有设置扫描图标，使用默认的
        if (scanDrawable == null) {
            scanDrawable = ContextCompat.getDrawable(getContext(), R.drawable.img_scan_line);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The animator's end value is the height, so it has to be rebuilt whenever the size
        // changes.
        setupAnimation();
    }

    private void setupAnimation() {
        // Cancels the previous animator before it is replaced, so an old one does not keep running
        // and invalidating.
        stopAnimation();
        scanAnimator = ValueAnimator.ofFloat(0, getHeight());
        scanAnimator.setDuration(scanSpeed);
        // Each cycle restarts from 0, so the line jumps back to the top after reaching the bottom.
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addUpdateListener(animation -> {
            currentY = (float) animation.getAnimatedValue();
            invalidate();
        });
        startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (scanDrawable != null) {
            // 设置扫描图标的绘制区域
            scanDrawable.setBounds(
                0, 
                (int) currentY - scanDrawable.getIntrinsicHeight(),
                getWidth(),
                (int) currentY
            );
            scanDrawable.draw(canvas);
        }
    }

    public void startAnimation() {
        // The animator is null until the first size change, so an early attach does nothing; a
        // running sweep is not restarted.
        if (scanAnimator != null && !scanAnimator.isRunning()) {
            scanAnimator.start();
        }
    }

    public void stopAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelled on detach; a later attach restarts it through onAttachedToWindow.
        stopAnimation();
    }
}
