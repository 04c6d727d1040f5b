/*
 * Carries task statistics as plain fields: today_count, today_duration and total_duration as ints,
 * a msg_info string, and a separate todayCount int. Each accessor reads or writes one field
 * without checks, and toString renders four of the fields as JSON-style text.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppGetTopTaskStat implements Serializable {

    private int today_count;
    private int today_duration;
    private int total_duration;
    private String msg_info;
    /**
     * todayCount is its own field, independent of today_count: setting one leaves the other
     * unchanged, and only today_count is written by toString.
     */
    private int todayCount;

    public int getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public int getToday_count() {
        return today_count;
    }

    public void setToday_count(int today_count) {
        this.today_count = today_count;
    }

    public int getToday_duration() {
        return today_duration;
    }

    public void setToday_duration(int today_duration) {
        this.today_duration = today_duration;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public String getMsg_info() {
        return msg_info;
    }

    public void setMsg_info(String msg_info) {
        this.msg_info = msg_info;
    }

    /**
     * msg_info is the only quoted value, so a null one prints as "msg_info":"null"; the three ints
     * print bare.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{\"today_count\":");
        sb.append(today_count);
        sb.append(",\"today_duration\":").append(today_duration);
        sb.append(",\"total_duration\":").append(total_duration);
        sb.append(",\"msg_info\":\"").append(msg_info).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
