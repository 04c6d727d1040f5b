/*
 * Holds the result of saving a student, as two read-only ints that are 0 when missing.
 */
package com.nordavia.ai.lib_network.bean;

/**
 * 保存学生资料的结果。
 */
public class AppSaveStudent {
    private int user_id;
    private int dance_age_type;

    public int getUser_id() {
        return user_id;
    }

    public int getDance_age_type() {
        return dance_age_type;
    }
}
