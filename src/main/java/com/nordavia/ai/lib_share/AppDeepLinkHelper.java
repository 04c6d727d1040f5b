package com.nordavia.ai.lib_share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nordavia.ai.lib_common_utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.function.Consumer;

/**
 * 统一的应用跳转入口辅助类，负责 wujieaix:// 自定义 scheme 的识别、解析与拼装。
 */
public class AppDeepLinkHelper {

    public static final String TAG = "AppDeepLinkHelper";

    /**
     * Set by copyWebPageRoute and removed by handleEntryIntent; the boolean marks web mode and the
     * string carries the URL.
     */
    public static final String EXTRA_OPEN_WEB_PAGE = "extra_open_web_page";
    public static final String EXTRA_WEB_PAGE_URL = "extra_web_page_url";

    private static final String SCHEME_WUJIE_AIX = "wujieaix";
    private static final String HOST_APP = "app";
    private static final String QUERY_TYPE = "type";
    private static final String QUERY_URL = "url";
    private static final String TYPE_WEB = "web";
    private static final String APP_WEB_SCHEME_PREFIX =
            SCHEME_WUJIE_AIX + "://" + HOST_APP + "?" + QUERY_TYPE + "=" + TYPE_WEB + "&" + QUERY_URL + "=";
    private static final String UTF_8 = "UTF-8";

    private AppDeepLinkHelper() {
        // utility class
    }

    /**
     * 是否为 wujieaix://app?type=web 形式的 web 页面入口。
     */
    public static boolean isWebPageEntry(Intent intent) {
        // Scheme, host and type are compared case-insensitively; a URI with the right scheme and
        // host but no type parameter gives false, because equalsIgnoreCase(null) is false.
        Uri uri = getDataUri(intent);
        return uri != null
                && SCHEME_WUJIE_AIX.equalsIgnoreCase(uri.getScheme())
                && HOST_APP.equalsIgnoreCase(uri.getHost())
                && TYPE_WEB.equalsIgnoreCase(uri.getQueryParameter(QUERY_TYPE));
    }

    /**
     * 把入口 intent 中的 web 信息复制到即将转发的目标 intent 上。
     */
    public static void copyWebPageRoute(Intent intent, Intent targetIntent) {
        // Nothing is copied unless the entry carries the web deep link. The flag is set even when
        // the url parameter is absent, and handleEntryIntent later reports that empty link.
        if (targetIntent == null || !isWebPageEntry(intent)) {
            return;
        }

        targetIntent.putExtra(EXTRA_OPEN_WEB_PAGE, true);
        String webUrl = getWebPageUrl(intent);
        // getWebPageUrl returns an empty string rather than null, so only a non-empty URL is
        // copied.
        if (!webUrl.isEmpty()) {
            targetIntent.putExtra(EXTRA_WEB_PAGE_URL, webUrl);
        }
    }

    /**
     * 是否需要在目标页面直接打开 web 链接。
     */
    public static boolean shouldWebPage(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPEN_WEB_PAGE, false);
    }

    /**
     * 从 intent 中提取 web 链接。优先读取显式传递的 URL，兜底解析 data。
     */
    public static String getWebPageUrl(Intent intent) {
        if (intent == null) {
            return "";
        }
        // An explicit extra wins over the data URI, which is how an intent forwarded by
        // copyWebPageRoute resolves its URL.
        String extraUrl = intent.getStringExtra(EXTRA_WEB_PAGE_URL);
        if (extraUrl != null && !extraUrl.isEmpty()) {
            return extraUrl;
        }

        Uri uri = getDataUri(intent);
        if (uri == null) {
            return "";
        }
        String queryUrl = uri.getQueryParameter(QUERY_URL);
        return queryUrl == null ? "" : queryUrl;
    }

    /**
     * 从链接中解析出真正需要打开的目标页面地址。
     */
    public static String getTargetWebUrl(String longUrl) {
        // Plain http(s) links come back unchanged, and a web deep link yields its url parameter.
        // Anything else gives an empty string, including other wujieaix hosts or types.
        if (TextUtils.isEmpty(longUrl)) {
            return "";
        }

        Uri uri = Uri.parse(longUrl);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return longUrl;
        }

        if (SCHEME_WUJIE_AIX.equalsIgnoreCase(scheme)
                && HOST_APP.equalsIgnoreCase(uri.getHost())
                && TYPE_WEB.equalsIgnoreCase(uri.getQueryParameter(QUERY_TYPE))) {
            String queryUrl = uri.getQueryParameter(QUERY_URL);
            return queryUrl == null ? "" : queryUrl;
        }

        return "";
    }

    /**
     * 在目标页面命中 web 模式时，消费并清理它的 web 路由参数。
     */
    public static void handleEntryIntent(
            Context context,
            Intent intent,
            Consumer<String> openWebPageOnForeground) {
        // Runs only when the web flag extra is set. Both extras are removed right after the URL is
        // read, so the route is consumed once and a second call on the same intent does nothing.
        if (context == null || !shouldWebPage(intent)) {
            return;
        }

        final String webPageUrl = getWebPageUrl(intent);
        intent.removeExtra(EXTRA_OPEN_WEB_PAGE);
        intent.removeExtra(EXTRA_WEB_PAGE_URL);
        // An empty URL still clears the extras, then shows a toast instead of calling the
        // consumer.
        if (TextUtils.isEmpty(webPageUrl)) {
            ToastUtils.showLongText("链接为空");
            return;
        }

        if (openWebPageOnForeground != null) {
            openWebPageOnForeground.accept(webPageUrl);
        }
    }

    /**
     * 以 VIEW Intent 打开自定义 scheme。
     *
     * @param context 用于 startActivity 的上下文
     * @param value   http(s) URL 会被改写成 {@code wujieaix://app?type=web&url=...}，
     *                其它带 scheme 的链接直接使用；为空时不做任何处理
     */
    public static void openCustomScheme(Context context, String value) {
        // A null context or an empty value is ignored without logging.
        if (context == null || TextUtils.isEmpty(value)) {
            return;
        }

        String targetUrl = value;
        Uri uri = Uri.parse(targetUrl);
        String scheme = uri.getScheme();
        // A value without a scheme, such as a bare path, cannot be resolved and is dropped
        // silently.
        if (TextUtils.isEmpty(scheme)) {
            return;
        }

        // http/https 链接改写为 wujieaix:// 协议，由 web 入口识别
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String encodeUrl;
            try {
                encodeUrl = URLEncoder.encode(targetUrl, UTF_8);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "urlEncode failed, value=" + targetUrl, e);
                return;
            }
            targetUrl = APP_WEB_SCHEME_PREFIX + encodeUrl;
            uri = Uri.parse(targetUrl);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-Activity context start the Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 没有可处理的 Activity 时仅打印告警
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Log.w(TAG, "openCustomScheme: no activity matched for url=" + targetUrl);
                return;
            }
            // Any exception from resolving or launching is logged and swallowed, so callers get no
            // signal of failure.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openCustomScheme failed, url=" + targetUrl, e);
        }
    }

    /**
     * Returns null for a null intent, so callers can test the data URI with a single null check.
     */
    private static Uri getDataUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getData();
    }
}
