/*
 * Pairs a move id with a flag telling whether the collect was cancelled. Its toString renders both
 * as JSON-shaped text.
 */
package com.nordavia.ai.lib_base.model;

public class PractiseCollectEvent {

    private boolean isCancelled;
    /** 动作 id*/
    private int moveId;

    public PractiseCollectEvent(boolean isCancelled, int moveId) {
        this.isCancelled = isCancelled;
        this.moveId = moveId;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public int getMoveId() {
        return moveId;
    }

    public void setMoveId(int movieId) {
        this.moveId = movieId;
    }

    @Override
    public String toString() {
        // For example, true and 12 give {"isCancelled":true,"moveId":12}, with no quotes around
        // either value.
        return "{" +
                "\"isCancelled\":" + isCancelled +
                ",\"moveId\":" + moveId +
                '}';
    }
}
