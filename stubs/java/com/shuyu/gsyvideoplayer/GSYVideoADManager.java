// Stand-in for GSYVideoPlayer, which the registry does not serve: only the members this app calls.
package com.shuyu.gsyvideoplayer;

/** The ad player's manager; the app uses only its log tag. */
public class GSYVideoADManager {

    public static final String TAG = "GSYVideoADManager";
}
