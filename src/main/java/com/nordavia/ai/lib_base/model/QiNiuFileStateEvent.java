/*
 * Holds a video path and the uniqueId returned by the service, with no topic id. It is a separate
 * type from the Normal failure variant, which has the same fields.
 */
package com.nordavia.ai.lib_base.model;

public class QiNiuFileStateEvent {

    /*
   视频路径
    */
    private String filePath;
    /**完成的时候，服务返回的uniqueId*/
    private String uniqueId;

    /**
     * Both strings are stored as given, so null values are kept.
     */
    public QiNiuFileStateEvent(String filePath, String uniqueId) {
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
        // Prints both strings in single quotes; a null value appears as 'null'.
        return "SendVideoEvent{" +
                "filePath='" + filePath + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                '}';
    }
}
