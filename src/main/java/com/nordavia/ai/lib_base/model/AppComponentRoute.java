/*
 * Constants-only holder for the route name strings used with the host AppComponent. It holds the
 * component name, two action names, the string keys for Intent extras and one ready-made Intent
 * flag mask. The string values are what sender and receiver match on, so a constant can be renamed
 * freely but changing its text splits the two sides.
 */
package com.nordavia.ai.lib_base.model;

import android.content.Intent;

/**
 * 宿主 AppComponent 路由所用的 Action 名及 Intent Extra 键。
 */
public final class AppComponentRoute {

    /**
     * Private constructor so the class cannot be instantiated and is used only through its static
     * constants.
     */
    private AppComponentRoute() {
    }

    /**
     * 宿主组件名。
     */
    public static final String COMPONENT_NAME = "AppComponent";

    /**
     * 进入 Flutter 单页。
     */
    public static final String ACTION_SHOW_FLUTTER_FEATURE = "showFlutterFeatureActivity";

    /**
     * 返回 AI 游戏 Activity（清栈）。
     */
    public static final String ACTION_BACK_TO_AI_GAME_ACTIVITY = "backToAiGameActivity";

    /**
     * Intent extras：初始路由字符串。
     */
    public static final String KEY_INITIAL_ROUTE = "initial_route";

    public static final String KEY_FLAGS = "flags";

    /**
     * Under standard Android rules, CLEAR_TOP finishes the activities above an existing instance
     * of the target, and SINGLE_TOP reuses that instance instead of creating another. NEW_TASK
     * lets the start come from a context that is not an Activity. OR-ed together the mask is
     * 0x20000000 | 0x04000000 | 0x10000000 = 0x34000000.
     */
    public static final int FLAGS_BACK_TO_AI_GAME_ACTIVITY =
            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;

    /**
     * 本地录制文件路径。
     */
    public static final String KEY_RECORD_PATH = "savedRecordingLocalPath";

    /**
     * 已完成练习的数量。
     */
    public static final String KEY_COMPLETED_PRACTICE_COUNT = "completedPracticeCount";

    /**
     * 需要完成练习的数量。
     */
    public static final String KEY_REQUIRED_PRACTICE_COUNT = "requiredPracticeCount";

    public static final String KEY_DURATION = "duration";

    /**
     * 互动动作 id（与 practiceId 区分）。
     */
    public static final String KEY_ACTION_ID = "actionId";

    public static final String KEY_ACTION_NAME = "actionName";

    /**
     * 作业侧的 task id。
     */
    public static final String KEY_APIX_TASK_ID = "taskId";

    /**
     * 之前各项评分，半角逗号拼接。
     */
    public static final String KEY_PREVIOUS_SCORES = "previousScores";

    /**
     * 作业中对应课程的 practiceId，勿与 actionId 混淆。
     */
    public static final String KEY_PRACTICE_ID = "practiceId";

    /**
     * 是否继续进阶。
     */
    public static final String KEY_CONTINUE_IMPROVE = "continueImprove";

    /**
     * 作业 id。
     */
    public static final String KEY_HOMEWORK_ID = "homeworkId";

    /**
     * 新增的棒棒糖数量。
     */
    public static final String KEY_LOLLIPOP_COUNT = "lollipopCount";
    /**
     * 分数。
     */
    public static final String KEY_SCORE = "score";
}
