/*
 * Holds one frequently practised move: its identity and images, practice count, total duration as
 * both an int and a String, a free flag and type fields. The only logic is isFree, which turns the
 * int flag into a boolean. Every other member reads or writes one field, and toString builds
 * JSON-style text.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppMyFrequentMove implements Serializable {

    private int move_id;
    private String move_name;
    private String move_cover;
    private String thumb_image;
    private int practice_count;
    /**
     * total_duration and new_total_duration are set separately, and nothing here keeps the int and
     * String forms in step.
     */
    private int total_duration;
    private String new_total_duration;
    private int is_free;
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

    public String getMove_cover() {
        return move_cover;
    }

    public void setMove_cover(String move_cover) {
        this.move_cover = move_cover;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public int getPractice_count() {
        return practice_count;
    }

    public void setPractice_count(int practice_count) {
        this.practice_count = practice_count;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public String getNew_total_duration() {
        return new_total_duration;
    }

    public void setNew_total_duration(String new_total_duration) {
        this.new_total_duration = new_total_duration;
    }

    /**
     * True only when is_free is exactly 1: 1 gives true, while 0, 2 or -1 give false. getIs_free
     * still exposes the raw code.
     */
    public boolean isFree() {
        return is_free == 1;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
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
     * is_free is not written, so the text does not show whether a move is free. new_total_duration
     * is a String appended without quotes, so a null value prints as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{\"move_id\":");
        sb.append(move_id);
        sb.append(",\"move_name\":\"").append(move_name).append('\"');
        sb.append(",\"move_cover\":\"").append(move_cover).append('\"');
        sb.append(",\"thumb_image\":\"").append(thumb_image).append('\"');
        sb.append(",\"practice_count\":").append(practice_count);
        sb.append(",\"total_duration\":").append(total_duration);
        sb.append(",\"new_total_duration\":").append(new_total_duration);
        sb.append(",\"seconds_int\":").append(seconds_int);
        sb.append(",\"move_type\":").append(move_type);
        sb.append('}');
        return sb.toString();
    }
}
