/*
 * Answers method calls that Flutter sends on the native channel, choosing a branch by method name
 * in onCall. Some replies come straight from stored preferences, the logger or the common network
 * headers. Others go to the Callback given to the constructor, whose default hooks decline, so
 * onCall returns false without answering the result. For video upload, the result goes to the
 * uploader, and percent updates are pushed back to Flutter over this same channel through send.
 */
package com.nordavia.ai.view.main.flutter.channel;

import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.NetworkHeaderProvider;
import com.nordavia.ai.utils.FlutterHomeworkVideoUploader;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class NativeChannel extends BaseChannel {

    private static final String NAME = "dance_ai/native";
    private static final String GET_CONFIG = "dance_ai/config/get";
    private static final String GET_AI_GAME_TAB_INFO = "dance_ai/home/getAiGameTabInfo";
    private static final String OPEN_NATIVE_PAGE = "dance_ai/navigation/openNativePage";
    private static final String CLOSE_FLUTTER = "dance_ai/navigation/closeFlutter";
    private static final String GET_TOKEN = "dance_ai/auth/getToken";
    private static final String GET_USER_ID = "dance_ai/auth/getUserId";
    private static final String GET_STUDENT_ID = "dance_ai/auth/getStudentId";
    private static final String GET_COMMON_HEADERS = "dance_ai/network/getCommonHeaders";
    private static final String LOG_MESSAGE = "dance_ai/log/message";
    private static final String TRACK_EVENT = "dance_ai/analytics/trackEvent";
    private static final String UPLOAD_VIDEO = "dance_ai/media/uploadVideo";
    private static final String UPLOAD_PROGRESS = "dance_ai/media/uploadProgress";

    /**
     * Host-side hooks for the channel methods; getConfig is the only one without a default.
     */
    private final Callback callback;

    public NativeChannel(BinaryMessenger messenger, Callback callback) {
        super(messenger, NAME);
        this.callback = callback;
    }

    @Override
    protected boolean onCall(MethodCall call, MethodChannel.Result result) {
        // Each branch either answers result and returns true, or returns false without replying;
        // the AI game tab, open-page and upload branches hand result to other code to complete.
        switch (call.method) {
            case GET_CONFIG:
                // Copying into a new map keeps the put below out of the callback's map; a
                // studentId key from the callback is overwritten by the stored one.
                Map<String, Object> config = new HashMap<>(callback.getConfig());
                config.put("studentId", SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_STUDENT_ID, ""));
                result.success(config);
                return true;
            case GET_AI_GAME_TAB_INFO:
                // The callback answers result itself, and its boolean becomes the handled flag.
                return callback.handleAiGameTabInfo(result);
            case OPEN_NATIVE_PAGE:
                // The target page and its nested "params" map are both read from the call's
                // argument map.
                Map<String, Object> openArgs = stringKeyMap(call.arguments);
                return callback.handleOpenNativePage(
                        stringValue(openArgs, "page"),
                        stringKeyMap(openArgs.get("params")),
                        result
                );
            case CLOSE_FLUTTER:
                // With the default hook returning false, no reply is sent and the call counts as
                // unhandled.
                if (!callback.closeFlutter()) return false;
                result.success(null);
                return true;
            case GET_TOKEN:
                result.success(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""));
                return true;
            case GET_USER_ID:
                String userId = callback.getUserId();
                // The default getUserId returns null, so unless the host overrides it this method
                // is reported unhandled.
                if (userId == null) return false;
                result.success(userId);
                return true;
            case GET_STUDENT_ID:
                result.success(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_STUDENT_ID, ""));
                return true;
            case GET_COMMON_HEADERS:
                result.success(NetworkHeaderProvider.getCommonHeaders());
                return true;
            case LOG_MESSAGE:
                Map<String, Object> logArgs = stringKeyMap(call.arguments);
                String tag = stringValue(logArgs, "tag");
                // An empty tag falls back to "FlutterApi", so every log line carries some tag.
                LogUtil.log(tag.isEmpty() ? "FlutterApi" : tag, stringValue(logArgs, "message"));
                result.success(null);
                return true;
            case TRACK_EVENT:
                Map<String, Object> eventArgs = stringKeyMap(call.arguments);
                // Same pattern as closeFlutter: a false from trackEvent, the default, leaves the
                // call unanswered here.
                if (!callback.trackEvent(stringValue(eventArgs, "name"), stringKeyMap(eventArgs.get("params")))) return false;
                result.success(null);
                return true;
            case UPLOAD_VIDEO:
                Map<String, Object> uploadArgs = stringKeyMap(call.arguments);
                // Captured so the progress lambda can label each update for Flutter.
                String uploadId = stringValue(uploadArgs, "uploadId");
                // onCall returns true right away and leaves the reply to the uploader, which
                // receives result.
                FlutterHomeworkVideoUploader.upload(
                        stringValue(uploadArgs, "filePath"),
                        stringValue(uploadArgs, "uploadToken"),
                        stringValue(uploadArgs, "objectKey"),
                        percent -> {
                            // Progress is dropped when Flutter gave no uploadId, since events
                            // could not be matched to an upload.
                            if (uploadId.isEmpty()) return;
                            Map<String, Object> progress = new HashMap<>();
                            progress.put("uploadId", uploadId);
                            progress.put("percent", percent);
                            // Flutter receives a map such as {uploadId: "a1", percent: 40} under
                            // the uploadProgress method name.
                            send(UPLOAD_PROGRESS, progress);
                        },
                        result
                );
                return true;
            default:
                // Method names not listed above are reported as unhandled.
                return false;
        }
    }

    public interface Callback {
        Map<String, Object> getConfig();

        /**
         * An override that returns true takes over completing result.
         */
        default boolean handleAiGameTabInfo(MethodChannel.Result result) {
            return false;
        }

        default boolean handleOpenNativePage(String page, Map<String, Object> params, MethodChannel.Result result) {
            return false;
        }

        default boolean closeFlutter() { return false; }

        default String getUserId() {
            return null;
        }

        default boolean trackEvent(String name, Map<String, Object> params) {
            return false;
        }
    }
}
