/*
 * Immutable, public-field carrier of an action id, a task id, a task id string, comma-joined
 * previous scores and an auto-start flag. The constructor turns null strings into empty strings.
 */
package com.nordavia.ai.lib_base.model;

/**
 * 切换互动动作详情时发出的事件。
 */
public class SwitchActionDetailEvent {
    public final int actionId;
    public final int taskId;
    public final String apixTaskId;
    /** 逗号拼接的分数；缺省空串。 */
    public final String previousScores;
    /** 是否自动开始练习。 */
    public final boolean autoStartPractice;

    /**
     * All fields are final and set once here, so a receiver sees fixed values.
     */
    public SwitchActionDetailEvent(
            int actionId,
            int taskId,
            String apixTaskId,
            String previousScores,
            boolean autoStartPractice) {
        this.actionId = actionId;
        this.taskId = taskId;
        // Null becomes "", so readers can call string methods on apixTaskId without a null check.
        this.apixTaskId = apixTaskId == null ? "" : apixTaskId;
        // Same null-to-empty rule: passing null gives "", and "" stays "".
        this.previousScores = previousScores == null ? "" : previousScores;
        this.autoStartPractice = autoStartPractice;
    }
}
