/*
 * Converts dp to pixels, tells tablet-sized screens apart, and shows, hides or checks the soft
 * keyboard through InputMethodManager and the root window insets.
 */
package com.nordavia.ai.lib_common_utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 屏幕密度与软键盘相关工具。
 */
public class DesityUtil {

    private DesityUtil() {
    }

    /**
     * dp 转 px，四舍五入。
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 是否平板：屏幕尺寸类别为 large 及以上。
     */
    public static boolean getIsPad(Context context) {
        // Masks out the size-class bits; large and xlarge both compare at or above large, so both
        // count as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 关闭当前页面的软键盘。
     */
    public static void closeKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view supplies the window token, which still belongs to
        // this activity's window.
        closeKeyBoard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    /**
     * 关闭指定控件所在窗口的软键盘。
     */
    public static void closeKeyBoard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 让输入框获取焦点并弹出软键盘。
     */
    public static void openKeyBoard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 软键盘当前是否显示。
     */
    public static boolean isKeyboardShowing(EditText editText) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(editText);
        // Null insets mean the view is not yet attached, and that is reported as not showing.
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }
}
