/*
 * Holds the membership products. Each ListBean carries display strings, a price kept as text and a
 * promotion flag with its title. getPriceDouble is the one place that turns the price text into a
 * number.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 会员商品列表。
 */
public class AppGetVipGoodsList {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String title;
        /**
         * Kept as text so it is displayed exactly as sent; use getPriceDouble for arithmetic.
         */
        private String price;
        private String small_title;
        private String crossout_title;
        private String title_type_name;
        /**
         * A raw int flag that sits next to promotion_title; nothing here links the two.
         */
        private int is_promotion_show;
        private String promotion_title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getSmall_title() {
            return small_title;
        }

        public String getCrossout_title() {
            return crossout_title;
        }

        public String getTitle_type_name() {
            return title_type_name;
        }

        public int getIs_promotion_show() {
            return is_promotion_show;
        }

        public String getPromotion_title() {
            return promotion_title;
        }

        /**
         * 价格的数值，无法解析时为 0。
         */
        public double getPriceDouble() {
            // Null is mapped to 0 instead of letting parseDouble throw a NullPointerException.
            if (price == null) {
                return 0;
            }
            try {
                // Leading and trailing whitespace is trimmed, so " 19.9 " gives 19.9, while "¥19"
                // or an empty string throw and fall through to 0. A result of 0 therefore cannot
                // tell a free item from unparseable text.
                return Double.parseDouble(price);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
