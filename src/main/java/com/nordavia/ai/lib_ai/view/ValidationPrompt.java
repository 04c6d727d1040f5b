/*
 * A self-hiding banner that slides in from the left while growing, then after DURATION slides out
 * to the right while fading, and tells a listener through onHidden. show starts the entry
 * animation and schedules hideRunnable. isAnimating and hideRunnable together mark a prompt in
 * progress, and show refuses to start again until hide or forceHideWithCallback clears them.
 * Detaching from the window hides a prompt that is still showing. The child views are bound in
 * onFinishInflate, so the text and image setters need the inflated layout.
 */
package com.nordavia.ai.lib_ai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavia.ai.lib_ai.R;

public class ValidationPrompt extends LinearLayout {

    private TextView tv_validation_prompt;
    private ImageView img_good;

    /**
     * Used both as the length of the scale animation and as the delay before the hide starts, so
     * the scale-up runs on after the 800 ms slide-in ends.
     */
    private static final long DURATION = 3000;
    private static final long SHOW_ANIMATION_DURATION = 800;
    /**
     * Length of the exit slide and fade run by hide.
     */
    private static final long HIDE_ANIMATION_DURATION = 2200;
    private static final float START_SCALE = 0.3f;
    private static final float END_SCALE = 1.0f;

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    // 添加状态标志
    private boolean isAnimating = false;
    private Runnable hideRunnable;
    private OnValidationPromptListener onValidationPromptListener;

    public void setOnValidationPromptListener(OnValidationPromptListener onValidationPromptListener) {
        this.onValidationPromptListener = onValidationPromptListener;
    }

    public ValidationPrompt(Context context) {
        super(context);
        init();
    }

    public ValidationPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValidationPrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Hides at once with no exit animation and still reports onHidden, even when nothing was
     * showing.
     */
    public void forceHideWithCallback() {
        // 移除所有延迟的隐藏任务
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        // 取消可能正在进行的动画
        if (isAnimating) {
            clearAnimation();
            isAnimating = false;
        }
        setVisibility(View.GONE);
        if(onValidationPromptListener != null){
            onValidationPromptListener.onHidden();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        img_good = findViewById(R.id.img_good);
        tv_validation_prompt = findViewById(R.id.tv_validation_prompt);
    }

    private void init() {
        // 创建缩放动画
        scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", START_SCALE, END_SCALE);
        scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", START_SCALE, END_SCALE);

        // 设置动画持续时间
        scaleXAnimator.setDuration(DURATION);
        scaleYAnimator.setDuration(DURATION);

        // 设置插值器
        scaleXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Starts hidden; only show makes the view visible.
        setVisibility(View.GONE);
    }

    /**
     * 显示标记
     *
     * @param isShowAnim 是否显示动画
     */
    public void show(boolean isShowAnim) {
        // 如果正在动画中或者已经在显示中，则不重复执行
        if (isAnimating || hideRunnable != null) {
            return;
        }
        setVisibility(View.VISIBLE);
        if (isShowAnim) {
            // 创建从左侧移入的动画
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(this, "translationX",
                    -this.getWidth() * 0.7f, 0f);
            translationXAnimator.setDuration(SHOW_ANIMATION_DURATION);
            translationXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, translationXAnimator);
            animatorSet.start();
            // 设置延迟任务
            hideRunnable = () -> {
                // 再次检查状态，避免重复执行
                if (isShown() && isAnimating) {
                    hide();
                } else if (isAnimating) {
                    // Not on screen (the activity is stopped): hide once it is shown again.
                    postDelayed(hideRunnable, DURATION);
                }
            };

            // The first hide attempt comes DURATION after the entry animation starts.
            postDelayed(hideRunnable, DURATION);
            // Set after scheduling; the runnable checks it, so hide or forceHideWithCallback
            // clearing it stops any retry.
            isAnimating = true;
        } else {
            // 重置动画状态
            scaleXAnimator.cancel();
            scaleYAnimator.cancel();
            setScaleX(1.0f);
            setScaleY(1.0f);
            setTranslationX(0f);
        }
    }

    /**
     * 隐藏标记
     */
    public void hide() {
        // 移除延迟任务
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        // 重置动画状态
        if (isAnimating) {
            // hide also runs on a prompt that was never shown and then still reports onHidden when
            // the animation ends.
            scaleXAnimator.cancel();
            scaleYAnimator.cancel();
            isAnimating = false;
        }
        // 创建向右移出的动画
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(this, "translationX",
                0f, this.getWidth());
        translationXAnimator.setDuration(HIDE_ANIMATION_DURATION);
        translationXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 添加透明度动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(HIDE_ANIMATION_DURATION);
        // 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnimator, alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                // Alpha is reset because show does not animate it, so the next prompt would
                // otherwise stay invisible.
                ValidationPrompt.this.setAlpha(1.0f); // 重置透明度
                if(onValidationPromptListener != null){
                    onValidationPromptListener.onHidden();
                }
            }
        });
        animatorSet.start();
    }

    public void setText(String text){
        tv_validation_prompt.setText(text);
    }
    public void setImage(int res){
        img_good.setImageResource(res);
    }
    public void setImageVisibility(int visibility){
        img_good.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a prompt that is showing is hidden, so onHidden is not reported for one never shown.
        if (isAnimating || hideRunnable != null) {
            // hide starts a new exit animation here, and onHidden is reported only when that
            // animation ends.
            hide();
        }
    }

    public boolean isShowHalfTimeOrLast10sPrompt(){
        String halfTimePrompt = tv_validation_prompt.getText().toString();
        // True only while visible and while the text equals either the half-time or the
        // final-10-seconds string resource.
        return getVisibility() == VISIBLE && (getContext().getString(R.string.half_time_prompt).equals(halfTimePrompt) || getContext().getString(R.string.final_10s_prompt).equals(halfTimePrompt));
    }

    public interface OnValidationPromptListener{
        void onHidden();
    }
}
