/*
 * Base activity that screens can extend. On creation it caches a LayoutInflater and makes the
 * status bar transparent. If the device reports a network error, it shows a prompt dialog that
 * offers to open wireless settings. It also wraps runtime permission checks and requests, and
 * routes granted results for request codes 1 and 2 to overridable callbacks. Font scale is pinned
 * to 1.0 whenever resources are read and on configuration changes, so text size ignores the system
 * font setting.
 */
package com.nordavia.ai.lib_commin_ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nordavia.ai.lib_commin_ui.PromptDialogFragment;
import com.nordavia.ai.lib_commin_ui.R;
import com.nordavia.ai.lib_commin_ui.loading.LoadingViewFactory;
import com.nordavia.ai.lib_commin_ui.utils.CommonUiUtils;
import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.NetWorkInfoUtils;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;

/**
 * 全部Activity的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created lazily in onCreate, and only when the network check fails, so it is null otherwise;
     * onDestroy relies on that null to skip dismissal.
     */
    private PromptDialogFragment networkErrorTipsDialogFragment;// 网络错误提示弹框

    /**
     * Set in onCreate; subclasses such as the title activity inflate with it, so they must not use
     * it before super.onCreate has run.
     */
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取系统的LayoutInflater对象
        inflater = LayoutInflater.from(this);
        // 状态栏的适配
        StatusBarUtil.transparencyBar(this);

        // Subclasses opt out by overriding isShowNetErrorTips to return false; the check runs once
        // per creation, so losing the network later does not bring up the dialog.
        if (isShowNetErrorTips() && NetWorkInfoUtils.isNetWorkError(this)) {
            if (networkErrorTipsDialogFragment == null) {
                networkErrorTipsDialogFragment = new PromptDialogFragment(this);
            }
            networkErrorTipsDialogFragment.setContent(R.string.txt_network_error)
                    .setMissText(R.string.txt_talk_later)
                    .setSureText(R.string.txt_settings)
                    .setMissOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    networkErrorTipsDialogFragment.dismiss();
                }
            }).setSureOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    // If no activity handles the wireless settings action, the exception is caught
                    // and a toast is shown instead of crashing.
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showLongText(getString(R.string.txt_not_found_settings));
                    }
                }
            });
            // An empty tag is passed, so the dialog cannot be looked up by tag later.
            networkErrorTipsDialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity that owns it.
        if (networkErrorTipsDialogFragment != null) {
            networkErrorTipsDialogFragment.dismiss();
        }
    }

    public void requestPermission(int requestCode, String... permission) {
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }

    /**
     * Returns false at the first permission not granted; called with no arguments, the loop never
     * runs and the result is true.
     */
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
        //关闭权限提醒
        CommonUiUtils.hidePermissionMsgView();

        // 只检查第一个权限的结果
        switch (requestCode) {
            case 1:  // SD卡读写权限
                // Only the first result is checked, so for code 1 with results {GRANTED, DENIED}
                // doSDCardPermission still runs. An empty array, as when the request is cancelled,
                // calls nothing. Request codes other than 1 and 2 are ignored.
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

    /**
     * 设置是否显示网络错误提示
     * @return 默认是true
     */
    protected boolean isShowNetErrorTips() {
        return true;
    }

    protected void showLoading(String hint) {
        // The keyboard is closed before the loading view appears so it does not cover it.
        DesityUtil.closeKeyBoard(this);
        LoadingViewFactory.instance().showLoading(this, hint);
    }

    protected void closeLoading() {
        LoadingViewFactory.instance().closeLoading();
    }

    /**
     * 全屏，隐藏状态栏
     */
    public void fullScreen(){
        // IMMERSIVE_STICKY with the hide flags lets a swipe reveal the bars briefly before they
        // hide again, and the LAYOUT flags lay content out as if the bars were absent so it does
        // not jump when they show.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(option);
    }

    /**
     * 关闭键盘事件
     */
    protected void hideSoftKeyboard(Activity activity) {
        // Only acts when the given activity has a focused view; with none, nothing is changed.
        View view = activity.getCurrentFocus();
        // 如果输入法在窗口上已经显示，则隐藏，反之则显示
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            // 隐藏输入法
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    /**
     * 修改字体大小
     */
    @Override
    public Resources getResources() {
        // Every resource lookup passes through fixFontScale, so a system font scale such as 1.3 is
        // reset to 1.0 before the Resources are returned.
        Resources resources = super.getResources();
        fixFontScale(resources);
        return resources;
    }

    /**
     * 修复 系统字体大小 被改变
     */
    private void fixFontScale(Resources resources) {
        android.content.res.Configuration configuration = resources.getConfiguration();
        // The check skips updateConfiguration when the scale is already 1.0, so repeated
        // getResources calls do no extra work.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 如果判断不是默认 fontScale，则recreate()重建Activity，加载新的Configuration
        if (newConfig.fontScale != 1.0f) {
            fixFontScale(getResources());
            // Recreating reloads the layouts, so views already inflated at the old scale are
            // rebuilt with the reset 1.0 scale.
            recreate();
        }
    }

}
