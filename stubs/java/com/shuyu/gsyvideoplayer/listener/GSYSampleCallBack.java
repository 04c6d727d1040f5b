// Stand-in for GSYVideoPlayer, which the registry does not serve: only the members this app calls.
package com.shuyu.gsyvideoplayer.listener;

/** A player's events, each doing nothing until overridden; objects is empty. */
public class GSYSampleCallBack {

    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
