/*
 * Holds a page of recommended moves. total sits beside a data list, and that list lives inside the
 * envelope's own data. Each DataBean is read-only display data.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 推荐动作列表（/api/wj.home_page/recommendMoves）。
 */
public class AppRecommendMove {
    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * DataBean has no move id field, so this class alone cannot identify an item by id.
     */
    public static class DataBean {
        private String move_name;
        private String cover;
        /**
         * Text rather than a number, so it is shown as given.
         */
        private String practice_users;
        private int seconds_int;
        private int move_type;
        private List<String> tags;

        public String getMove_name() {
            return move_name;
        }

        public String getCover() {
            return cover;
        }

        public String getPractice_users() {
            return practice_users;
        }

        public int getSeconds_int() {
            return seconds_int;
        }

        public int getMove_type() {
            return move_type;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
