/*
 * Lists four legal documents (service agreement, privacy policy, membership agreement and
 * auto-renewal agreement) and opens each in the in-app web view at a URL supplied by UrlUtils. The
 * two membership-related rows are hidden while the SP_KEY_IS_APP_STORE_CHECKING preference is
 * true. They are shown when it is false or has never been written. The preference is read only in
 * initViews, so a change applies the next time this screen is created.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.utils.UrlUtils;

public class AppUserAgreementActivity extends BaseTitleActivity implements View.OnClickListener  {

    private LinearLayout lay_user_service_agreement, lay_privacy_agreement, lay_member_agreement, lay_auto_renewal_agreement;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppUserAgreementActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_user_agreement);
        // 修改状态栏文字颜色为亮色模式
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initVariables() {

    }

    private void initViews() {
        initTitleBar(true, getString(R.string.user_agreement2));
        lay_user_service_agreement = findViewById(R.id.lay_user_service_agreement);
        lay_privacy_agreement = findViewById(R.id.lay_privacy_agreement);
        lay_member_agreement = findViewById(R.id.lay_member_agreement);
        // Evaluates to VISIBLE when the checking flag is false or absent, and to GONE when it is
        // true.
        lay_member_agreement.setVisibility(!SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? View.VISIBLE : View.GONE);
        lay_member_agreement.setVisibility(!SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? View.VISIBLE : View.GONE);
        lay_auto_renewal_agreement = findViewById(R.id.lay_auto_renewal_agreement);
        // The branches are written in the opposite order to lay_member_agreement, but the result
        // is the same, so the two rows always share one visibility.
        lay_auto_renewal_agreement.setVisibility(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? View.GONE : View.VISIBLE);
    }

    private void initListeners() {
        lay_user_service_agreement.setOnClickListener(this);
        lay_privacy_agreement.setOnClickListener(this);
        // A GONE row cannot be tapped, so the membership and auto-renewal cases in onClick are
        // reached only while the checking flag is off.
        lay_member_agreement.setOnClickListener(this);
        lay_auto_renewal_agreement.setOnClickListener(this);
    }

    @Override
    protected int getTitleTopMargin() {
        return DesityUtil.dip2px(this, 40.0F);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_user_service_agreement:
                UrlUtils.goToWebView(this, UrlUtils.getUserAgreementUrl());
                break;
            case R.id.lay_privacy_agreement:
                UrlUtils.goToWebView(this, UrlUtils.getPrivacyPolicyUrl());
                break;
            case R.id.lay_member_agreement:
                UrlUtils.goToWebView(this, UrlUtils.getVipMemberUrl());
                break;
            case R.id.lay_auto_renewal_agreement:
                UrlUtils.goToWebView(this, UrlUtils.getVipRenewUrl());
                break;
        }
    }

}
