/*
 * Asks the package manager whether the device reports any camera at all, front or back.
 */
package com.nordavia.ai.lib_common_utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用工具。
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 设备是否有可用的摄像头（拍照前检查，权限另行申请）。
     */
    public static boolean isCameraCanUse(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
