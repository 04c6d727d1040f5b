/*
 * Tab view that, once inflated from XML, shows its icon and bolds its label when selected, and
 * hides the icon and uses a plain label otherwise.
 */
package com.nordavia.ai.lib_commin_ui.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavia.ai.lib_commin_ui.R;

public class TabItem extends LinearLayout {

    /**
     * Set only in onFinishInflate, so the item must come from a layout with these ids before
     * setData or setSelected is called.
     */
    private TextView tv_menu_name;

    private ImageView iv_menu_icon;

    public void setData(String text) {
        tv_menu_name.setText(text);
    }

    public TabItem(Context context) {
        super(context);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            iv_menu_icon.setVisibility(View.VISIBLE);
            tv_menu_name.getPaint().setFakeBoldText(true);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the label stays put as
            // selection changes.
            iv_menu_icon.setVisibility(View.INVISIBLE);
            tv_menu_name.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_menu_name = findViewById(R.id.tv_menu_name);
        iv_menu_icon = findViewById(R.id.iv_menu_icon);
    }
}
