/*
 * Holds homework detail values from Flutter method arguments and copies them onto an Intent. from
 * reads each field by key and never throws on missing or wrongly typed values: strings become "",
 * booleans false and counts 0. writeTo always writes taskId when it is non-empty; after that it
 * writes either only submitted and expired or, when danceSegment is true, the full set of fields.
 */
package com.nordavia.ai.view.main.flutter.channel;

import android.content.Intent;

import java.util.Map;

public class HomeworkDetailArgs {
    public final boolean danceSegment;
    public final String title;
    public final String className;
    public final String teacherLine;
    public final String deadline;
    public final String remainText;
    public final String requirement;
    public final String videoDuration;
    public final boolean hasVideo;
    public final int imageCount;
    public final boolean submitted;
    public final boolean expired;
    public final String submittedAt;
    public final String submissionText;
    public final boolean submissionHasVideo;
    public final int submissionImageCount;
    public final String taskId;

    private HomeworkDetailArgs(
            boolean danceSegment,
            String title,
            String className,
            String teacherLine,
            String deadline,
            String remainText,
            String requirement,
            String videoDuration,
            boolean hasVideo,
            int imageCount,
            boolean submitted,
            boolean expired,
            String submittedAt,
            String submissionText,
            boolean submissionHasVideo,
            int submissionImageCount,
            String taskId
    ) {
        this.danceSegment = danceSegment;
        this.title = title;
        this.className = className;
        this.teacherLine = teacherLine;
        this.deadline = deadline;
        this.remainText = remainText;
        this.requirement = requirement;
        this.videoDuration = videoDuration;
        this.hasVideo = hasVideo;
        this.imageCount = imageCount;
        this.submitted = submitted;
        this.expired = expired;
        this.submittedAt = submittedAt;
        this.submissionText = submissionText;
        this.submissionHasVideo = submissionHasVideo;
        this.submissionImageCount = submissionImageCount;
        this.taskId = taskId;
    }

    /**
     * Non-map arguments are treated as an empty map, so every field takes its default.
     */
    public static HomeworkDetailArgs from(Object args) {
        Map<?, ?> map = args instanceof Map ? (Map<?, ?>) args : null;
        return new HomeworkDetailArgs(
                boolArg(map, "danceSegment"),
                stringArg(map, "title"),
                stringArg(map, "className"),
                stringArg(map, "teacherLine"),
                stringArg(map, "deadline"),
                stringArg(map, "remainText"),
                stringArg(map, "requirement"),
                stringArg(map, "videoDuration"),
                boolArg(map, "hasVideo"),
                intArg(map, "imageCount"),
                boolArg(map, "submitted"),
                boolArg(map, "expired"),
                stringArg(map, "submittedAt"),
                stringArg(map, "submissionText"),
                boolArg(map, "submissionHasVideo"),
                intArg(map, "submissionImageCount"),
                stringArg(map, "taskId")
        );
    }

    /**
     * When danceSegment is false, only taskId, submitted and expired are written. Empty strings
     * are skipped, so the receiver's getStringExtra gives null for them rather than "".
     */
    public void writeTo(Intent intent) {
        putString(intent, "taskId", taskId);
        if (!danceSegment) {
            intent.putExtra("submitted", submitted);
            intent.putExtra("expired", expired);
            return;
        }
        putString(intent, "title", title);
        putString(intent, "className", className);
        putString(intent, "teacherLine", teacherLine);
        putString(intent, "deadline", deadline);
        putString(intent, "remainText", remainText);
        putString(intent, "requirement", requirement);
        putString(intent, "videoDuration", videoDuration);
        intent.putExtra("hasVideo", hasVideo);
        intent.putExtra("imageCount", imageCount);
        intent.putExtra("submitted", submitted);
        intent.putExtra("expired", expired);
        putString(intent, "submittedAt", submittedAt);
        putString(intent, "submissionText", submissionText);
        intent.putExtra("submissionHasVideo", submissionHasVideo);
        intent.putExtra("submissionImageCount", submissionImageCount);
    }

    /**
     * A value that is null or empty is left out of the intent rather than stored as an empty
     * extra.
     */
    private static void putString(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }

    private static String stringArg(Map<?, ?> args, String key) {
        Object value = args == null ? null : args.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean boolArg(Map<?, ?> args, String key) {
        // Only an actual Boolean true counts; strings such as "true" give false.
        return args != null && args.get(key) instanceof Boolean && (Boolean) args.get(key);
    }

    /**
     * Only Number values are read, and they are truncated (2.7 gives 2); a numeric string such as
     * "3" gives 0, unlike BaseChannel.intValue, which parses it.
     */
    private static int intArg(Map<?, ?> args, String key) {
        return args != null && args.get(key) instanceof Number ? ((Number) args.get(key)).intValue() : 0;
    }
}
