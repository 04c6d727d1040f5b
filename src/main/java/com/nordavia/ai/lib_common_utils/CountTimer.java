/*
 * Keeps one 60-second countdown that ticks every second for the whole process, together with the
 * phone number and time last stored; both are cleared when the countdown finishes.
 */
package com.nordavia.ai.lib_common_utils;

import android.os.CountDownTimer;

/**
 * 短信验证码 60 秒重发倒计时。单例，离开页面后仍记得最近一次向哪个手机号发送及发送时间。
 */
public class CountTimer extends CountDownTimer {

    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;
    private static final long INTERVAL_MILLIS = 1000L;

    private static CountTimer instance;

    private String phone;
    private long startTime;

    /**
     * Nothing counts down until start(), inherited from CountDownTimer, is called.
     */
    private CountTimer() {
        super(COUNT_DOWN_MILLIS, INTERVAL_MILLIS);
    }

    public static synchronized CountTimer getInstance() {
        if (instance == null) {
            instance = new CountTimer();
        }
        return instance;
    }

    /**
     * 记录发送验证码的手机号与时间。
     */
    public void storeStartTime(String phone, long timeMillis) {
        this.phone = phone;
        this.startTime = timeMillis;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // 倒计时结束，可以重新发送
        phone = null;
        startTime = 0;
    }
}
