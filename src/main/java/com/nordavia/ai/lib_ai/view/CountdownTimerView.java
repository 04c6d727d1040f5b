/*
 * A layout that counts down and shows the remaining time as mm:ss in a child text view taken from
 * inflated XML. startTimer clears any earlier run and starts a CountDownTimer that ticks every
 * second. Each tick stores the remaining milliseconds, tells the listener and refreshes the text.
 * Pausing cancels the timer but keeps the remaining time, and resuming starts a fresh timer from
 * that value. The isRunning and isPaused flags gate which of these calls take effect.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavia.ai.lib_ai.R;

public class CountdownTimerView extends LinearLayout {

    /**
     * Assigned only in onFinishInflate, so the view must be inflated with this child before any
     * call that reaches updateText, including startTimer through stopTimer.
     */
    private TextView tv_practise_countdown_duration;

    private CountDownTimer currentTimer;
    /**
     * Milliseconds left, as of the last tick; pause and resume depend on it.
     */
    private long remainingTime;
    private long totalDuration;
    private boolean isPaused = false;
    private boolean isRunning = false;
    private OnCountdownFinishedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnCountdownFinishedListener {
        void onCountdownFinished();

        void onTick(long millisUntilFinished);
    }

    public CountdownTimerView(Context context) {
        super(context);
    }

    public CountdownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_practise_countdown_duration = findViewById(R.id.tv_practise_countdown_duration);
    }

    public void startTimer(long totalDuration, OnCountdownFinishedListener listener) {
        // Cancelling first ensures two timers never tick into the same text; the display briefly
        // shows 00:00.
        stopTimer();
        this.totalDuration = totalDuration;
        this.remainingTime = totalDuration;
        this.listener = listener;
        this.isPaused = false;
        this.isRunning = true;
        createAndStartTimer(totalDuration);
    }

    public void pauseTimer() {
        // Does nothing unless a run is active and not already paused.
        if (!isRunning || isPaused || currentTimer == null) return;
        isPaused = true;
        currentTimer.cancel();
        // Nulling the timer makes a second pause a no-op through the guard above.
        currentTimer = null;
    }

    public void resumeTimer() {
        // Resumes from the last tick value, so time that passed between that tick and the pause is
        // counted again.
        if (!isRunning || !isPaused || remainingTime <= 0) return;
        isPaused = false;
        createAndStartTimer(remainingTime); // 从剩余时间继续
    }

    /**
     * 停止计时定时器
     */
    public void stopTimer() {
        isRunning = false;
        isPaused = false;
        // Drops anything queued on the main-thread handler.
        mainHandler.removeCallbacksAndMessages(null);
        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }
        // Stopping shows 00:00, not the time that was left.
        remainingTime = 0;
        updateText(remainingTime);
    }

    /**
     * 重置计时定时器
     */
    public void resetTimer() {
        stopTimer();
        // Shows the full duration again but does not start; isRunning is false, so only startTimer
        // can restart it.
        remainingTime = totalDuration;
        updateText(remainingTime);
    }

    private void createAndStartTimer(long duration) {
        // Ticks every 1000 ms; each new timer counts down from the duration it is given.
        currentTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
                updateText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // State is cleared before the listener runs, so the listener may call startTimer
                // again.
                remainingTime = 0;
                isRunning = false;
                isPaused = false;
                if (listener != null) {
                    listener.onCountdownFinished();
                }
                updateText(remainingTime);
            }
        }.start();
    }

    private void updateText(long millis) {
        // For 125,500 ms: minutes = 2 and seconds = 125,500 % 60,000 / 1000 = 5, which shows as
        // "02:05"; 100 minutes or more shows three digits.
        int minutes = (int) (millis / 60000);
        int seconds = (int) (millis % 60000 / 1000);
        String time = String.format("%02d:%02d", minutes, seconds);
        // setText is skipped when the string is unchanged, which happens on most ticks near the
        // same second.
        if (!time.equals(tv_practise_countdown_duration.getText().toString())) {
            tv_practise_countdown_duration.setText(time);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the countdown and releases the listener, so no callbacks come after the
        // view leaves the window.
        stopTimer();
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
