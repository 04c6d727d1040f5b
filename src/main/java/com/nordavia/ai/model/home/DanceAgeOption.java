/*
 * Immutable pair set once in the constructor; the getters only read the two final fields, so a
 * shared instance never changes.
 */
package com.nordavia.ai.model.home;

/**
 * 舞龄选项：显示的文字和保存的舞龄类型值
 */
public class DanceAgeOption {
    private final String text;
    private final int value;

    public DanceAgeOption(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
