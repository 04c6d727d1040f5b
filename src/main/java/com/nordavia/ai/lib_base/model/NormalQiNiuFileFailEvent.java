/*
 * Holds the video path and uniqueId for a failed upload. Both values are mutable through setters
 * after construction.
 */
package com.nordavia.ai.lib_base.model;

/**
 * 七牛普通视频上传失败
 */
public class NormalQiNiuFileFailEvent {

    /*
   视频路径
    */
    private String filePath;
    /**完成的时候，服务返回的uniqueId*/
    private String uniqueId;

    /**
     * Takes only a path and uniqueId; there is no topic id, unlike the completion events.
     */
    public NormalQiNiuFileFailEvent(String filePath, String uniqueId) {
        this.filePath = filePath;
        this.uniqueId = uniqueId;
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
        // Prints both values in single quotes; a null value appears as 'null'.
        return "NormalQiNiuFileFailEvent{" +
                "filePath='" + filePath + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                '}';
    }
}
