/*
 * Holds a page of subscription records. total is a separate count from the JSON and is not derived
 * from list. Each ListBean holds display strings for one subscription.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 会员订阅记录。
 */
public class AppGetMyOrderList {
    private int total;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String store_title;
        private String type_month_name;
        /**
         * The start and end times are Strings and are never parsed, so any date comparison needs
         * parsing elsewhere.
         */
        private String str_time;
        private String end_time;
        /**
         * Both are display labels supplied by the server, not codes to branch on.
         */
        private String pay_type_name;
        private String open_type_name;

        public String getStore_title() {
            return store_title;
        }

        public String getType_month_name() {
            return type_month_name;
        }

        public String getStr_time() {
            return str_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getOpen_type_name() {
            return open_type_name;
        }
    }
}
