/*
 * A pre-practice overlay that starts hidden and shows a title, a rounded image and a duration
 * text. startAnimation fades alpha from 0 to 1 over 1.2 s and, 2 s after the fade ends, counts
 * down from 3 to 0 over 3 s. Each value is written to the title and passed to the optional voice
 * callback. When the countdown ends, the completion listener is told and the view is hidden.
 * startAnimation changes only alpha, not visibility. Detaching cancels running animators, clears
 * the completion listener, hides the view and marks it detached.
 */
package com.nordavia.ai.lib_ai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;

public class StartPractisePendingView extends LinearLayout {
    private ImageView img_start_practise_pending;
    private TextView tv_start_practise_pending, tv_start_practise_pending_duration;
    private ObjectAnimator fadeInAnimator;
    private ValueAnimator countdownAnimator;
    private boolean isDetached = false; // 标记是否已从Window分离
    /**
     * In seconds: it is both the countdown's start value and, times 1000, its 3000 ms duration.
     */
    private static final int COUNT_DOWN_DURATION = 3; // 倒计时时长（秒）
    private OnCountdownCompleteListener countdownCompleteListener; // 倒计时结束监听器
    private OnVoiceCallback voiceCallback; // 语音回调接口

    public StartPractisePendingView(Context context) {
        super(context);
    }

    public StartPractisePendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        img_start_practise_pending = findViewById(R.id.img_start_practise_pending);
        tv_start_practise_pending = findViewById(R.id.tv_start_practise_pending);
        tv_start_practise_pending_duration = findViewById(R.id.tv_start_practise_pending_duration);

        // Hidden right after inflation; showing it is left to the caller.
        setVisibility(GONE);
    }

    /**
     * Makes the title visible; the countdown later replaces this text with the numbers.
     */
    public void setTitle(String title) {
        tv_start_practise_pending.setVisibility(VISIBLE);
        tv_start_practise_pending.setText(title);
    }

    public void setImage(String img) {
        // The 10 dp corner radius is converted to pixels for the image loader.
        ImageLoaderManager.getInstance().displayImageForRoundedCorners(img_start_practise_pending,img,DesityUtil.dip2px(getContext(),10));
    }

    public void setDuration(String duration) {
        tv_start_practise_pending_duration.setVisibility(VISIBLE);
        tv_start_practise_pending_duration.setText(duration);
    }

    // 设置语音回调
    public void setOnVoiceCallback(OnVoiceCallback callback) {
        this.voiceCallback = callback;
    }

    // 设置倒计时结束监听器
    public void setOnCountdownCompleteListener(OnCountdownCompleteListener listener) {
        this.countdownCompleteListener = listener;
    }

    public void startAnimation() {
        if (isAnimating()) return;

        // 创建透明度动画（淡入）- 仅淡入，不消失
        fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);

        // 组合动画（仅淡入动画）
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's 1200 ms duration applies to the fade animator it plays.
        animatorSet.playTogether(fadeInAnimator);
        animatorSet.setDuration(1200); // 淡入动画持续时间
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // The countdown start is posted to this view's message queue with a 2000 ms delay.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 淡入动画结束后，延迟2秒启动倒计时
                postDelayed(() -> startCountdownAnimation(), 2000);
            }
        });

        animatorSet.start();
    }

    /**
     * 启动倒计时动画（3秒到0秒）
     */
    private void startCountdownAnimation() {
        // The start posted after the fade-in still runs once the view has left the window; it is
        // dropped then.
        if (isDetached) return;
        tv_start_practise_pending_duration.setVisibility(INVISIBLE); // 隐藏时长文本
        // Counts down in whole values from 3 to 0, and the hidden duration text frees the line for
        // the title numbers.
        countdownAnimator = ValueAnimator.ofInt(COUNT_DOWN_DURATION, 0);
        countdownAnimator.setDuration(COUNT_DOWN_DURATION * 1000); // 3秒倒计时
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Runs on every animation frame, so the title and the voice callback get the same
            // second value many times in a row.
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int seconds = (int) animation.getAnimatedValue();
                tv_start_practise_pending.setText(String.valueOf(seconds));
                if (voiceCallback != null) {
                    voiceCallback.playVoice(seconds); // 更新语音
                }
            }
        });
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Completion is reported only while attached and while a listener is set; the view
                // is hidden either way.
                if (!isDetached && countdownCompleteListener != null) {
                    countdownCompleteListener.onComplete(); // 触发回调
                }
                setVisibility(GONE); // 倒计时结束，隐藏视图
            }
        });
        countdownAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Never reset to false, so a view that is attached again neither counts down nor reports
        // completion.
        isDetached = true;
        cancelAllAnimations();
    }

    private void cancelAllAnimations() {
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.removeAllListeners();
            fadeInAnimator.cancel();
        }

        if (countdownAnimator != null && countdownAnimator.isRunning()) {
            // Listeners are removed first because cancel() delivers onAnimationEnd, which would
            // otherwise report completion.
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
        }

        // 清空回调，避免内存泄漏
        countdownCompleteListener = null;
        setVisibility(GONE);
    }

    private boolean isAnimating() {
        // True while either the fade or the countdown is running.
        return (fadeInAnimator != null && fadeInAnimator.isRunning()) ||
                (countdownAnimator != null && countdownAnimator.isRunning());
    }

    // 倒计时结束监听器接口
    public interface OnCountdownCompleteListener {
        void onComplete();
    }

    // 语音回调接口
    public interface OnVoiceCallback {
        void playVoice(int seconds);
    }
}
