/*
 * Shows a web page in a full-screen WebViewActivity with its own layout and gives the page one
 * JavaScript object, named android, whose single method passes a JSON string to
 * H5VideoUploadPlugin. Activity results and permission results go to the plugin first, and reach
 * the base class only when the plugin returns false. onDestroy releases the plugin before the base
 * teardown.
 */
package com.nordavia.ai.view.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;
import com.nordavia.ai.utils.H5VideoUploadPlugin;

/**
 * AI对战场：全屏承载 AI 游戏 H5 页面（没有标题栏的 WebViewActivity）。
 * 页面通过 window.android.chooseVideoAndUpload(json) 选视频上传，结果由插件回调 window.danceai.<callback>。
 */
public class AiGameActivity extends WebViewActivity {

    private H5VideoUploadPlugin h5VideoUploadPlugin;

    /**
     * A non-Activity context such as the application has no task to join, so Android requires
     * FLAG_ACTIVITY_NEW_TASK; an Activity context starts the screen in its own task.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, AiGameActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_game;
    }

    @Override
    protected void loadUrl(WebView webView, String url) {
        // The plugin is assigned only here, so onActivityResult, onRequestPermissionsResult and
        // onDestroy use the instance created by this call. The bridge method below reads the field
        // at call time.
        h5VideoUploadPlugin = new H5VideoUploadPlugin(this, webView);
        // 注入对象要在加载页面前加上，页面里才能用到
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void chooseVideoAndUpload(String params) {
                h5VideoUploadPlugin.chooseVideoAndUpload(params);
            }
        }, "android");
        // 返回 AI 游戏页（backToAiGameActivity）时若没有已打开的游戏页，则没有链接可加载
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A false return means the plugin did not handle the result, so WebViewActivity gets it
        // instead.
        if (!h5VideoUploadPlugin.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!h5VideoUploadPlugin.onRequestPermissionsResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        h5VideoUploadPlugin.release();
        super.onDestroy();
    }
}
