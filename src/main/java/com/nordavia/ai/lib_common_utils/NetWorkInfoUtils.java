/*
 * Reads the active network from ConnectivityManager and maps it to its type constant, using -1
 * when there is none or it is not connected.
 */
package com.nordavia.ai.lib_common_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态检查。
 */
public class NetWorkInfoUtils {

    private NetWorkInfoUtils() {
    }

    /**
     * 当前没有可用网络时返回 true。
     */
    public static boolean isNetWorkError(Context context) {
        return verify(context) == -1;
    }

    /**
     * 当前已连接网络的类型（ConnectivityManager.TYPE_WIFI / TYPE_MOBILE ...），无网络时返回 -1。
     */
    public static int verify(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also yields -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
