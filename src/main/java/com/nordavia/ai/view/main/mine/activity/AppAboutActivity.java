/*
 * Shows the about screen with the installed version string, a registration-number label that opens
 * a web page in the browser, a rating shortcut and a manual update check. The update check is
 * asynchronous. A click shows a loading indicator and asks AppConfigModel for update data, and the
 * result comes back through one of the two ActionGetAppUpdate callbacks, each of which closes the
 * indicator first. An update is offered only when the first returned entry carries a higher
 * internal version code than the installed build.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.AppRatingUtils;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppGetUpdateInfo;
import com.nordavia.ai.lib_network.interfacee.AppConfigContract;
import com.nordavia.ai.lib_network.model.AppConfigModel;
import com.nordavia.ai.lib_network.utils.HeaderUtils;
import com.nordavia.ai.utils.UrlUtils;

import java.util.List;

public class AppAboutActivity extends BaseTitleActivity implements View.OnClickListener, AppConfigContract.ActionGetAppUpdateView {
    private TextView tv_app_version, tv_registration_number;
    private Button btn_check_app_update, btn_go_rating;

    /**
     * Built in initVariables with only the last argument, this activity, supplied, so results of
     * getAppUpdateVersion arrive in onActionGetAppUpdateSuccess or onActionGetAppUpdateFailed.
     */
    private AppConfigModel appConfigModel;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_about);
        // 修改状态栏文字颜色为亮色模式
        StatusBarUtil.statusBarLightMode(this);
        // The order matters because initListeners dereferences the views that initViews looks up;
        // calling it first would throw a NullPointerException.
        initVariables();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initVariables() {
        appConfigModel = new AppConfigModel(null, null, this);
    }

    private void initViews() {
        initTitleBar(true, getString(R.string.txt_about));
        tv_registration_number = findViewById(R.id.tv_registration_number);
        tv_app_version = findViewById(R.id.tv_app_version);
        tv_app_version.setText(HeaderUtils.getAppVersion());
        btn_check_app_update = findViewById(R.id.btn_check_app_update);
        btn_go_rating = findViewById(R.id.btn_go_rating);
    }

    private void initListeners() {
        tv_registration_number.setOnClickListener(this);
        btn_check_app_update.setOnClickListener(this);
        btn_go_rating.setOnClickListener(this);
    }

    @Override
    protected int getTitleTopMargin() {
        return DesityUtil.dip2px(this, 40.0F);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_registration_number:
                UrlUtils.goToBrowser(this, "https://ythzxfw.miit.gov.cn/index");
                break;
            case R.id.btn_check_app_update:
                // The indicator stays up until an update callback calls closeLoading, so any new
                // result path added to the model must reach one of them.
                showLoading(getString(R.string.txt_loading));
                appConfigModel.getAppUpdateVersion();
                break;
            case R.id.btn_go_rating:
                AppRatingUtils.rateInChinaStore(this);
                break;
        }
    }

    @Override
    public void onActionGetAppUpdateSuccess(List<AppGetUpdateInfo> appGetUpdateInfoBeans) {
        closeLoading();
        // A null or empty list is reported as "no update", the same as an older version, not as a
        // failure.
        if (appGetUpdateInfoBeans == null || appGetUpdateInfoBeans.isEmpty()) {
            ToastUtils.showLongText(getString(R.string.txt_no_update));
            return;
        }
        // Only the first entry is compared, and any further entries are ignored.
        AppGetUpdateInfo appGetUpdateInfoBean = appGetUpdateInfoBeans.get(0);
        int appVersionCode = HeaderUtils.getAppVersionCode(this);
        // The comparison is strictly greater. With an installed code of 12, a server code of 13
        // hands the entry to the UpdateVersionComponent under the key updateVersion, while 12 or
        // 11 falls to the no-update toast.
        if (appGetUpdateInfoBean.getInternal_version_code() > appVersionCode) {
            // 更新
            CC.obtainBuilder("UpdateVersionComponent")
                    .setContext(this)
                    .addParam("updateVersion", appGetUpdateInfoBean)
                    .build()
                    .call();
        } else {
            ToastUtils.showLongText(getString(R.string.txt_no_update));
        }
    }

    @Override
    public void onActionGetAppUpdateFailed(String errorMessage) {
        closeLoading();
        // The failure string resource is a format pattern with errorMessage substituted in; a null
        // message is rendered as the text "null" by String.format.
        ToastUtils.showLongText(String.format(getString(R.string.txt_check_app_update_failed), errorMessage));
    }

}
