/*
 * Holds one practice task row as plain fields with getters and setters, is Serializable so it can
 * be passed as one object, and renders itself as a JSON-like string in toString.
 */
package com.nordavia.ai.model.mine;

import java.io.Serializable;

public class PracticeTaskListItem implements Serializable {

    /**
     * The only numeric field; every other value, including score, duration and lollipops, is kept
     * as a String exactly as set.
     */
    private int id;

    private String actionName;

    private String practicePersonName;

    private String actionSubmitTime;

    private String actionDeadlineTime;

    private String score;

    private String duration;

    private String lollipops;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getPracticePersonName() {
        return practicePersonName;
    }

    public void setPracticePersonName(String practicePersonName) {
        this.practicePersonName = practicePersonName;
    }

    public String getActionSubmitTime() {
        return actionSubmitTime;
    }

    public void setActionSubmitTime(String actionSubmitTime) {
        this.actionSubmitTime = actionSubmitTime;
    }

    public String getActionDeadlineTime() {
        return actionDeadlineTime;
    }

    public void setActionDeadlineTime(String actionDeadlineTime) {
        this.actionDeadlineTime = actionDeadlineTime;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLollipops() {
        return lollipops;
    }

    public void setLollipops(String lollipops) {
        this.lollipops = lollipops;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation: id is written unquoted and each other field is
        // wrapped in quotes, so id 3 with actionName Run gives {"id":3,"actionName":"Run",...},
        // and a null field appears as the quoted text null.
        return "{" +
                "\"id\":" + id +
                ",\"actionName\":\"" + actionName + "\"" +
                ",\"practicePersonName\":\"" + practicePersonName + "\"" +
                ",\"actionSubmitTime\":\"" + actionSubmitTime + "\"" +
                ",\"actionDeadlineTime\":\"" + actionDeadlineTime + "\"" +
                ",\"score\":\"" + score + "\"" +
                ",\"duration\":\"" + duration + "\"" +
                ",\"lollipops\":\"" + lollipops + "\"" +
                "}";
    }
}
