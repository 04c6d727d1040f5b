/*
 * Callback StateManager invokes with every state passed to setState.
 */
package com.nordavia.ai.lib_ai.statemgr;

public interface StateObserver {
    void onStateChanged(ViewState state);
}
