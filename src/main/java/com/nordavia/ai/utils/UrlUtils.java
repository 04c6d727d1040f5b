/*
 * Builds the app's fixed web page addresses, each ending in a "?time=" query that holds the
 * current millisecond clock. It also opens a URL either in an in-app web view activity or in an
 * external browser. The goToWebView overloads all lead into the five-argument one, which picks the
 * plain or the transparent activity. goToBrowser falls back to that path when no browsable app can
 * handle the link. A null or empty URL launches nothing and shows a long toast instead.
 */
package com.nordavia.ai.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_webview.activity.TransparencyWebViewActivity;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;

/**
 * Url帮助类
 */

public class UrlUtils {

    private static final String TIME = "?time=";

    private UrlUtils() {
    }


    public static String getUserAgreementUrl() {
        final String  PRIVACY_POLICY = "https://www.app-site.example/terms.html";  //用户协议
        // Appending System.currentTimeMillis() makes each returned address differ from the
        // previous call, e.g. ".../terms.html?time=" followed by the millisecond count. The base
        // has no query of its own, so "?" starts one.
        String time = "?time=" + System.currentTimeMillis();
        return PRIVACY_POLICY + time ;
    }


    public static String getPrivacyPolicyUrl() {
        final String USER_AGREEMENT_URL = "https://www.app-site.example/privacy.html";  //隐私政策
        String time = "?time=" + System.currentTimeMillis();
        return USER_AGREEMENT_URL + time ;
    }

    public static String getPhoneListUrl() {
        final String IC_PERSONAL_INFO = "https://www.app-site.example/phonelist.html";
        String time = TIME + System.currentTimeMillis();
        return IC_PERSONAL_INFO + time ;
    }

    public static String getLollipopUrl() {
        final String  LOLLIPOP_REFER = "https://www.app-site.example/lollipop.html";
        String time = TIME + System.currentTimeMillis();
        return LOLLIPOP_REFER + time ;
    }

    //用户反馈页
    public static String getFeedBackUrl() {
        final String  HELP_FEEDBACK = "https://www.app-site.example/feedback.html";  //用户反馈
        String time = TIME + System.currentTimeMillis();
        return HELP_FEEDBACK + time ;
    }

    //VIP会员
    public static String getVipMemberUrl() {
        final String response_url = "https://www.app-site.example/member.html";
        String time = TIME + System.currentTimeMillis();
        return response_url + time ;
    }

    //VIP续费
    public static String getVipRenewUrl() {
        final String response_url = "https://www.app-site.example/renew.html";
        String time = TIME + System.currentTimeMillis();
        return response_url + time ;
    }

    //兑换中心
    public static String getExchangeCenterUrl() {
        final String response_url = "https://api.app-site.example/redeem_codes/dist";  //兑换中心
        String time = TIME + System.currentTimeMillis();
        return response_url + time ;
    }

    //活动
    public static String getRecommendFriendUrl() {
        final String response_url = "https://api.app-site.example/activity/dist";  // 活动
        String time = TIME + System.currentTimeMillis();
        return response_url + time ;
    }

    /**
     * 跳入web页
     *
     * @param context
     * @param url
     */
    public static void goToWebView(Context context, String url) {
        // Passes an empty title; the three-argument overload then supplies the remaining defaults.
        goToWebView(context, url, "");
    }

    public static void goToWebView(Context context, String url, String title) {
        // Defaults to the opaque WebViewActivity with its title bar shown.
        goToWebView(context, url, title, false, true);
    }

    /**
     * 跳入web页
     *
     * @param context
     * @param url
     * @param title
     * @param isTransparency 是否使用透明的web页
     * @param isShowTitle 是否显示标题
     */
    public static void goToWebView(Context context
            , String url
            , String title
            , boolean isTransparency
            , boolean isShowTitle) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the Intent. The toast text
        // is read through the application-wide context, not the caller's.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showLongText(
                    ContextHolder.getContext().getString(R.string.txt_url_empty));
            return;
        }
        // No FLAG_ACTIVITY_NEW_TASK is set here, so context should be an Activity; starting an
        // activity from a non-activity context throws on Android.
        Intent intent = new Intent(context,
                isTransparency ? TransparencyWebViewActivity.class : WebViewActivity.class);
        // These extra names are the keys under which the started activity receives the address,
        // the title text and the title-bar switch.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isShowTitle", isShowTitle);
        context.startActivity(intent);
    }

    /**
     * 利用浏览器打开网页
     *
     * @param context
     * @param url
     */
    public static void goToBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showLongText(
                    ContextHolder.getContext().getString(R.string.txt_url_empty));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // CATEGORY_BROWSABLE limits matching to activities that accept links, and NEW_TASK lets a
        // non-activity context start one.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app matches. In that case the page opens
        // in the in-app WebViewActivity with an empty title instead of failing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            goToWebView(context,url);
        }

    }
}
