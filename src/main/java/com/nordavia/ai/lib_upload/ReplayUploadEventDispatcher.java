/*
 * Turns upload outcomes into EventBus events and picks the event class by scene, with one family
 * for COMPETITION and another for NORMAL. The create methods build an event without sending it,
 * and the post methods send it on the default bus.
 */
package com.nordavia.ai.lib_upload;

import com.nordavia.ai.lib_base.model.CompleteVideoEvent;
import com.nordavia.ai.lib_base.model.NormalCompleteVideoEvent;
import com.nordavia.ai.lib_base.model.NormalQiNiuFileFailEvent;
import com.nordavia.ai.lib_base.model.QiNiuFileStateEvent;

import org.greenrobot.eventbus.EventBus;

class ReplayUploadEventDispatcher {

    private ReplayUploadEventDispatcher() {
    }

    static void postSuccess(ReplayUploadScene scene, String url, String uniqueId, int topicId) {
        EventBus.getDefault().post(createSuccessEvent(scene, url, uniqueId, topicId));
    }

    static void postUploadFailure(ReplayUploadScene scene, String uniqueId) {
        EventBus.getDefault().post(createUploadFailureEvent(scene, uniqueId));
    }

    static Object createSuccessEvent(ReplayUploadScene scene, String url, String uniqueId, int topicId) {
        if (scene == ReplayUploadScene.COMPETITION) {
            return new CompleteVideoEvent(url, uniqueId, topicId);
        }
        return new NormalCompleteVideoEvent(url, uniqueId, topicId);
    }

    static Object createUploadFailureEvent(ReplayUploadScene scene, String uniqueId) {
        if (scene == ReplayUploadScene.COMPETITION) {
            // Both failure events get an empty string as their first argument, so only uniqueId
            // identifies the upload.
            return new QiNiuFileStateEvent("", uniqueId);
        }
        return new NormalQiNiuFileFailEvent("", uniqueId);
    }

    static Object createRecordFailureEvent(ReplayUploadRequest request) {
        // A recording failure is reported through the success event. Its url field holds a fixed
        // marker text followed by the current millisecond time, for example the marker plus
        // 123456.
        String url = "视频录制异常" + System.currentTimeMillis();
        return createSuccessEvent(request.getScene(), url, request.getUniqueId(), request.getTopicId());
    }

    static void postRecordFailure(ReplayUploadRequest request) {
        EventBus.getDefault().post(createRecordFailureEvent(request));
    }
}
