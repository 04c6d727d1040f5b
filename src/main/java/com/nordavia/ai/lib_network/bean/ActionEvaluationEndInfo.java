/*
 * Carries the result that ends an evaluation: five text fields and two int fields whose names
 * mirror the snake_case keys in the sample above. Access is through plain getters and setters, and
 * toString renders the fields as a JSON-style object.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class ActionEvaluationEndInfo implements Serializable {

    /**
     * practice_id : 123
     * model_evaluation : 模型点评,容易忽视的问题
     * motivation_comments : 评语激励
     * practice_video_url : 练习视频链接
     * score : 评分
     * ai_evaluation_code : []
     * move_type : 动作类型
     */

    private String practice_id;
    private String model_evaluation;
    private String motivation_comments;
    private String practice_video_url;
    /**
     * The score is kept as text, so any numeric use needs the caller to parse it; it stays null
     * until set.
     */
    private String score;
    /**
     * Both int fields default to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int ai_evaluation_code;
    private int move_type;

    public String getPractice_id() {
        return practice_id;
    }

    public void setPractice_id(String practice_id) {
        this.practice_id = practice_id;
    }

    public String getModel_evaluation() {
        return model_evaluation;
    }

    public void setModel_evaluation(String model_evaluation) {
        this.model_evaluation = model_evaluation;
    }

    public String getMotivation_comments() {
        return motivation_comments;
    }

    public void setMotivation_comments(String motivation_comments) {
        this.motivation_comments = motivation_comments;
    }

    public String getPractice_video_url() {
        return practice_video_url;
    }

    public void setPractice_video_url(String practice_video_url) {
        this.practice_video_url = practice_video_url;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getAi_evaluation_code() {
        return ai_evaluation_code;
    }

    public void setAi_evaluation_code(int ai_evaluation_code) {
        this.ai_evaluation_code = ai_evaluation_code;
    }

    public int getMove_type() {
        return move_type;
    }

    public void setMove_type(int move_type) {
        this.move_type = move_type;
    }


    @Override
    public String toString() {
        // String fields are wrapped in quotes and ints are left bare; a null string still gets
        // quotes, so an unset practice_id renders as "practice_id":"null".
        return "{" +
                "\"practice_id\":\"" + practice_id + '\"' +
                ",\"model_evaluation\":\"" + model_evaluation + '\"' +
                ",\"motivation_comments\":\"" + motivation_comments + '\"' +
                ",\"practice_video_url\":\"" + practice_video_url + '\"' +
                ",\"score\":\"" + score + '\"' +
                ",\"ai_evaluation_code\":" + ai_evaluation_code +
                ",\"move_type\":" + move_type +
                '}';
    }
}
