/*
 * A tab-bar item view: a LinearLayout whose icon, name and badge children are found in
 * onFinishInflate, so it works when inflated from a layout that has those ids. setData fills the
 * icon and label, setSelected passes selection to them, and setBadgeCount shows a capped count.
 */
package com.nordavia.ai.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavia.ai.R;

public class MainMenuItem extends LinearLayout {

    private TextView tv_menu_name;
    private ImageView img_menu_icon;
    private TextView tv_menu_badge;

    public MainMenuItem(Context context) {
        super(context);
    }

    public MainMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Relies on onFinishInflate having found both child views first.
     */
    public void setData(int imgId, String name) {
        tv_menu_name.setText(name);
        img_menu_icon.setImageResource(imgId);
    }

    /**
     * Does nothing when the layout has no badge view. A count of 0 or below hides the badge, and
     * counts above 99 show "99+". For example, 7 shows "7" and 150 shows "99+".
     */
    public void setBadgeCount(int count) {
        if (tv_menu_badge == null) {
            return;
        }
        if (count <= 0) {
            tv_menu_badge.setVisibility(View.GONE);
            return;
        }
        tv_menu_badge.setVisibility(View.VISIBLE);
        tv_menu_badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    public void setSelected(boolean selected) {
        // Passes selection to the label and icon so that their own selected-state styling changes
        // with the tab.
        super.setSelected(selected);
        tv_menu_name.setSelected(selected);
        img_menu_icon.setSelected(selected);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        img_menu_icon = findViewById(R.id.img_menu_icon);
        tv_menu_name = findViewById(R.id.tv_menu_name);
        tv_menu_badge = findViewById(R.id.tv_menu_badge);
    }
}
