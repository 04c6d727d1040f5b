/*
 * Full-screen Flutter activity for picking an organization, launched by HomeworkFragment. On
 * creation it paints the status and navigation bars opaque white with dark icons. When the engine
 * is configured, it registers NativeChannel, whose config carries a start route read from the
 * launch intent. It also registers HomeworkChannel, whose closeOrganizationSelector callback
 * finishes the activity.
 */
package com.nordavia.ai.view.main.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.nordavia.ai.BuildConfig;
import com.nordavia.ai.view.main.flutter.channel.HomeworkChannel;
import com.nordavia.ai.view.main.flutter.channel.NativeChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class OrganizationSelectorActivity extends FlutterActivity {

    /**
     * Uses the same extra name that HomeworkFragment puts on intents for FlutterFeatureActivity.
     */
    private static final String EXTRA_INITIAL_ROUTE = "initial_route";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0xFFFFFFFF is opaque white. The light status bar and navigation bar flags below turn
        // their icons dark so they stay visible on the white bars.
        getWindow().setStatusBarColor(0xFFFFFFFF);
        getWindow().setNavigationBarColor(0xFFFFFFFF);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new NativeChannel(messenger, new NativeChannel.Callback() {
            @NonNull
            @Override
            public Map<String, Object> getConfig() {
                return buildFlutterConfig();
            }
        });
        new HomeworkChannel(messenger, new HomeworkChannel.Callback() {
            @Override
            public boolean closeOrganizationSelector() {
                // Closing is driven from Dart: finishing returns the user to the screen that
                // opened the selector.
                finish();
                return true;
            }
        });
    }

    private Map<String, Object> buildFlutterConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("baseUrl", "https://api.danceapp.example/");
        // This environment and these fields match the homework fragment's config; only the start
        // route differs.
        params.put("environment", BuildConfig.ENVIRONMENT ? "prod" : "test");
        params.put("initialRoute", resolveInitialRoute());
        params.put("initialParams", new HashMap<>());
        params.put("appVersion", "v2.7.2");
        return params;
    }

    private String resolveInitialRoute() {
        Intent intent = getIntent();
        String route = intent == null ? null : intent.getStringExtra(EXTRA_INITIAL_ROUTE);
        // A missing intent, a missing extra or "" all fall back to "/organization-selector", while
        // an extra of "/x" is used as is. HomeworkFragment launches this activity without the
        // extra, so it gets the default route.
        return route == null || route.isEmpty() ? "/organization-selector" : route;
    }
}
