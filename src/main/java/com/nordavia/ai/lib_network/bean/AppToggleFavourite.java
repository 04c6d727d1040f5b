/*
 * Carries the reply to a favourite toggle, an action string and the resulting is_favourite flag,
 * with toString printing both as JSON-like text with the action quoted.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppToggleFavourite implements Serializable {

    private String action;
    private boolean is_favourite;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Boolean getter built from the is-prefix plus the field name is_favourite, hence the doubled
     * "is".
     */
    public boolean isIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    @Override
    public String toString() {
        return "{" +
                "\"action\":\"" + action + '\"' +
                ",\"is_favourite\":" + is_favourite +
                '}';
    }
}
