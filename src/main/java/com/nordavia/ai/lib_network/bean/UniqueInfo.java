/*
 * Wraps a single int unique_id, which stays 0 until set.
 */
package com.nordavia.ai.lib_network.bean;

public class UniqueInfo {

    private int unique_id;

    public int getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(int unique_id) {
        this.unique_id = unique_id;
    }
}
