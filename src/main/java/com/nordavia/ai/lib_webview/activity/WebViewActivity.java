/*
 * Hosts a WebView configured from intent extras: onCreate sets the layout from getLayoutId(),
 * initViews wires the optional title bar and the WebView clients, then loadUrl is called with the
 * url extra. Subclasses can override getLayoutId, loadUrl and appCallWebTokenData, which runs
 * after every finished page, and can use appCallWeb to run script. Back moves through the page
 * history before closing the activity, and onDestroy destroys the WebView.
 */
package com.nordavia.ai.lib_webview.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_webview.R;

/**
 * 应用内网页：extras "url"、"title"、"isShowTitle"（默认显示标题栏）。
 * 子类可换布局（布局里需有 web_view，标题栏与返回按钮可以没有），可在 loadUrl 里先给网页加注入对象，
 * 页面加载完成后调用 appCallWebTokenData() 向网页传数据。
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView tv_title;
    /**
     * The title from the intent; when it is empty, the page's own title is shown instead.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        // Must come after initViews because loadUrl needs webView assigned; a missing url extra
        // passes null on to loadUrl.
        loadUrl(webView, getIntent().getStringExtra("url"));
    }

    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        title = getIntent().getStringExtra("title");
        View lay_title = findViewById(R.id.lay_title);
        // Null checks let a subclass layout leave out the title bar, title text and back button;
        // web_view is the one view that must exist, since its settings are read directly.
        if (lay_title != null) {
            lay_title.setVisibility(getIntent().getBooleanExtra("isShowTitle", true) ? View.VISIBLE : View.GONE);
        }
        tv_title = findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
        View lay_back = findViewById(R.id.lay_back);
        if (lay_back != null) {
            lay_back.setOnClickListener(v -> finish());
        }
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // DOM storage is switched on together with JavaScript so that pages using web storage can
        // keep data.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including later navigations inside the WebView,
                // so subclass code here can run more than once.
                appCallWebTokenData();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // 没有传标题时显示网页自己的标题
                if (tv_title != null && TextUtils.isEmpty(title)) {
                    tv_title.setText(pageTitle);
                }
            }
        });
    }

    /**
     * 加载 extras 里的 "url"。
     */
    protected void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * 页面加载完成后向网页传 App 数据；默认不传，子类按需实现。
     */
    protected void appCallWebTokenData() {
    }

    /**
     * 执行一段 "javascript:..." 脚本。
     */
    protected void appCallWeb(String javascriptUrl) {
        // The result callback is null, so any value the script returns is discarded; like other
        // WebView calls it must run on the UI thread.
        webView.evaluateJavascript(javascriptUrl, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页内后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and no WebView call may be made after
        // this point.
        webView.destroy();
        super.onDestroy();
    }
}
