/*
 * Immutable event holding only the sender's page name, set once in the constructor.
 */
package com.nordavia.ai.lib_base.model;

/**
 * 通用事件，from 为发出事件的页面名（如升级页 "UpdataAppActivity"）。
 */
public class EventObject {

    private final String from;

    public EventObject(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
