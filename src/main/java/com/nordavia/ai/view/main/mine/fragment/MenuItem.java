/*
 * Immutable pair of a drawable resource id and a title, both final and fixed in the constructor,
 * with read-only getters.
 */
package com.nordavia.ai.view.main.mine.fragment;

/**
 * 我的页面底部菜单项：图标和标题（标题同时是点击时的判断依据）
 */
public class MenuItem {
    private final int iconResId;
    private final String title;

    public MenuItem(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
}
