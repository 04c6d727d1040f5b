/*
 * Mutable holder for three values: a file path, the uniqueId returned by the service and a topic
 * id. They are set together by the constructor and can be changed one by one through setters.
 */
package com.nordavia.ai.lib_base.model;

public class CompleteVideoEvent {

    private String filePath;
    /**完成的时候，服务返回的uniqueId*/
    private String uniqueId;
    /** 选题 id*/
    private int topicId;

    /**
     * No checks are made, so null paths or ids are stored as given.
     */
    public CompleteVideoEvent(String filePath, String uniqueId, int topicId) {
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
        // Each value is wrapped in single quotes, including the int, e.g. filePath='a.mp4',
        // uniqueId='u1', topicId='7'. A null String prints as 'null'.
        return "CompleteVideoEvent{" +
                "filePath='" + filePath + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", topicId='" + topicId + '\'' +
                '}';
    }
}
