/*
 * Builds the common header map that Http's interceptor adds to each request. getCommonHeaders
 * gathers live values: app and WebView versions, device id, model, OS build strings and the stored
 * device token. It passes them to buildCommonHeaders, which turns nulls into empty strings and
 * returns the headers in a fixed order.
 */
package com.nordavia.ai.lib_network;

import android.os.Build;

import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_network.utils.HeaderUtils;
import com.nordavia.ai.lib_network.utils.WebViewUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 公共请求头构造器。
 * <p>
 * 这里集中处理设备型号、系统版本、设备 Token 等公共头字段，避免散落到多个调用点。
 */
public final class NetworkHeaderProvider {

    /**
     * 公共请求头字段名。
     */
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_DEVICE_TYPE = "device-type";
    private static final String HEADER_APP_VERSION = "app-version";
    private static final String HEADER_OS_VERSION = "os-version";
    private static final String HEADER_DEVICE_FROM = "device-from";
    private static final String HEADER_OS_TYPE = "os-type";
    private static final String HEADER_DEVICE_NAME = "device-name";
    private static final String HEADER_DEVICE_MODE = "device-mode";
    private static final String HEADER_DEVICE_TOKEN = "device-token";

    private NetworkHeaderProvider() {
        // Throwing here blocks instantiation even when the constructor is reached through
        // reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 从当前系统环境读取设备公共头字段。
     *
     * @return 公共请求头字典
     */
    public static Map<String, String> getCommonHeaders() {
        // Values come from two different context sources: NetWorkHelper's context for the WebView
        // version and ContextHolder's for the device id. The device token defaults to an empty
        // string when none is stored.
        String appVersion = HeaderUtils.getAppVersion();
        String webViewVersion = WebViewUtil.getWebViewVersion(NetWorkHelper.getContext());
        String androidDeviceId = HeaderUtils.getAndroidDeviceId(ContextHolder.getContext());
        String deviceToken = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_DEVICE_TOKEN, "");
        return buildCommonHeaders(appVersion, webViewVersion, Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL, androidDeviceId,HeaderUtils.getModel(), deviceToken);
    }

    /**
     * Package-private and free of Android calls, so it can be exercised with plain strings. The
     * LinkedHashMap keeps insertion order, which is the order in which the interceptor adds the
     * headers.
     */
    static Map<String, String> buildCommonHeaders(String appVersion,
                                                  String webViewVersion,
                                                  String osVersion,
                                                  String osIncremental,
                                                  String deviceId,
                                                  String deviceModel,
                                                  String deviceToken) {
        String normalizedAppVersion = safeValue(appVersion);
        String normalizedOsVersion = safeValue(osVersion);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put(HEADER_CONTENT_TYPE, "application/json");
        // For example, osVersion "13", appVersion "2.1.0" and webViewVersion "120.0" produce
        // "Mozilla/ 5.0  (Linux; Android  13)_2.1.0120.0"; the app version and the WebView version
        // are joined with no separator.
        headers.put(HEADER_USER_AGENT, "Mozilla/ 5.0  (Linux; Android  " + normalizedOsVersion + ")_" + normalizedAppVersion + safeValue(webViewVersion));
        headers.put(HEADER_DEVICE_TYPE, "0");
        headers.put(HEADER_APP_VERSION, normalizedAppVersion);
        headers.put(HEADER_OS_VERSION, normalizedOsVersion);
        headers.put(HEADER_DEVICE_FROM, safeValue(osIncremental));
        headers.put(HEADER_OS_TYPE, "android");
        // device-name carries the device id, not the model; the model goes into device-mode.
        headers.put(HEADER_DEVICE_NAME, safeValue(deviceId));
        headers.put(HEADER_DEVICE_MODE, safeValue(deviceModel));
        headers.put(HEADER_DEVICE_TOKEN, safeValue(deviceToken));
        return headers;
    }

    /**
     * Maps null to "" so that no header value is null, which OkHttp's addHeader would reject.
     */
    private static String safeValue(String value) {
        return null == value ? "" : value;
    }
}
