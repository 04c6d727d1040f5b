/*
 * Turns CC calls addressed to this component into activity launches inside the host app. onCall
 * picks the target activity from the action name and fills in that action's extras. It starts the
 * activity from the caller's Context, or from ContextHolder's when the caller gave none. An
 * unknown action name returns false without starting anything. The Flutter action copies a fixed
 * list of parameter keys into extras through putExtra, which keeps only String, Integer and
 * Boolean values.
 */
package com.nordavia.ai.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;
import com.nordavia.ai.lib_base.model.AppComponentRoute;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_webview.activity.TransparencyWebViewActivity;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.flutter.FlutterFeatureActivity;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.ai.view.main.home.VipActivity;
import com.nordavia.ai.view.main.screenshare.ScreenShareActivity;

/**
 * 宿主组件（CC 组件名 AppComponent）：供其它模块打开宿主页面。
 * 调用方多数不传 Context，此时用 Application Context 并加 NEW_TASK。
 */
public class AppComponent implements IComponent {

    private static final String ACTION_SHOW_VIP_ACTIVITY = "showVipActivity";
    private static final String ACTION_SHOW_SCREEN_SHARE_ACTIVITY = "showScreenShareActivity";
    private static final String ACTION_SHOW_RECOMMEND_FRIEND_WEB_VIEW_ACTIVITY = "showRecommendFriendWebViewActivity";

    /**
     * These keys are copied one by one from the CC params into the Flutter page's extras. A key
     * missing from this array never reaches the Flutter page, even if the caller adds it as a
     * param.
     */
    private static final String[] FLUTTER_FEATURE_EXTRA_KEYS = {
            AppComponentRoute.KEY_INITIAL_ROUTE, AppComponentRoute.KEY_RECORD_PATH, AppComponentRoute.KEY_DURATION, AppComponentRoute.KEY_ACTION_ID, AppComponentRoute.KEY_ACTION_NAME,
            AppComponentRoute.KEY_APIX_TASK_ID, AppComponentRoute.KEY_PREVIOUS_SCORES, AppComponentRoute.KEY_PRACTICE_ID,
            AppComponentRoute.KEY_CONTINUE_IMPROVE, AppComponentRoute.KEY_HOMEWORK_ID,
            AppComponentRoute.KEY_LOLLIPOP_COUNT, AppComponentRoute.KEY_SCORE};

    @Override
    public String getName() {
        return AppComponentRoute.COMPONENT_NAME;
    }

    @Override
    public boolean onCall(CC cc) {
        // cc.getContext() is null when the caller did not call setContext, so the fallback context
        // is used instead; that case then gets FLAG_ACTIVITY_NEW_TASK below.
        Context context = cc.getContext() != null ? cc.getContext() : ContextHolder.getContext();
        String actionName = cc.getActionName();
        Intent intent;
        if (ACTION_SHOW_VIP_ACTIVITY.equals(actionName)) {
            intent = new Intent(context, VipActivity.class);
        } else if (ACTION_SHOW_SCREEN_SHARE_ACTIVITY.equals(actionName)) {
            intent = new Intent(context, ScreenShareActivity.class);
        } else if (ACTION_SHOW_RECOMMEND_FRIEND_WEB_VIEW_ACTIVITY.equals(actionName)) {
            // 与“推荐给好友”入口一致：透明网页、不显示标题
            intent = new Intent(context, TransparencyWebViewActivity.class);
            // The recommend-friend URL is read from UrlUtils each time the call is made; the empty
            // title and isShowTitle=false go together with the transparent web page.
            intent.putExtra("url", UrlUtils.getRecommendFriendUrl());
            intent.putExtra("title", "");
            intent.putExtra("isShowTitle", false);
        } else if (AppComponentRoute.ACTION_SHOW_FLUTTER_FEATURE.equals(actionName)) {
            intent = new Intent(context, FlutterFeatureActivity.class);
            // AppComponentRoute 的参数原样作为 extras 传给 Flutter 页（initial_route 为初始路由）
            for (String key : FLUTTER_FEATURE_EXTRA_KEYS) {
                // A key the caller did not add comes back as null and is skipped by putExtra, so
                // the Flutter page sees that extra as absent rather than empty.
                putExtra(intent, key, cc.getParamItem(key));
            }
        } else if (AppComponentRoute.ACTION_BACK_TO_AI_GAME_ACTIVITY.equals(actionName)) {
            intent = new Intent(context, AiGameActivity.class);
            // The caller passes the whole set of Intent flags as an Integer param under KEY_FLAGS;
            // they are added to any NEW_TASK flag set below.
            intent.addFlags(cc.<Integer>getParamItem(AppComponentRoute.KEY_FLAGS));
        } else {
            return false;
        }
        // Starting an activity from a non-Activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the new page in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    /**
     * Only String, Integer and Boolean values are copied. A null value or any other type matches
     * none of the instanceof checks, so that key is left out of the Intent.
     */
    private void putExtra(Intent intent, String key, Object value) {
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        }
    }
}
