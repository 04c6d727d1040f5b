/*
 * Holds the student's classes as rows of id, name and a selected flag. Rows can be re-marked
 * locally through setIs_select.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 学生所在班级列表，is_select == 1 为当前班级。
 */
public class AppGetClassList {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private int class_id;
        private String class_name;
        private int is_select;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public int getIs_select() {
            return is_select;
        }

        /**
         * The only mutator. Setting one row does not clear is_select on the others, so keeping a
         * single selected row is up to the caller.
         */
        public void setIs_select(int is_select) {
            this.is_select = is_select;
        }
    }
}
