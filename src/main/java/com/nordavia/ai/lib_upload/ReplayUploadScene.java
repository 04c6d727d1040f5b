/*
 * A positive topic id maps to COMPETITION, and zero or a negative id maps to NORMAL.
 */
package com.nordavia.ai.lib_upload;

public enum ReplayUploadScene {
    COMPETITION,
    NORMAL;

    public static ReplayUploadScene fromTopicId(int topicId) {
        return topicId > 0 ? COMPETITION : NORMAL;
    }
}
