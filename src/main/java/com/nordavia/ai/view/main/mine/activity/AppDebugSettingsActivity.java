/*
 * Debug settings screen with three switches whose states are read from and written straight to
 * SharedPreferences, plus a row that opens a bundled HTML demo page in AiGameActivity. Toggling
 * debug mode either way requests external-storage write permission when it is not held, and shows
 * an explanatory overlay first. onRequestPermissionsResult removes that overlay and, on a grant,
 * starts app logging through MyApplication. onDestroy also hides the overlay so it does not
 * outlive the screen.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.nordavia.ai.R;
import com.nordavia.ai.application.MyApplication;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_commin_ui.utils.CommonUiUtils;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.view.main.home.AiGameActivity;

public class AppDebugSettingsActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Each switch is seeded with setChecked in initViews before initListeners attaches its
     * listener, so the seeding does not write the same value back to preferences.
     */
    private Switch switch_debug_mode, switch_upload_screen_record, switch_start_model_calibration;
    private LinearLayout lay_upload_screen_record, lay_h5_video_upload_demo;


    public static void start(Context context) {
        Intent intent = new Intent(context, AppDebugSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_debug_settings);
        // 修改状态栏文字颜色为亮色模式
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUiUtils.hidePermissionMsgView();//隐藏权限窗口
    }

    private void initVariables() {

    }

    private void initViews() {
        initTitleBar(true, getString(R.string.txt_debug_settings));
        switch_debug_mode = findViewById(R.id.switch_debug_mode);
        switch_debug_mode.setChecked(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_APP_DEBUG_MODE, false));

        lay_upload_screen_record = findViewById(R.id.lay_upload_screen_record);
        // The screen-record row is hidden unconditionally. Its switch is still looked up, seeded
        // and wired, but the user cannot reach it on this screen.
        lay_upload_screen_record.setVisibility(View.GONE);
        switch_upload_screen_record = findViewById(R.id.switch_upload_screen_record);
        // Unlike the other two switches, this one defaults to checked when its key has never been
        // written.
        switch_upload_screen_record.setChecked(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_APP_UPLOAD_VIDEO_RECORD, true));
        switch_start_model_calibration = findViewById(R.id.switch_start_model_calibration);
        switch_start_model_calibration.setChecked(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_START_MODEL_CALIBRATION, false));
        lay_h5_video_upload_demo = findViewById(R.id.lay_h5_video_upload_demo);
    }

    private void initListeners() {
        switch_debug_mode.setOnCheckedChangeListener((compoundButton, b) -> {
            // The permission check runs on every toggle, when switching off as well as on.
            boolean hasPermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // not 有权限
            if (!hasPermission) {
                CommonUiUtils.showPermissionMsgView(this, "设别权限使用说明", "用于记录App运行日志，若拒绝授权，将影响上述功能的使用", null);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ACTIVITY_WRITE_STORE_REQ_PERMISSION_CODE);//请求权限
            }
            // The new state is saved whether or not permission is held or later granted; the grant
            // result only decides whether logging is started.
            SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_APP_DEBUG_MODE, b);
        });
        switch_upload_screen_record.setOnCheckedChangeListener((compoundButton, b) -> SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_APP_UPLOAD_VIDEO_RECORD, b));
        switch_start_model_calibration.setOnCheckedChangeListener((compoundButton, b) -> {
            SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_START_MODEL_CALIBRATION, b);
        });
        lay_h5_video_upload_demo.setOnClickListener(this);
    }

    @Override
    protected int getTitleTopMargin() {
        return DesityUtil.dip2px(this, 40.0F);
    }


    /**
     * Request code 0x100, which is 256, links the storage request made by the debug switch to the
     * branch in onRequestPermissionsResult.
     */
    public static final int ACTIVITY_WRITE_STORE_REQ_PERMISSION_CODE = 0x100;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lay_h5_video_upload_demo:
                AiGameActivity.start(this, "file:///android_asset/h5_video_upload_demo.html");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The overlay is hidden for every request code, before the code is checked.
        CommonUiUtils.hidePermissionMsgView();//隐藏权限窗口
        if (requestCode == ACTIVITY_WRITE_STORE_REQ_PERMISSION_CODE) {
            // An empty grantResults array, which Android delivers when a request is interrupted,
            // takes the denial branch and shows the long toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyApplication.getInstance().initLogs();
            } else {
                Toast.makeText(AppDebugSettingsActivity.this, "请设置存储权限,要不您无法记录App运行日志", Toast.LENGTH_LONG).show();
            }
        }
    }
}
