/*
 * Holds a candy record page, with two totals at the top level and a list of entries. Each entry
 * gives a name, a creation time, a count and a free flag with its label, all read-only.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 棒棒糖获得 / 使用记录（/api/wj.my/getCandyListGet、getCandyListUse）。
 */
public class AppGetCandyBean {
    /**
     * Both totals come straight from the JSON; neither is summed from list here.
     */
    private int candy_count;
    private int candy_count_use;
    private List<ListBean> list;

    public int getCandy_count() {
        return candy_count;
    }

    public int getCandy_count_use() {
        return candy_count_use;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        /**
         * A String that is shown as sent and never parsed as a date.
         */
        private String create_time;
        private int candy_count;
        /**
         * is_free is the raw flag and is_free_name its ready-made label; nothing here derives one
         * from the other.
         */
        private int is_free;
        private String is_free_name;

        public String getName() {
            return name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getCandy_count() {
            return candy_count;
        }

        public int getIs_free() {
            return is_free;
        }

        public String getIs_free_name() {
            return is_free_name;
        }
    }
}
