/*
 * Carries an avatar string, today's duration and a dance-age level for the home top banner. Its
 * toString renders these as JSON-shaped text.
 */
package com.nordavia.ai.lib_base.model;

public class HomeTopBannerEvent {

    /*
    * 头像
    */
    private String avatar;


    /*
     * 今日时长
     */
    private int today_duration;

    /*
     * 舞龄段位
     */
    private int dance_age_type;

    /**
     * Values are stored as given, with no range check on either int.
     */
    public HomeTopBannerEvent(String avatar,  int today_duration, int dance_age_type) {
        this.avatar = avatar;
        this.today_duration = today_duration;
        this.dance_age_type = dance_age_type;


    }


    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getToday_duration() {
        return today_duration;
    }

    public void setToday_duration(int today_duration) {
        this.today_duration = today_duration;
    }

    public int getDance_age_type() {
        return dance_age_type;
    }

    public void setDance_age_type(int dance_age_type) {
        this.dance_age_type = dance_age_type;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation, e.g. avatar "a.png", 30, 2 gives
        // {"avatar":"a.png","today_duration":30,"dance_age_type":2}. A null avatar appears as the
        // quoted text "null".
        return "{" +
                "\"avatar\":\"" + avatar + '\"' +
                ",\"today_duration\":" + today_duration +
                ",\"dance_age_type\":" + dance_age_type +
                '}';
    }
}
