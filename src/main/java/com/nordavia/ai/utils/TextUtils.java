/*
 * Makes links in HTML-derived text open inside the app: each URLSpan is replaced by a
 * ClickableSpan over the same range and flags, drawn in the privacy color without an underline,
 * that starts WebViewActivity with the link's URL.
 */
package com.nordavia.ai.utils;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;

public class TextUtils {

    private TextUtils() {
    }

    /**
     * setLinkClickable reads the URLSpan's start, end and flags, so it must run before removeSpan,
     * which would otherwise leave no range to copy. getSpans returns an array, so removing spans
     * inside the loop is fine.
     */
    public static CharSequence getClickableHtml(Spanned html) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(html);
        int end = html.length();
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, end, URLSpan.class);
        for (final URLSpan urlSpan : urlSpans) {
            setLinkClickable(spannableStringBuilder, urlSpan);
            spannableStringBuilder.removeSpan(urlSpan);
        }
        return spannableStringBuilder;
    }

    private static void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            // The link color and the removed underline are applied each time the span is drawn.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(ContextHolder.getContext(), R.color.privacy_color));
                ds.setUnderlineText(false);
            }

            // FLAG_ACTIVITY_NEW_TASK allows the launch from the non-Activity context ContextHolder
            // may return; the link's URL is passed in the "url" extra.
            public void onClick(final View view) {
                String url = urlSpan.getURL();
                Intent intent = new Intent(ContextHolder.getContext(), WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                ContextHolder.getContext().startActivity(intent);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }
}
