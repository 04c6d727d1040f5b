/*
 * Web view screen with its own layout and a transparent status bar; tapping the back area closes
 * it, and the page is handed a JSON object holding the saved token and an empty practice id.
 */
package com.nordavia.ai.lib_webview.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_webview.R;

import java.util.HashMap;
import java.util.Map;

public class TransparencyWebViewActivity extends WebViewActivity {
    private RelativeLayout lay_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        lay_back = findViewById(R.id.lay_back);
        lay_back.setOnClickListener(v -> finish());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view2;
    }


    @Override
    protected void appCallWebTokenData() {
        Map<String, String> map = new HashMap<>();
        // Falls back to an empty string when no token has been saved.
        map.put("token", SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""));
        map.put("practice_id", "");
        String data = GsonUtils.getInstance().toJson(map);
        // The JSON text goes straight into the call as an object literal argument, not as a quoted
        // string.
        appCallWeb("javascript:window.danceai.getParamsFromApp(" + data + ")");
    }
}
