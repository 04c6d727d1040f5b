/*
 * A serializable menu entry that pairs an int menu type, a display name and an image resource ID.
 * It is built through one constructor, can be changed through setters, and toString renders it as
 * a JSON-like string.
 */
package com.nordavia.ai.model.main;

import com.nordavia.ai.model.BaseModel;

public class MainMenuInfoEntity extends BaseModel{
    private int  menuType;
    private String name;
    private int appImgResId;

    public MainMenuInfoEntity(int menuType, String name, int appImgResId) {
        this.menuType = menuType;
        this.name = name;
        this.appImgResId = appImgResId;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAppImgResId() {
        return appImgResId;
    }

    public void setAppImgResId(int appImgResId) {
        this.appImgResId = appImgResId;
    }
    @Override
    public String toString() {
        // The two ints print bare, while name is quoted without escaping, so a null name comes out
        // as "null" in quotes.
        return "{" +
                "\"menuType\":" + menuType +
                ",\"name\":\"" + name + '\"' +
                ",\"appImgResId\":" + appImgResId +
                '}';
    }
}
