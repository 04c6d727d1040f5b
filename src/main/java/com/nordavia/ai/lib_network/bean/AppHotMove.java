/*
 * Holds one move record with its name, image links, practice user count and durations. Each
 * accessor reads or writes a single field with no checks, and toString builds JSON-style text from
 * all ten fields.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppHotMove implements Serializable {

    private int move_id;
    private String move_name;
    private String thumb_image;
    private String cover;
    /**
     * cover_png is a separate link from cover; the two are stored independently and both are
     * quoted in toString.
     */
    private String cover_png;
    private int practice_users;
    /**
     * Two String durations and the int seconds_int are kept side by side. Nothing here derives one
     * from another, so each must be set on its own.
     */
    private String duration;
    private String new_duration;
    private int seconds_int;
    private int move_type;

    public int getMove_id() {
        return move_id;
    }

    public void setMove_id(int move_id) {
        this.move_id = move_id;
    }

    public String getMove_name() {
        return move_name;
    }

    public void setMove_name(String move_name) {
        this.move_name = move_name;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getPractice_users() {
        return practice_users;
    }

    public void setPractice_users(int practice_users) {
        this.practice_users = practice_users;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getNew_duration() {
        return new_duration;
    }

    public void setNew_duration(String new_duration) {
        this.new_duration = new_duration;
    }

    public String getCover_png() {
        return cover_png;
    }

    public void setCover_png(String cover_png) {
        this.cover_png = cover_png;
    }

    public int getSeconds_int() {
        return seconds_int;
    }

    public void setSeconds_int(int seconds_int) {
        this.seconds_int = seconds_int;
    }

    public int getMove_type() {
        return move_type;
    }

    public void setMove_type(int move_type) {
        this.move_type = move_type;
    }

    /**
     * duration and new_duration are Strings appended without quotes, so a duration of 90 prints
     * "duration":90 and a null one prints null. The key order also differs from the field order,
     * with seconds_int printed before new_duration.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{\"move_id\":");
        sb.append(move_id);
        sb.append(",\"move_name\":\"").append(move_name).append('\"');
        sb.append(",\"thumb_image\":\"").append(thumb_image).append('\"');
        sb.append(",\"cover\":\"").append(cover).append('\"');
        sb.append(",\"cover_png\":\"").append(cover_png).append('\"');
        sb.append(",\"practice_users\":").append(practice_users);
        sb.append(",\"duration\":").append(duration);
        sb.append(",\"seconds_int\":").append(seconds_int);
        sb.append(",\"new_duration\":").append(new_duration);
        sb.append(",\"move_type\":").append(move_type);
        sb.append('}');
        return sb.toString();
    }
}
