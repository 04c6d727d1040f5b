/*
 * Static helpers for WebView; the only one reads the version name of the WebView implementation on
 * the device.
 */
package com.nordavia.ai.lib_network.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

/**
 * WebView 相关工具。
 */
public class WebViewUtil {

    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";

    private WebViewUtil() {
    }

    /**
     * 系统 WebView（Chromium）的版本名，取不到时返回空串。
     */
    public static String getWebViewVersion(Context context) {
        PackageInfo info = null;
        // From Android O the platform reports the active WebView provider directly; older versions
        // look up one fixed package name, so a device using a different provider gets an empty
        // string there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            info = WebView.getCurrentWebViewPackage();
        } else {
            try {
                info = context.getPackageManager().getPackageInfo(WEBVIEW_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
                // 没有安装 Chromium WebView
            }
        }
        // An empty string instead of null when no package or version name is found, so callers can
        // use the result without a null check.
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
