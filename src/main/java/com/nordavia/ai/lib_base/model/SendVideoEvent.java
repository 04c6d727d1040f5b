/*
 * Holds a video path, the service uniqueId and a topic id, all set by the constructor and mutable
 * through setters. Nothing validates the values, so nulls pass through.
 */
package com.nordavia.ai.lib_base.model;

public class SendVideoEvent {

    /*
    视频路径
     */
    private String filePath;
    /**完成的时候，服务返回的uniqueId*/
    private String uniqueId;
    /** 选题 id*/
    private int topicId;

    /**
     * Argument order is path, uniqueId, topicId; swapping the two strings compiles silently.
     */
    public SendVideoEvent(String filePath, String uniqueId, int topicId) {
        this.filePath = filePath;
        this.uniqueId = uniqueId;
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

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        // The log text shows only the path and uniqueId, so topicId has to be read through
        // getTopicId.
        return "SendVideoEvent{" +
                "filePath='" + filePath + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                '}';
    }
}
