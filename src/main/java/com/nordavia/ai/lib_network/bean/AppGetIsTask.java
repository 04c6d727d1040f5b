/*
 * Wraps one int flag, isTask, and isBinded reports whether it equals BINDED_CLASS, which is 1.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppGetIsTask implements Serializable {
    @Override
    public String toString() {
        return "{" +
                "\"isTask\":" + isTask +
                '}';
    }

    public static final int BINDED_CLASS=1;
    private int isTask;

    public int getIsTask() {
        return isTask;
    }

    public void setIsTask(int isTask) {
        this.isTask = isTask;
    }

    /**
     * An unset isTask is 0, so this returns false.
     */
    public boolean isBinded(){
        return isTask==BINDED_CLASS;
    }
}
