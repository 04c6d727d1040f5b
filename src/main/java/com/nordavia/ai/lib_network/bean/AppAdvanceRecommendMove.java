/*
 * Holds the advance recommendations parsed from JSON, with one read-only RowsBean per move giving
 * its id, name, cover and a seconds count.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 首页进阶推荐动作（/api/wj.home_page/getNextStep）。
 */
public class AppAdvanceRecommendMove {
    /**
     * Null when the response has no rows key, so it must be checked before iterating.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private int move_id;
        private String move_name;
        private String cover;
        private int seconds_int;

        public int getMove_id() {
            return move_id;
        }

        public String getMove_name() {
            return move_name;
        }

        public String getCover() {
            return cover;
        }

        public int getSeconds_int() {
            return seconds_int;
        }
    }
}
