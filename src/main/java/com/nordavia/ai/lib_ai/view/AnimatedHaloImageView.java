/*
 * Image view that pulses its own alpha in a breathing effect while it is shown. One ObjectAnimator
 * is built once in init and is started and cancelled only through startAnimation and
 * stopAnimation. The isAnimating flag guards both, so repeated visibility events or toggles never
 * restart a running pulse or cancel a stopped one. Visibility changes, detaching from the window
 * and toggleAnimation all go through those two methods.
 */
package com.nordavia.ai.lib_ai.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimatedHaloImageView extends AppCompatImageView {
    private ObjectAnimator alphaAnimator;
    /**
     * Set only by startAnimation and stopAnimation; toggleAnimation relies on it to decide which
     * one to call.
     */
    private boolean isAnimating = false;

    public AnimatedHaloImageView(Context context) {
        super(context);
        init();
    }

    public AnimatedHaloImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedHaloImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 配置呼吸灯动画
    private void init() {
        // 透明度动画：1.0 → 0.3 → 1.0（循环）
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);
        // With REVERSE and INFINITE repeat, each 500 ms leg runs 1.0 to 0.3 or back, so one full
        // breath takes 1000 ms.
        alphaAnimator.setDuration(500); // 单次动画时长
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 设为可见时启动动画，隐藏时暂停
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    // 启动动画
    private void startAnimation() {
        if (!isAnimating) {
            alphaAnimator.start();
            isAnimating = true;
        }
    }

    // 暂停动画
    private void stopAnimation() {
        if (isAnimating) {
            alphaAnimator.cancel();
            isAnimating = false;
            // 重置透明度，避免暂停时光环卡在半透明状态
            setAlpha(1f);
        }
    }

    // 从窗口分离时终止动画
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * 提供接口控制动画启停
     */
    public void toggleAnimation() {
        // A stop made here lasts only until the next change to VISIBLE starts the pulse again.
        if (isAnimating) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }
}
