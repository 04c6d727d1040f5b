/*
 * A LinearLayout whose inflated child text view shows a total points value. The text view is
 * looked up in onFinishInflate, so setTotalPoints works only on an instance inflated from XML with
 * that child.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavia.ai.lib_ai.R;

public class TotalPointsView extends LinearLayout {
    private TextView tv_total_points;

    public void setTotalPoints(int points) {
        // The integer is shown as plain decimal text, e.g. 1250 becomes "1250".
        tv_total_points.setText(String.valueOf(points));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_total_points = findViewById(R.id.tv_total_points);
    }

    public TotalPointsView(Context context) {
        super(context);
    }

    public TotalPointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TotalPointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
