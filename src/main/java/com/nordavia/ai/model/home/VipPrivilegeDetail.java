/*
 * Holds the text and image resource IDs for one privilege entry: an icon, a short top title, two
 * titles, a two-part description and a banner image. All seven values are set by the constructor
 * and can be changed later through setters. toString renders them as a JSON-like string.
 */
package com.nordavia.ai.model.home;

public class VipPrivilegeDetail {
    private int iconRes;         // 图标资源ID
    private String topTitle;     // 顶部短标题
    private String title;      // 主标题
    private String title2;      // 第二标题
    private String desc1;        // 描述第一部分
    private String desc2;        // 描述第二部分
    private int bannerImageRes;  // 广告图资源ID
    /**
     * There is no no-argument constructor, so every instance starts with all seven values supplied
     * by the caller.
     */
    public VipPrivilegeDetail(int iconRes, String topTitle,
                              String title, String title2,
                              String desc1, String desc2,
                              int bannerImageRes) {
        this.iconRes = iconRes;
        this.topTitle = topTitle;
        this.title = title;
        this.title2 = title2;
        this.desc1 = desc1;
        this.desc2 = desc2;
        this.bannerImageRes = bannerImageRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public String getTitle2() {
        return title2;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public int getBannerImageRes() {
        return bannerImageRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public void setBannerImageRes(int bannerImageRes) {
        this.bannerImageRes = bannerImageRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation: ints print bare and strings are wrapped in
        // quotes as they are, without escaping, so a null string shows as "null" inside quotes.
        return "{" +
                "\"iconRes\":" + iconRes +
                ",\"topTitle\":\"" + topTitle + '\"' +
                ",\"title\":\"" + title + '\"' +
                ",\"title2\":\"" + title2 + '\"' +
                ",\"desc1\":\"" + desc1 + '\"' +
                ",\"desc2\":\"" + desc2 + '\"' +
                ",\"bannerImageRes\":" + bannerImageRes +
                '}';
    }
}
