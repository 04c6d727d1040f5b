// Stand-in for GSYVideoPlayer, which the registry does not serve: only the members this app calls.
package com.shuyu.gsyvideoplayer.utils;

/** Sensor angle settings for OrientationUtils; there is no sensor here, so it holds none. */
public class OrientationOption {
}
