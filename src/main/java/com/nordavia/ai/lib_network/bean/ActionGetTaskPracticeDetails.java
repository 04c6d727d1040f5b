/*
 * Holds one practice record as a plain serializable bean. It has twenty-two private fields, and
 * each is read and written through its own getter and setter with no checks, defaults or derived
 * values. toString builds a JSON-like string by concatenation: it quotes the String fields and
 * prints the int fields and video_url bare. Nothing is shared between instances, and calls may
 * come in any order. A field that is never set keeps its Java default, which is 0 for ints and
 * null for the rest.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class ActionGetTaskPracticeDetails implements Serializable {
    @Override
    public String toString() {
        // A null String field shows up inside quotes, so an unset submit_time gives
        // "submit_time":"null". An unset video_url is unquoted and prints as bare null. With id 7
        // and is_free 1, the output starts {"id":7,"is_free":1, and the keys follow in the order
        // of this chain.
        return "{" +
                "\"id\":" + id +
                ",\"is_free\":" + is_free +
                ",\"task_id\":" + task_id +
                ",\"move_id\":" + move_id +
                ",\"user_id\":" + user_id +
                ",\"student_id\":" + student_id +
                ",\"submit_time\":\"" + submit_time + '\"' +
                ",\"score\":\"" + score + '\"' +
                ",\"practice_duration\":" + practice_duration +
                ",\"candy_count\":" + candy_count +
                ",\"body_score\":\"" + body_score + '\"' +
                ",\"ai_evaluation\":\"" + ai_evaluation + '\"' +
                ",\"video_url\":" + video_url +
                ",\"create_time\":\"" + create_time + '\"' +
                ",\"update_time\":\"" + update_time + '\"' +
                ",\"delete_time\":\"" + delete_time + '\"' +
                ",\"is_look\":" + is_look +
                ",\"status\":" + status +
                ",\"plus\":" + plus +
                ",\"task_name\":\"" + task_name + '\"' +
                ",\"action_name\":\"" + action_name + '\"' +
                ",\"action_level_name\":\"" + action_level_name + '\"' +
                '}';
    }

    /**
     * Every int field defaults to 0 when never set, so a stored 0 cannot be told apart from a
     * value that was never filled in.
     */
    private int id;
    private int is_free;
    private int task_id;
    private int move_id;
    private int user_id;
    private int student_id;
    /**
     * The timestamps are held as raw Strings; this class never parses them or checks their format.
     */
    private String submit_time;
    /**
     * score and body_score are kept as Strings, not numbers, so callers must parse them before any
     * arithmetic, and toString prints them inside quotes.
     */
    private String score;
    private int practice_duration;
    private int candy_count;
    private String body_score;
    private String ai_evaluation;
    /**
     * Typed Object, so whatever value is assigned is held as is. Concatenation in toString prints
     * it through String.valueOf with no quotes, giving bare null when unset.
     */
    private Object video_url;
    private String create_time;
    private String update_time;
    private String delete_time;
    private int is_look;
    private int status;
    private int plus;
    private String task_name;
    private String action_name;
    private String action_level_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getMove_id() {
        return move_id;
    }

    public void setMove_id(int move_id) {
        this.move_id = move_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getPractice_duration() {
        return practice_duration;
    }

    public void setPractice_duration(int practice_duration) {
        this.practice_duration = practice_duration;
    }

    public int getCandy_count() {
        return candy_count;
    }

    public void setCandy_count(int candy_count) {
        this.candy_count = candy_count;
    }

    public String getBody_score() {
        return body_score;
    }

    public void setBody_score(String body_score) {
        this.body_score = body_score;
    }

    public String getAi_evaluation() {
        return ai_evaluation;
    }

    public void setAi_evaluation(String ai_evaluation) {
        this.ai_evaluation = ai_evaluation;
    }

    /**
     * Returns the stored Object unchanged, so a caller must check its runtime type before casting
     * it.
     */
    public Object getVideo_url() {
        return video_url;
    }

    public void setVideo_url(Object video_url) {
        this.video_url = video_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getDelete_time() {
        return delete_time;
    }

    public void setDelete_time(String delete_time) {
        this.delete_time = delete_time;
    }

    public int getIs_look() {
        return is_look;
    }

    public void setIs_look(int is_look) {
        this.is_look = is_look;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlus() {
        return plus;
    }

    public void setPlus(int plus) {
        this.plus = plus;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getAction_level_name() {
        return action_level_name;
    }

    public void setAction_level_name(String action_level_name) {
        this.action_level_name = action_level_name;
    }
}
