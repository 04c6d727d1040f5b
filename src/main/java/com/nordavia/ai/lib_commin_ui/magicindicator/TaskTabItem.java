/*
 * Tab view that marks selection by swapping its whole background drawable and switching the label
 * between bold black and plain grey.
 */
package com.nordavia.ai.lib_commin_ui.magicindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordavia.ai.lib_commin_ui.R;

public class TaskTabItem extends FrameLayout {

    /**
     * Assigned in onFinishInflate, so the layout must provide this id before setData or
     * setSelected runs.
     */
    private TextView tv_menu_name;

    public void setData(String text){
        tv_menu_name.setText(text);
    }

    public TaskTabItem(Context context) {
        super(context);
    }

    public TaskTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected){
            // The background is set on every call, so each selection change replaces whatever
            // background the layout declared.
            this.setBackgroundResource(R.drawable.yellow_button_background3);
            tv_menu_name.getPaint().setFakeBoldText(true);
            tv_menu_name.setTextColor(Color.BLACK);
        }else{
            this.setBackgroundResource(R.drawable.bg_white_corner_shape4);
            tv_menu_name.getPaint().setFakeBoldText(false);
            tv_menu_name.setTextColor(Color.GRAY);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_menu_name = findViewById(R.id.tv_menu_name);
    }
}
