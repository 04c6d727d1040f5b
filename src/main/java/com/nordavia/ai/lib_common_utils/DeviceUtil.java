/*
 * Forwards to DesityUtil.dip2px, so the result is rounded the same way.
 */
package com.nordavia.ai.lib_common_utils;

import android.content.Context;

/**
 * 设备相关工具。
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    public static int dp2px(Context context, int dp) {
        return DesityUtil.dip2px(context, dp);
    }
}
