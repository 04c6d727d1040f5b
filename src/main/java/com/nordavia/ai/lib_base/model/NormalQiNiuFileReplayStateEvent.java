/*
 * Holds a video path and topic id for resending topic state. It has no uniqueId, so a receiver can
 * match only by path or topic.
 */
package com.nordavia.ai.lib_base.model;

/**
 * 普通视频重新发送选题状态
 */
public class NormalQiNiuFileReplayStateEvent {

    /*
    视频路径
     */
    private String filePath;
    /** 选题 id*/
    private int topicId;

    /**
     * Both values are stored unchecked, so a null path stays null.
     */
    public NormalQiNiuFileReplayStateEvent(String filePath, int topicId) {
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
        // The topic id is printed inside single quotes even though it is an int.
        return "SendVideoEvent{" +
                "filePath='" + filePath + '\'' +
                ", topicId='" + topicId + '\'' +
                '}';
    }
}
