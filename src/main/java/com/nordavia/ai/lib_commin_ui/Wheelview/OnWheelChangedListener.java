package com.nordavia.ai.lib_commin_ui.Wheelview;

/**
 * Interface for Wheel changed listener callback
 */
public interface OnWheelChangedListener {

    /**
     * Callback method invoked when current item changes
     *
     * @param wheel    the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
