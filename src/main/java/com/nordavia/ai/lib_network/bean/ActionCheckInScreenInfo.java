/*
 * Holds the result of an in-screen check: a boolean flag plus a list of string-to-string tip maps,
 * with a JSON-style toString.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ActionCheckInScreenInfo implements Serializable {
    private boolean is_in_screen;
    private List<HashMap<String, String>> tips;

    public boolean isIs_in_screen() {
        return is_in_screen;
    }

    public void setIs_in_screen(boolean is_in_screen) {
        this.is_in_screen = is_in_screen;
    }

    public List<HashMap<String, String>> getTips() {
        return tips;
    }

    public void setTips(List<HashMap<String, String>> tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        // The tips part goes through List and HashMap toString, so it prints as [{key=value}]
        // rather than JSON; a null list prints as null.
        return "{" +
                "\"is_in_screen\":" + is_in_screen +
                ",\"tips\":" + tips +
                '}';
    }
}
