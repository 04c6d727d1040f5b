/*
 * Immutable bundle of one upload's file path, unique id, topic id and scene. create derives the
 * scene from the topic id, and withFilePath returns a copy that points at a renamed file.
 */
package com.nordavia.ai.lib_upload;

class ReplayUploadRequest {

    private final String filePath;
    private final String uniqueId;
    private final int topicId;
    private final ReplayUploadScene scene;

    static ReplayUploadRequest create(String filePath, String uniqueId, int topicId) {
        return new ReplayUploadRequest(filePath, uniqueId, topicId,
                ReplayUploadScene.fromTopicId(topicId));
    }

    private ReplayUploadRequest(String filePath, String uniqueId, int topicId, ReplayUploadScene scene) {
        this.filePath = filePath;
        this.uniqueId = uniqueId;
        this.topicId = topicId;
        this.scene = scene;
    }

    /**
     * The scene is carried over, not recomputed, which gives the same result because topicId is
     * unchanged.
     */
    ReplayUploadRequest withFilePath(String newFilePath) {
        return new ReplayUploadRequest(newFilePath, uniqueId, topicId, scene);
    }

    String getFilePath() {
        return filePath;
    }

    String getUniqueId() {
        return uniqueId;
    }

    int getTopicId() {
        return topicId;
    }

    ReplayUploadScene getScene() {
        return scene;
    }
}
