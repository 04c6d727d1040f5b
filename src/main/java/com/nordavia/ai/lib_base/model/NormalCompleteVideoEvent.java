/*
 * Holds the same three fields as CompleteVideoEvent: file path, service uniqueId and topic id. It
 * has matching getters and setters, but it is a separate type, so handlers keyed on one class do
 * not receive the other.
 */
package com.nordavia.ai.lib_base.model;

public class NormalCompleteVideoEvent {

    private String filePath;
    /**完成的时候，服务返回的uniqueId*/
    private String uniqueId;
    /** 选题 id*/
    private int topicId;

    /**
     * Stores all three values unchecked; null strings are kept as null.
     */
    public NormalCompleteVideoEvent(String filePath, String uniqueId, int topicId) {
        this.filePath = filePath;
        this.uniqueId = uniqueId;
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }
    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
    public String getFilePath() {
        return filePath;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String toString() {
        // Uses single quotes around each value, including the int topicId; null strings print as
        // 'null'.
        return "CompleteVideoEvent{" +
                "filePath='" + filePath + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", topicId='" + topicId + '\'' +
                '}';
    }
}
