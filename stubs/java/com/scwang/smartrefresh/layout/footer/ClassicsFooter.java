// Stand-in for SmartRefreshLayout 1.x, which the registry does not serve: only the members this app calls.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * The load-more footer: an arrow and a line of text. SmartRefreshLayout shows it while loading and
 * once there is no more data.
 */
public class ClassicsFooter extends LinearLayout {

    protected String mTextLoading = "正在加载...";
    protected String mTextNothing = "没有更多数据了";
    protected ImageView mArrowView;
    protected TextView mTitleText;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(0, padding, 0, padding);
        mArrowView = new ImageView(context);
        mArrowView.setImageDrawable(new ColorDrawable(Color.GRAY));
        int arrowSize = (int) (16 * density);
        LayoutParams arrowParams = new LayoutParams(arrowSize, arrowSize);
        arrowParams.rightMargin = (int) (8 * density);
        addView(mArrowView, arrowParams);
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.DKGRAY);
        mTitleText.setText(mTextLoading);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The footer always sits below the content here, so the style is not kept. */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    public ClassicsFooter setArrowResource(int resId) {
        mArrowView.setImageResource(resId);
        return this;
    }

    /** The space right of the arrow, in dp. */
    public ClassicsFooter setDrawableMarginRight(float dp) {
        LayoutParams params = (LayoutParams) mArrowView.getLayoutParams();
        params.rightMargin = (int) (dp * getResources().getDisplayMetrics().density);
        mArrowView.setLayoutParams(params);
        return this;
    }

    /** Switches between the "no more data" text (arrow hidden) and the loading state. */
    public boolean setNoMoreData(boolean noMoreData) {
        mTitleText.setText(noMoreData ? mTextNothing : mTextLoading);
        mArrowView.setVisibility(noMoreData ? GONE : VISIBLE);
        return true;
    }
}
