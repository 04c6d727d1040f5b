package com.nordavia.ai.lib_commin_ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager that never swipes: pages change only through setCurrentItem (the bottom tabs).
 */
public class NoSwipeViewPager extends DisableableViewPager {

    public NoSwipeViewPager(Context context) {
        super(context);
        setPagingEnabled(false);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPagingEnabled(false);
    }
}
