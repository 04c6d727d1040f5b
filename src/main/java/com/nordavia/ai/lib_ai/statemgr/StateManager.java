/*
 * Lazily created singleton that stores the current ViewState and pushes each new state to
 * registered observers. Observers are held through weak references, so a caller must keep its own
 * strong reference or it silently stops receiving states once collected.
 */
package com.nordavia.ai.lib_ai.statemgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StateManager {
    private static StateManager instance;
    private ViewState currentState;
    private List<WeakReference<StateObserver>> observers = new ArrayList<>();

    private StateManager() {
    }

    public ViewState getCurrentState() {
        return currentState;
    }

    /**
     * Created on first call; until setState runs, getCurrentState returns null.
     */
    public static StateManager getInstance() {

        if (instance == null) {
            instance = new StateManager();
        }

        return instance;
    }

    public void addObserver(StateObserver observer) {
        observers.add(new WeakReference<>(observer));
    }

    public void removeObserver(StateObserver observer) {
        for (WeakReference<StateObserver> ref : observers) {
            // Removes only the first matching entry, so an observer added twice needs two
            // removals. The break stops iteration immediately after list removal, avoiding a
            // ConcurrentModificationException.
            if (ref.get() != null && ref.get() == observer) {
                observers.remove(ref);
                break;
            }
        }
    }

    public void setState(ViewState state) {
        // State is stored before notifying, so observers calling getCurrentState see the new
        // value.
        this.currentState = state;
        notifyObservers(state);
    }

    private void notifyObservers(ViewState state) {
        for (WeakReference<StateObserver> ref : observers) {
            StateObserver observer = ref.get();
            // Collected observers leave cleared references in the list; they are skipped here, not
            // removed.
            if (observer != null) {
                observer.onStateChanged(state);
            }
        }
    }
}
