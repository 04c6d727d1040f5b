// Stand-in for GSYVideoPlayer, which the registry does not serve: only the members this app calls.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Turns the activity between portrait and landscape for a player's fullscreen. There is no
 * orientation sensor here, so setEnable, setIsPause and releaseListener have nothing to switch.
 */
public class OrientationUtils {

    private final Activity activity;
    private int isLand;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer videoPlayer, OrientationOption option) {
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
    }

    public void setIsPause(boolean isPause) {
    }

    public void releaseListener() {
    }

    /** 1 after resolveByClick turned the activity to landscape, 0 in portrait. */
    public int getIsLand() {
        return isLand;
    }

    /** Turns the activity to landscape, or back to portrait when it is landscape. */
    public void resolveByClick() {
        if (isLand == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLand = 1;
        } else {
            backToProtVideo();
        }
    }

    public void backToProtVideo() {
        if (isLand > 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLand = 0;
        }
    }
}
