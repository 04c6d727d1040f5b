/*
 * Static helpers that read app and device details for request headers and start-up configuration,
 * mostly through a Context passed by the caller.
 */
package com.nordavia.ai.lib_network.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.nordavia.ai.BuildConfig;

/**
 * 请求头与初始化配置用到的 App / 设备信息。
 */
public class HeaderUtils {

    private HeaderUtils() {
    }

    /**
     * App 版本名。
     */
    public static String getAppVersion() {
        // Comes from BuildConfig at compile time, so it needs no Context, unlike the version code
        // read from the installed package.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 已安装 App 的版本号，读取失败返回 0。
     */
    public static int getAppVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package data; versionCode is the int field, which newer API
            // levels mark as deprecated.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 设备 ANDROID_ID。
     */
    public static String getAndroidDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备型号。
     */
    public static String getModel() {
        return Build.MODEL;
    }
}
