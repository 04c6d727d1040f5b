// Stand-in for GSYVideoPlayer, which the registry does not serve: only the members this app calls.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/** Plays one video at a time: it knows the player holding the media, and releases it on request. */
public class GSYVideoManager {

    private static StandardGSYVideoPlayer listener;

    private GSYVideoManager() {
    }

    /** The player holding the media, or null. */
    public static StandardGSYVideoPlayer listener() {
        return listener;
    }

    public static void setListener(StandardGSYVideoPlayer player) {
        listener = player;
    }

    /** Releases the player holding the media; it goes back to its unstarted state. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = listener;
        listener = null;
        if (player != null) {
            player.release();
        }
    }
}
