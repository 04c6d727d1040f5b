/*
 * Serves the "dance_ai/homework" channel: each incoming method is handed to one Callback method,
 * and only when that returns true is the call answered with success(null); otherwise BaseChannel
 * replies notImplemented. Every Callback method defaults to false, so an implementer overrides
 * only what it supports and other methods stay unimplemented for Flutter. showSubmitToast works
 * the other way, pushing a teacher name to Dart.
 */
package com.nordavia.ai.view.main.flutter.channel;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 老师作业 Flutter 页与原生交互的 channel 名称与方法名。
 */
public class HomeworkChannel extends BaseChannel {

    private static final String NAME = "dance_ai/homework";

    private static final String OPEN_ORGANIZATION_SELECTOR = "openOrganizationSelector";
    private static final String CLOSE_ORGANIZATION_SELECTOR = "closeOrganizationSelector";
    private static final String OPEN_HOMEWORK_DETAIL = "openHomeworkDetail";
    private static final String HOMEWORK_SUBMITTED = "homeworkSubmitted";
    private static final String SHOW_SUBMIT_TOAST = "showSubmitToast";
    private static final String UPDATE_PENDING_BADGE = "updatePendingBadge";

    private final Callback callback;

    public HomeworkChannel(@NonNull BinaryMessenger messenger, Callback callback) {
        super(messenger, NAME);
        this.callback = callback;
    }

    /**
     * A name that is empty after trimming is replaced by a fixed default label before it is sent.
     */
    public void showSubmitToast(String teacher) {
        String safeTeacher = teacher.trim();
        send(SHOW_SUBMIT_TOAST, safeTeacher.isEmpty() ? "老师" : safeTeacher);
    }

    @Override
    protected boolean onCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case OPEN_ORGANIZATION_SELECTOR:
                if (!callback.openOrganizationSelector()) {
                    return false;
                }
                result.success(null);
                return true;
            case CLOSE_ORGANIZATION_SELECTOR:
                if (!callback.closeOrganizationSelector()) {
                    return false;
                }
                result.success(null);
                return true;
            case UPDATE_PENDING_BADGE:
                // A missing or non-numeric count is passed to the callback as 0.
                Map<?, ?> badgeArgs = argumentsMap(call.arguments);
                if (!callback.updatePendingBadge(intValue(badgeArgs, "count", 0))) {
                    return false;
                }
                result.success(null);
                return true;
            case OPEN_HOMEWORK_DETAIL:
                // HomeworkDetailArgs.from accepts non-map arguments and gives all-default fields
                // instead of failing.
                if (!callback.openHomeworkDetail(HomeworkDetailArgs.from(call.arguments))) {
                    return false;
                }
                result.success(null);
                return true;
            case HOMEWORK_SUBMITTED:
                Map<?, ?> submitArgs = argumentsMap(call.arguments);
                String teacher = stringValue(submitArgs, "teacher").trim();
                // Any non-Boolean value counts as true, not only a missing one; only an explicit
                // false keeps the page open.
                Object closeValue = submitArgs == null ? null : submitArgs.get("close");
                // 未传 close 时默认关闭页面
                boolean shouldClose = !(closeValue instanceof Boolean) || (Boolean) closeValue;
                // An empty or blank teacher name is replaced by the same default label used in
                // showSubmitToast.
                if (!callback.onHomeworkSubmitted(teacher.isEmpty() ? "老师" : teacher, shouldClose)) {
                    return false;
                }
                result.success(null);
                return true;
            default:
                return false;
        }
    }

    /**
     * Each method returns whether it handled the call; returning false makes Flutter receive
     * notImplemented.
     */
    public interface Callback {
        default boolean openOrganizationSelector() {
            return false;
        }

        default boolean closeOrganizationSelector() {
            return false;
        }

        default boolean updatePendingBadge(int count) {
            return false;
        }

        default boolean openHomeworkDetail(HomeworkDetailArgs args) {
            return false;
        }

        default boolean onHomeworkSubmitted(String teacher, boolean shouldClose) {
            return false;
        }
    }
}
