/*
 * Activity base that wraps each content layout in a vertical LinearLayout, with an optional title
 * bar on top. setContentView builds the wrapper and caches the title bar's views. The initTitleBar
 * variants then fill in the title text, the back button, and a right-hand text or image button.
 * Whether the bar is built depends on showTitle when setContentView runs, so the flag must be set
 * beforehand; afterwards showTitleBar can only hide or show a bar already built.
 */
package com.nordavia.ai.lib_commin_ui.base;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nordavia.ai.lib_commin_ui.R;

/**
 * title统一类
 */
public class BaseTitleActivity extends BaseActivity {

    /**
     * Null until setContentView inflates the title bar, and stays null if showTitle was false at
     * that time.
     */
    private View titleView;

    /**
     * These views are null when no title bar was built; every initTitleBar variant checks them, so
     * calling one then changes nothing.
     */
    protected TextView tv_title_middle;
    protected TextView tv_right;
    private ImageView iv_right;
    protected RelativeLayout lay_title_right;
    protected RelativeLayout lay_title_left;

    /**
     * Read by setContentView to decide whether the bar is built at all; changing it afterwards
     * only matters through showTitleBar.
     */
    protected boolean showTitle = true;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null root, so the layout's own root layout params are dropped and
        // replaced by MATCH_PARENT in the wrapper. The inflater comes from BaseActivity.onCreate,
        // so this must run after super.onCreate.
        View view = inflater.inflate(layoutResID,null);
        setTitleStyleDecoration(showTitle, view);
    }

    protected void showTitleBar(boolean isShowTitle){
        showTitle = isShowTitle;
        // Before setContentView the bar does not exist yet, so only the flag is stored, and it
        // later decides whether the bar is built.
        if (titleView != null) {
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 构造成view添加到某个标题布局下
     */
    private void setTitleStyleDecoration(boolean showTitleBar, View view) {
        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        if (showTitleBar) {
            titleView = inflater.inflate(R.layout.layout_title,null);
            // The bar's top margin comes from getTitleTopMargin, 0 by default, so subclasses can
            // offset it below the transparent status bar.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置标题的margin
            titleParams.setMargins(0,getTitleTopMargin(),0,0);
            titleLayout.addView(titleView,titleParams);
            tv_title_middle = titleView.findViewById(R.id.tv_title_middle);
            tv_right = titleView.findViewById(R.id.tv_right);
            lay_title_right = titleView.findViewById(R.id.lay_title_right);
            lay_title_left = titleView.findViewById(R.id.lay_title_left);
            iv_right = titleView.findViewById(R.id.iv_right);
            titleView.setVisibility(View.VISIBLE);
        }
        // 设置获取的view
        titleLayout.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The wrapper, not the inflated layout, becomes the content view, so findViewById finds
        // views from both the title bar and the content.
        super.setContentView(titleLayout);
    }

    protected int getTitleTopMargin() {
        return 0;
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar(String title){
        initTitleBar(false,title);
    }

    /**
     * 初始化标题栏
     * @param showBack 是否显示返回键
     */
    protected void initTitleBar(boolean showBack,String title){
        // Both shorter overloads delegate here with the right button hidden and no text or
        // listener, so initTitleBar("Home") shows the title with no back button.
        initTitleBar(showBack,false,title,null,null);
    }

    /**
     * 初始化标题栏
     *
     * @param showBack  是否显示返回键
     * @param showRight 是否显示右侧按钮
     * @param title     标题
     * @param rightText 右侧文字
     * @param listener  右侧按钮的监听
     */
    protected void initTitleBar(boolean showBack, boolean showRight, String title, String rightText, View.OnClickListener listener) {
        // 设置标题文字
        if (tv_title_middle != null) {
            tv_title_middle.setText(title);
        }
        if (lay_title_left != null) {
            // 是否显示返回键
            lay_title_left.setVisibility(showBack ? View.VISIBLE : View.GONE);
            lay_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish only runs when onTitleBackClicked returns true, so a subclass returns
                    // false to intercept the back button, for example to confirm leaving.
                    if (onTitleBackClicked()) {
                        finish();
                    }
                }
            });

        }
        // 设置右侧文字按钮布局
        if (tv_right != null) {
            // A null rightText and listener, as passed by the shorter overloads, leave the text
            // empty and clear any earlier listener.
            tv_right.setText(rightText);
            tv_right.setVisibility(showRight ? View.VISIBLE : View.GONE);
            tv_right.setOnClickListener(listener);
        }
    }

    /**
     * 初始化标题栏
     *
     * @param showBack  是否显示返回键
     * @param showRight 是否显示右侧按钮
     * @param title     标题
     * @param rightText 右侧文字
     * @param textColor 右侧字体颜色
     * @param listener  右侧按钮的监听
     */
    protected void initTitleBar0(boolean showBack, boolean showRight, String title, String rightText, int textColor, View.OnClickListener listener) {
        // 设置标题文字
        if (tv_title_middle != null) {
            tv_title_middle.setText(title);
        }
        if (lay_title_left != null) {
            // 是否显示返回键
            lay_title_left.setVisibility(showBack ? View.VISIBLE : View.GONE);
            lay_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onTitleBackClicked()) {
                        finish();
                    }
                }
            });
        }
        // 设置右侧文字按钮布局
        if (tv_right != null) {
            tv_right.setText(rightText);
            // textColor is a colour value, as setTextColor(int) expects, not a colour resource ID.
            tv_right.setTextColor(textColor);
            tv_right.setVisibility(showRight ? View.VISIBLE : View.GONE);
            tv_right.setOnClickListener(listener);
        }
    }

    /**
     * 初始化标题栏
     *
     * @param showBack  是否显示返回键
     * @param showRight 是否显示右侧按钮
     * @param title     标题
     * @param listener  右侧按钮的监听
     */
    protected void initTitleBar2(boolean showBack, boolean showRight, String title, View.OnClickListener listener) {
        // 设置标题文字
        if (tv_title_middle != null) {
            tv_title_middle.setText(title);
        }
        if (lay_title_left != null) {
            // 是否显示返回键
            lay_title_left.setVisibility(showBack ? View.VISIBLE : View.GONE);
            lay_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onTitleBackClicked()) {
                        finish();
                    }
                }
            });

        }
        // 设置右侧文字按钮布局
        if (tv_right != null) {
            // This variant hides the text button and uses the image button on the right, applying
            // showRight and the listener to it.
            tv_right.setVisibility(View.GONE);
        }
        // 设置右侧图片按钮布局
        if (iv_right != null) {
            iv_right.setVisibility(showRight ? View.VISIBLE : View.GONE);
            iv_right.setOnClickListener(listener);
        }
    }

    /**
     * 点击返回键后
     *
     * @return 是否执行返回操作
     */
    protected boolean onTitleBackClicked() {
        return true;
    }

    /**
     * 设置顶部标题是否显示
     */
    protected void setShowTitle(boolean showTitle) {
        // Unlike showTitleBar this only stores the flag, so it affects the bar only if called
        // before setContentView.
        this.showTitle = showTitle;
    }

    @Override
    public void requestPermission(int requestCode, String... permission) {
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }

    @Override
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base handler runs first and closes the permission message view before the request
        // code is checked here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 只检查第一个权限的结果
        switch (requestCode) {
            case 1:  // SD卡读写权限
                // As in the base, only the first result decides, and an empty result array
                // triggers no callback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doSDCardPermission();
                }
                break;
            case 2: // 相机权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doCameraPermission();
                }
                break;
        }
    }

    /**
     * SD卡权限申请成功
     */
    public void doSDCardPermission() {

    }

    /**
     * 相机权限申请成功
     */
    public void doCameraPermission() {

    }
}
