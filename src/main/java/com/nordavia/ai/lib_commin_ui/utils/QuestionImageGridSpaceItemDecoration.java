package com.nordavia.ai.lib_commin_ui.utils;

import android.content.Context;

/**
 * Grid spacing given in dp, for grids whose span count comes from their GridLayoutManager
 * (the feedback screenshots, the lollipop types).
 */
public class QuestionImageGridSpaceItemDecoration extends GridSpacingItemDecoration {

    public QuestionImageGridSpaceItemDecoration(Context context, int spaceDp) {
        super(0, Math.round(spaceDp * context.getResources().getDisplayMetrics().density));
    }
}
