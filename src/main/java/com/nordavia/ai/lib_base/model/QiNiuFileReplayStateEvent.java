/*
 * Holds a video path and topic id, with no uniqueId. It is a separate type from the Normal
 * variant, which has the same fields.
 */
package com.nordavia.ai.lib_base.model;

public class QiNiuFileReplayStateEvent {

    /*
    视频路径
     */
    private String filePath;
    /** 选题 id*/
    private int topicId;

    /**
     * Stores both values unchecked, so a null path stays null.
     */
    public QiNiuFileReplayStateEvent(String filePath, int topicId) {
        this.filePath = filePath;
        this.topicId = topicId;
    }



    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        // Prints the path and topic id in single quotes; a null path appears as 'null'.
        return "SendVideoEvent{" +
                "filePath='" + filePath + '\'' +
                ", topicId='" + topicId + '\'' +
                '}';
    }
}
