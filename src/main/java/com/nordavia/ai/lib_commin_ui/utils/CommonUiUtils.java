package com.nordavia.ai.lib_commin_ui.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 通用UI工具
 */
public class CommonUiUtils {

    /**
     * The explanation view now shown, held weakly so a closed activity is not kept alive.
     */
    private static WeakReference<View> permissionMsgViewRef;

    /**
     * 显示权限使用说明：申请系统权限时，在页面顶部说明为什么需要该权限，直到 hidePermissionMsgView。
     * Only one is shown at a time; a new one replaces the old.
     *
     * @param parent always null: it is shown over the activity's whole content
     */
    public static void showPermissionMsgView(Activity activity, String title, String message, ViewGroup parent) {
        hidePermissionMsgView();
        if (activity == null) {
            return;
        }
        ViewGroup container = activity.findViewById(android.R.id.content);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(activity, 16);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(activity, 10));
        layout.setBackground(background);
        layout.setElevation(dp(activity, 6));
        // Swallows touches, so nothing under the explanation is clicked through it.
        layout.setClickable(true);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(tvTitle);

        TextView tvMessage = new TextView(activity);
        tvMessage.setText(message);
        tvMessage.setTextColor(Color.parseColor("#666666"));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMessage.setPadding(0, dp(activity, 6), 0, 0);
        layout.addView(tvMessage);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int margin = dp(activity, 12);
        // Below the status bar, which the app's translucent screens draw under.
        params.setMargins(margin, statusBarHeight(activity) + margin, margin, margin);
        container.addView(layout, params);
        permissionMsgViewRef = new WeakReference<>(layout);
    }

    /**
     * 隐藏权限使用说明（没有显示时什么也不做）
     */
    public static void hidePermissionMsgView() {
        View view = permissionMsgViewRef == null ? null : permissionMsgViewRef.get();
        permissionMsgViewRef = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static int dp(Activity activity, float dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
