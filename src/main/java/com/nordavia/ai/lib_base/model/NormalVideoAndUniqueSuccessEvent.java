/*
 * Holds the online path, service uniqueId and topic id together after an upload succeeds. The
 * field layout matches CompleteVideoEvent, but the types are distinct, so each is handled on its
 * own.
 */
package com.nordavia.ai.lib_base.model;

public class NormalVideoAndUniqueSuccessEvent {



    /*
    七牛返回在线路径
     */
    private String filePath;
    /**完成的时候，服务返回的uniqueId*/
    private String uniqueId;
    /** 选题 id*/
    private int topicId;

    /**
     * All three values are stored unchecked, so a null path or uniqueId is kept as null.
     */
    public NormalVideoAndUniqueSuccessEvent(String filePath, String uniqueId, int topicId) {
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
        // Each value, the int topicId included, is wrapped in single quotes; null strings print as
        // 'null'.
        return "CompleteVideoEvent{" +
                "filePath='" + filePath + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", topicId='" + topicId + '\'' +
                '}';
    }
}
