/*
 * Shows centred toasts through the application context from ContextHolder: plain short and long
 * text, a custom layout with an optional icon, and a toast tied to an Activity. The static TOAST
 * keeps the latest toast made by showToast or showCustomToast. Each of these cancels the previous
 * toast before showing a new one, and dismissToast cancels it. showToast posts its work to
 * ContextHolder.handler, while showCustomToast runs on the caller's thread.
 */
package com.nordavia.ai.lib_common_utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Shared by showToast, showCustomToast and dismissToast; it stays null until the first of
     * those toasts is made.
     */
    private static Toast TOAST;

    private ToastUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static void showText(final String text) {
        // Null or empty text is dropped here, but showText(Context, String) has no such check.
        if (text == null || "".equals(text)) {
            return;
        }
        showText(ContextHolder.getContext(), text);
    }

    public static void showLongText(final String text) {
        if (text == null || "".equals(text)) {
            return;
        }
        showToast(ContextHolder.getContext(), text, Toast.LENGTH_LONG);
    }

    public static void dismissToast() {
        if (null != TOAST) {
            TOAST.cancel();
        }
    }

    public static void showText(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    private static void showToast(final Context context, final String text, final int duration) {
        // Cancelling, creating and showing all run inside the posted task, so TOAST is replaced on
        // the handler's thread and not on the caller's.
        ContextHolder.handler.post(() -> {
            if (TOAST != null) {
                TOAST.cancel();
            }
            TOAST = Toast.makeText(context, text, duration);
            TOAST.setGravity(Gravity.CENTER, 0, 0);
            TOAST.show();
        });
    }

    public static void showOnUiThread(final Activity activity, final String text) {
        if (activity == null) {
            return;
        }
        // This toast is never stored in TOAST, so dismissToast and later toasts cannot cancel it.
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public static void showCustomToast(String strShow) {
        showCustomToast(strShow, true);
    }

    public static void showCustomToast(String strShow, boolean showIcon) {
        try {
            if (null != TOAST) {
                TOAST.cancel();
            }
            View inflate = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.custom_toast, null);
            ImageView imgTips = inflate.findViewById(R.id.img_tips);
            imgTips.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            TextView tvMsg = inflate.findViewById(R.id.tv_msg);
            tvMsg.setText(strShow);
            TOAST = new Toast(ContextHolder.getContext());
            TOAST.setGravity(Gravity.CENTER, 0, 0);
            TOAST.setDuration(Toast.LENGTH_SHORT);
            TOAST.setView(inflate);
            TOAST.show();
        } catch (Exception e) {
            LogUtil.log("ToastUtils.showCustomToast() error:" + e.getMessage());
            showText(strShow);
        }
    }
}
