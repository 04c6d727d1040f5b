/*
 * Holds three banner lists for different page positions. Each list is null when its key is absent,
 * and every item is read-only.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 首页 / 我的页轮播图。type：1 会员页，2 打开 url 网页，3 邀请好友，4 切到 AI 比赛 Tab。
 */
public class AppHomeBanner {
    private List<BannerBean> banner;
    private List<BannerBean> middle_banner;
    /**
     * The key is camelCase, unlike the other two lists, and its items have the same fields as
     * BannerBean through inheritance.
     */
    private List<TopBannerBean> topBanner;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<BannerBean> getMiddle_banner() {
        return middle_banner;
    }

    public List<TopBannerBean> getTopBanner() {
        return topBanner;
    }

    public static class BannerBean {
        private String image;
        private String url;
        /**
         * A missing key parses as 0, which matches none of the listed types.
         */
        private int type;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 顶部轮播图，字段同 BannerBean
     */
    public static class TopBannerBean extends BannerBean {
    }
}
