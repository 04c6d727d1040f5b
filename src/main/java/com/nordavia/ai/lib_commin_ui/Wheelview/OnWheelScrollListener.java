package com.nordavia.ai.lib_commin_ui.Wheelview;

/**
 * Interface for Wheel scrolled listener callback
 *
 */
public interface OnWheelScrollListener {
  
    /**
     * Callback method invoked when Wheel view starts scrolling
     *
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);
  
    /**
     * Callback method invoked when Wheel view has stopped scrolling
     *
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
  
}
