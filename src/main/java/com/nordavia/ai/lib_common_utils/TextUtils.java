package com.nordavia.ai.lib_common_utils;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextUtils {

    private TextUtils() {

    }

    /**
     * 设置删除线(默认颜色为灰色)
     */
    public static void setDeletionPrice(TextView view) {
        // 0xFF999999 is an opaque gray, since its alpha byte is 0xFF.
        setDeletionPrice(view, 0xFF999999);
    }

    /**
     * 设置删除线(指定颜色)
     */
    public static void setDeletionPrice(TextView view, int color) {
        if (view == null) {
            return;// 为空时不处理
        }
        /**
         * 设置删除线
         */
        Paint paint = view.getPaint();
        paint.setAntiAlias(true);
        // setFlags replaces every existing paint flag, so only anti-alias and strike-through
        // remain. The color is set as the view's text color, so all of the view's text takes it.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        view.setTextColor(color);
        view.invalidate();
    }

    /**
     * 改变文字部分颜色 String
     */
    public static void setSpanTvColor(TextView tv, String content, String strOldColor, int newColor) {
        if (tv == null || content == null || strOldColor == null) {
            return;// 为空时不处理
        }
        SpannableString spannableString = new SpannableString(content);
        // Only the first occurrence is colored.
        int start = content.indexOf(strOldColor);
        int length = strOldColor.length();
        if (start >= 0) {
            ForegroundColorSpan one = new ForegroundColorSpan(newColor);
            spannableString.setSpan(one, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        } else {
            // If the substring is absent, the text is shown with no span.
            tv.setText(content);
        }
    }
}
