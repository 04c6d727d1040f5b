/*
 * A vertical layout, centred horizontally, that builds an empty-state image and a bold caption in
 * code rather than inflating them. With XML attributes it can change the caption (emptyText), the
 * background (baseBack) and the image's top margin (iconTopMargin). Background and margin are
 * applied only when attributes are supplied. A layout created with the one-argument constructor
 * therefore has no background set here and no icon top margin. The setters swap the text or image
 * after construction.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nordavia.ai.lib_ai.R;

/**
 * 暂无数据的UI布局
 */
public class EmptyStateLayout extends LinearLayout {
    private AppCompatImageView ivEmpty;
    private AppCompatTextView tvEmptyName;

    public EmptyStateLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EmptyStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // icon_empty_new
        ivEmpty = new AppCompatImageView(context);
        // A 125 dp square; its top margin is filled in below, before the params are applied.
        LayoutParams iconParams = new LayoutParams(
                dpToPx(context, 125), // 宽度125dp
                dpToPx(context, 125)  // 高度125dp
        );
        // Lets the image shrink to keep its aspect ratio within the square.
        ivEmpty.setAdjustViewBounds(true);
        ivEmpty.setImageResource(R.drawable.icon_empty_new);

        // 暂无数据文字 tv_empty_name
        tvEmptyName = new AppCompatTextView(context);
        LayoutParams textParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = dpToPx(context, 25); // margin-top 25dp
        tvEmptyName.setLayoutParams(textParams);
        tvEmptyName.setTextColor(Color.parseColor("#000000"));
        tvEmptyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); // 13sp
        tvEmptyName.setTypeface(tvEmptyName.getTypeface(), Typeface.BOLD); // bold
        // Used unless the emptyText attribute supplies a string.
        tvEmptyName.setText("暂无数据"); // 默认文本

        if (attrs != null) {
            // Must be recycled once the values are read, as done at the end of this block.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyStateLayout);
            String text = ta.getString(R.styleable.EmptyStateLayout_emptyText);
            if (text != null) {
                tvEmptyName.setText(text);
            }
            // Read with -1 as the default: 2 gives white, 3 gives transparent, and any other
            // value, including a missing attribute, gives the light grey.
            int backType = ta.getColor(R.styleable.EmptyStateLayout_baseBack, -1);
            if (backType == 2) {
                setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else if (backType == 3) {
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                setBackgroundColor(Color.parseColor("#F4F8F9"));
            }
            // A missing attribute returns -1; otherwise, for example, 40dp at density 3 gives 120
            // px.
            int topMarginPx = ta.getDimensionPixelSize(R.styleable.EmptyStateLayout_iconTopMargin, -1);
            if (topMarginPx != -1) {
                iconParams.topMargin = topMarginPx;
                Log.e("dev",""+topMarginPx);
            } else {
                // When no margin is given, the image sits 151 dp below the layout's top.
                iconParams.topMargin = dpToPx(context, 151);
            }
            Log.e("dev",""+topMarginPx);
            ta.recycle();
        }

        // 应用ImageView的LayoutParams
        ivEmpty.setLayoutParams(iconParams);

        // Added in this order, so the image sits above the caption.
        addView(ivEmpty);
        addView(tvEmptyName);
    }

    /**
     * 设置空状态文本
     */
    public void setEmptyText(String text) {
        if (tvEmptyName != null) {
            tvEmptyName.setText(text);
        }
    }

    /**
     * 设置空状态图片
     */
    public void setEmptyImage(int resId) {
        if (ivEmpty != null) {
            ivEmpty.setImageResource(resId);
        }
    }

    /**
     * 125 dp at density 3.0 gives 375 px; any fraction is truncated.
     */
    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }
}
