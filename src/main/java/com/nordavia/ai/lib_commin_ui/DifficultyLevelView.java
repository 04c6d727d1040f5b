/*
 * Shows a horizontal row of five fixed-size icons: the first N use one drawable and the rest
 * another, where N is the level clamped to 0..5, and level 0 still marks one icon. Each public
 * setter stores its value and then rebuilds every child through updateIcons, so no icons exist
 * until one of the setters has been called.
 */
package com.nordavia.ai.lib_commin_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ConvertUtils;

public class DifficultyLevelView extends LinearLayout {
    private int mLevel = 0;  // 当前等级0-5，0时显示1个
    /**
     * Held in pixels; the setters take dp and convert before storing.
     */
    private int mIconSize = ConvertUtils.dp2px(10);
    private int mIconMargin = ConvertUtils.dp2px(4);

    public DifficultyLevelView(Context context) {
        super(context);
        init();
    }

    public DifficultyLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DifficultyLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setLevel(int level) {
        if (level < 0) level = 0;
        if (level > 5) level = 5;
        // The level == 0 test forces a rebuild even though mLevel starts at 0, so a first
        // setLevel(0) still creates the icons; setLevel(7) is clamped to 5 first.
        if (mLevel != level || level == 0) {
            mLevel = level;
            updateIcons();
        }
    }

    public int getLevel() {
        return mLevel;
    }

    public void setIconSize(int sizeDp) {
        mIconSize = ConvertUtils.dp2px(sizeDp);
        updateIcons();
    }

    public void setIconMargin(int marginDp) {
        mIconMargin = ConvertUtils.dp2px(marginDp);
        updateIcons();
    }

    private void updateIcons() {
        // Clears the old icons first so a rebuild replaces the row instead of appending a second
        // one.
        removeAllViews();
        // Level 3 gives icons 0 to 2 the first drawable and icons 3 and 4 the second; level 0
        // marks only icon 0.
        int showCount = mLevel == 0 ? 1 : mLevel; // 0时显示1个
        for (int i = 0; i < 5; i++) {
            ImageView icon = new ImageView(getContext());
            LayoutParams params = new LayoutParams(mIconSize, mIconSize);
            // Margins go only between icons, so the row is 5 × size + 4 × margin wide.
            if (i > 0) {
                params.leftMargin = mIconMargin;
            }
            icon.setLayoutParams(params);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            if (i < showCount) {
                icon.setImageResource(R.drawable.icon_difficulty_level1);
            } else {
                icon.setImageResource(R.drawable.icon_difficulty_level2);
            }
            addView(icon);
        }
    }
}
