/*
 * Tab view for a home indicator whose children are looked up by id after XML inflation.
 * setSelected switches between a large, bold, black label with its icon shown and a smaller,
 * plain, grey label with the icon hidden. A separate hot badge is toggled on its own.
 */
package com.nordavia.ai.lib_commin_ui.magicindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavia.ai.lib_commin_ui.R;

public class HomeTabItem extends FrameLayout {

    /**
     * Null until onFinishInflate, so setData and setSelected need the view to be inflated from a
     * layout that contains these ids.
     */
    private TextView tv_menu_name;

    private ImageView iv_menu_icon;

    private ImageView iv_hot_icon;

    public void setData(String text) {
        tv_menu_name.setText(text);
    }

    public void setHotIconVisible(boolean visible){
        // GONE frees the badge's space. setSelected instead hides the menu icon with INVISIBLE,
        // which keeps its space so the tab does not shift when selection changes.
        iv_hot_icon.setVisibility(visible?VISIBLE:GONE);
    }

    public HomeTabItem(Context context) {
        super(context);
    }

    public HomeTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            iv_menu_icon.setVisibility(View.VISIBLE);
            tv_menu_name.getPaint().setFakeBoldText(true);
            tv_menu_name.setTextColor(Color.parseColor("#000000"));
            tv_menu_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
            tv_menu_name.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            iv_menu_icon.setVisibility(View.INVISIBLE);
            tv_menu_name.getPaint().setFakeBoldText(false);
            tv_menu_name.setTextColor(Color.parseColor("#666666"));
            tv_menu_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tv_menu_name.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_menu_name = findViewById(R.id.tv_menu_name);
        iv_menu_icon = findViewById(R.id.iv_menu_icon);
        iv_hot_icon = findViewById(R.id.iv_hot_icon);
    }
}
