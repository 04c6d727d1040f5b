/*
 * Hosts the main tabbed screen: a non-swipeable pager and a MagicIndicator tab bar that both read
 * one shared menu list. onCreate registers with EventBus and for a local install broadcast, builds
 * the pager and tab bar, requests the detection config, prepares one-tap verification, starts
 * network monitoring and routes any deep link in the launch intent; onDestroy undoes the
 * registrations. EventBus handlers switch tabs after certain events and pass replay-video uploads
 * and retries to ReplayVideoUploadManager off the main thread. The menu list must be filled after
 * both adapters exist, and then both adapters must be notified.
 */
package com.nordavia.ai.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nordavia.ai.R;
import com.nordavia.ai.adapter.MainPagerAdapter;
import com.nordavia.ai.lib_ai.utils.NetworkStateMonitor;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_base.model.NormalQiNiuFileReplayStateEvent;
import com.nordavia.ai.lib_base.model.QiNiuFileReplayStateEvent;
import com.nordavia.ai.lib_base.model.SendVideoEvent;
import com.nordavia.ai.lib_base.model.SwitchMineTabEvent;
import com.nordavia.ai.lib_commin_ui.NoSwipeViewPager;
import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppClientColdSettings;
import com.nordavia.ai.lib_network.interfacee.AppConfigContract;
import com.nordavia.ai.lib_network.model.AppConfigModel;
import com.nordavia.ai.lib_share.AppDeepLinkHelper;
import com.nordavia.ai.lib_update.app.UpdateHelper;
import com.nordavia.ai.lib_upload.ReplayVideoUploadManager;
import com.nordavia.ai.model.main.MainMenuInfoEntity;
import com.nordavia.ai.utils.Utils;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.nordavia.ai.view.main.login.view.FirstPrivacyDialog;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements AppConfigContract.ActionDetectionConfigView, NetworkStateMonitor.NetworkStateListener {
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    long firstTimeClick = 0;
    private AppConfigModel appConfigModel;
    /**
     * Stays null until registerBroadcastReceiver runs, and that method checks it so the receiver
     * is registered at most once.
     */
    private UpdateReceiver receiver = null;
    private NetworkStateMonitor networkMonitor;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Copies the web page route from sourceIntent into the new intent so that handleEntryIntent
     * can act on it after launch. The one-argument overload passes null as sourceIntent.
     */
    public static void start(Context context, Intent sourceIntent) {
        Intent intent = new Intent(context, MainActivity.class);
        AppDeepLinkHelper.copyWebPageRoute(sourceIntent, intent);
        context.startActivity(intent);
    }

    private MainPagerAdapter mainPagerAdapter;
    private NoSwipeViewPager viewPager;
    private CommonNavigatorAdapter commonNavigatorAdapter;
    /**
     * Last count given to updateHomeworkBadge, kept so that a homework tab view built later by
     * getTitleView starts with the current count.
     */
    private int homeworkBadgeCount;
    /**
     * Homework tab view captured in getTitleView. While it is null, updateHomeworkBadge only
     * stores the count.
     */
    private MainMenuItem homeworkMenuItem;
    /**
     * The same instance is given to MainPagerAdapter and read by the tab bar adapter, so entries
     * added in initMenuData reach both once they are notified.
     */
    private final ArrayList<MainMenuInfoEntity> mainMenuInfoEntities = new ArrayList<>();

    /**
     * Returns the pager's current page, or 0 when initView has not yet created the pager.
     */
    public int getCurrentChannel() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.statusBarLightMode(this);
        // EventBus rejects a second registration of the same subscriber, so the check avoids
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerBroadcastReceiver();
        setContentView(R.layout.activity_main);
        // appConfigModel must exist before loadData uses it, and the layout must be set before
        // initView looks up its views.
        initVariables();
        initView();
        loadData();
        checkUpdate();
        preJiGuangLogin();
        // The listener is removed and monitoring stopped in onDestroy.
        networkMonitor = NetworkStateMonitor.getInstance(this);
        networkMonitor.addNetworkStateListener(this);
        networkMonitor.startMonitoring();
        PushAgent.getInstance(MainActivity.this).onAppStart();
        // Both dialog buttons store true, so after either choice the dialog is not shown on later
        // launches.
        if (!SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, false)) {
            showPrivacyDialog();
        }
        // Runs last, after the pager and tab bar exist, so a deep link opens on top of a fully
        // built screen.
        handleEntryIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleEntryIntent reads getIntent(), so the new intent has to be stored first, or the
        // intent that created the activity would be handled again.
        setIntent(intent);
        handleEntryIntent();
    }

    private void handleEntryIntent() {
        // The callback passes the competition id found by the helper to AiGameActivity.
        AppDeepLinkHelper.handleEntryIntent(this, getIntent(),
                aiCompetitionId -> AiGameActivity.start(MainActivity.this, aiCompetitionId));
    }

    private void showPrivacyDialog() {
        FirstPrivacyDialog privacyDialog = new FirstPrivacyDialog(this);
        privacyDialog.show();
        // Accept and cancel do the same thing: store the flag and close the dialog.
        privacyDialog.setInterfaceListener(new FirstPrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
                privacyDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
                privacyDialog.dismiss();
            }
        });
    }

    private void preJiGuangLogin() {
        // Skips initialization when the verification SDK already reports success, for example when
        // this activity is created again.
        if (JVerificationInterface.isInitSuccess()) {
            return;
        }
        JVerificationInterface.init(this, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String msg) {
                LogUtil.log("MainActivity.preJiGuangLogin() code = " + code + " msg = " + msg);
                // LoginActivity is told initialization finished whatever the result code, but
                // pre-login is only tried when the SDK reports success.
                LoginActivity.setJiGuangInit(true);
                if (JVerificationInterface.isInitSuccess()) {
                    // Whatever code1 is, LoginActivity is marked as having finished pre-login.
                    JVerificationInterface.preLogin(MainActivity.this, 5000, (code1, content, operatorReturn) -> {
                        LogUtil.log("MainActivity.preJiGuangLogin() code1 = " + code1 + " content = " + content + " operatorReturn = " + operatorReturn);
                        LoginActivity.setFinishedPreLogin(true);
                    });
                }
            }
        });
    }

    private void initVariables() {
        // The activity is passed as the view that receives onActionDetectionConfigSuccess and
        // onActionDetectionConfigFailed.
        appConfigModel = new AppConfigModel( this, null, null);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android only calls this for configuration changes the activity handles itself, so the
        // pager adapter is notified to refresh its pages instead of relying on a recreate.
        if (mainPagerAdapter != null) {
            mainPagerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(SwitchMineTabEvent event) {
        if (viewPager != null && mainMenuInfoEntities != null) {
            // Index 3 is the fourth entry added in initMenuData, the "我的" tab.
            viewPager.setCurrentItem(3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LoginSuccessedEvent event) {
        // Only a login that arrives from the registration profile page switches back to the first
        // tab.
        if (event != null && event.isFromRegistProfilePage()) {
            if (viewPager != null && mainMenuInfoEntities != null) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBus(SendVideoEvent event) {
        // BACKGROUND mode keeps the upload off the main thread.
        ReplayVideoUploadManager.getInstance().uploadReplayVideo(MainActivity.this, event);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBus(QiNiuFileReplayStateEvent event) {
        if (event != null) {
            int topicId = event.getTopicId();
            // A positive topic id goes to the competition retry, and zero or a negative id goes to
            // the normal retry. For example, 12 calls retryCompetitionUpload(12) and 0 calls
            // retryNormalUpload(0).
            if (topicId > 0) {
                ReplayVideoUploadManager.getInstance().retryCompetitionUpload(MainActivity.this, topicId);
            } else {
                ReplayVideoUploadManager.getInstance().retryNormalUpload(MainActivity.this , topicId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBus(NormalQiNiuFileReplayStateEvent event) {
        if (event != null) {
            ReplayVideoUploadManager.getInstance().retryNormalUpload(MainActivity.this , event.getTopicId());
        }
    }


    private void initView() {
        // The adapter is created while the list is still empty. initMenuData fills the list and
        // notifies it afterwards.
        mainPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), mainMenuInfoEntities);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(mainPagerAdapter);
        // A limit of 3 pages on each side of the current page keeps all four tab fragments alive
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // The indicator is set up before the menu data so that commonNavigatorAdapter already
        // exists when initMenuData notifies it.
        initMagicIndicator();
        initMenuData();
    }

    private void initMenuData() {
        // Each menu type equals its list position. Tab clicks, SwitchMineTabEvent and the homework
        // badge check all rely on that.
        mainMenuInfoEntities.add(new MainMenuInfoEntity(0, "首页", R.drawable.icon_tab_home_selector));
        mainMenuInfoEntities.add(new MainMenuInfoEntity(1, getString(R.string.txt_share_screen), R.drawable.icon_tab_tv_selector));
        mainMenuInfoEntities.add(new MainMenuInfoEntity(2, "作业", R.drawable.icon_tab_task_selector));
        mainMenuInfoEntities.add(new MainMenuInfoEntity(3, "我的", R.drawable.icon_tab_mine_selector));
        if (mainPagerAdapter != null) {
            mainPagerAdapter.notifyDataSetChanged();
        }
        // The pager adapter and then the tab bar adapter are notified, so both redraw with the
        // four entries.
        viewPager.getAdapter().notifyDataSetChanged();
        if (mainPagerAdapter != null) {
            commonNavigatorAdapter.notifyDataSetChanged();
        }
    }

    public void updateHomeworkBadge(int totalCount) {
        // Negative counts become 0, which hides the badge. For example, -3 is stored as 0.
        homeworkBadgeCount = Math.max(totalCount, 0);
        if (homeworkMenuItem != null) {
            homeworkMenuItem.setBadgeCount(homeworkBadgeCount);
        }
    }

    private void loadData() {
        // The loading dialog is closed by either the success or the failure callback.
        showLoading(getString(R.string.txt_loading));
        appConfigModel.getDetectionConfig();
    }

    /**
     * 初始化magicIndicator
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode, with a title weight of 1 for every tab, gives each tab an equal share of
        // the bar width.
        commonNavigator.setAdjustMode(true);
        commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mainMenuInfoEntities == null ? 0 : mainMenuInfoEntities.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final MainMenuInfoEntity entity = mainMenuInfoEntities.get(index);
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(MainActivity.this);
                // The layout's root is a MainMenuItem, so the cast holds. Its onFinishInflate has
                // already found the child views that setData uses.
                final MainMenuItem homeMenuItem = (MainMenuItem) LayoutInflater.from(MainActivity.this).inflate(R.layout.main_pager_title_layout, null);
                homeMenuItem.setData(entity.getAppImgResId(), entity.getName());
                // menu type 2 is the homework tab, which shows the badge
                if (entity.getMenuType() == 2) {
                    // If the titles are rebuilt, this reference moves to the newest homework view.
                    homeworkMenuItem = homeMenuItem;
                    homeMenuItem.setBadgeCount(homeworkBadgeCount);
                }
                commonPagerTitleView.setContentView(homeMenuItem);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        homeMenuItem.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        homeMenuItem.setSelected(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                // A tab click switches the page. ViewPagerHelper.bind reflects page changes back
                // onto the tabs.
                commonPagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
                return commonPagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator line is drawn. The selected tab is shown only through
                // MainMenuItem's selected state.
                return null;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // The binding forwards pager scrolls and selections to the indicator, which calls
        // onSelected and onDeselected on the title views.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The current fragment gets the back press first. The double-press exit applies only
            // when the fragment does not consume it.
            BaseFragment fragment = mainPagerAdapter.getCurrentFragment();
            if (fragment == null || fragment instanceof BaseFragment) {
                if (fragment == null || !fragment.onBackPressed()) {
                    // Example: a press at 10000 ms shows the toast; a press at 11500 ms is within
                    // 2000 ms and exits; a press at 13000 ms instead shows the toast again and
                    // resets the time.
                    if (System.currentTimeMillis() - firstTimeClick > 2000) {
                        ToastUtils.showLongText(getString(R.string.txt_exit_app_tips));
                        firstTimeClick = System.currentTimeMillis();
                    } else {
                        exitApp();
                    }
                }
                // The back key is consumed in both branches, so the default handling does not
                // finish the activity on the first press.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the broadcast, EventBus and network registrations made in onCreate.
        unRegisterBroadcastReceiver();
        EventBus.getDefault().unregister(this);
        if (networkMonitor != null) {
            networkMonitor.removeNetworkStateListener(this);
            networkMonitor.stopMonitoring();
        }
    }

    @Override
    public void doCameraPermission() {
        // Opens the "/qrcode/capture_activity" route through ARouter.
        ARouter.getInstance().build("/qrcode/capture_activity")
                .navigation();
    }


    private void registerBroadcastReceiver() {
        if (receiver == null) {
            receiver = new UpdateReceiver();
            // Only local broadcasts with UpdateHelper.UPDATE_ACTION reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(UpdateHelper.UPDATE_ACTION));
        }
    }

    private void unRegisterBroadcastReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActionDetectionConfigSuccess(AppClientColdSettings response) {
        // The loading dialog is closed before the null check, so a null response still clears it.
        closeLoading();
        if (response == null){
            return;
        }
        LogUtil.log("MainActivity.onActionDetectionConfigSuccess():" + response);
        // Stores the detection interval and default model in shared preferences, where later reads
        // can find them.
        SharedPreferencesUtil.saveIntData(SharedPreferencesUtil.SP_MODEL_DETECTED_INTERVAL, response.getModel_detected_interval());
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_DEFAULT_MODEL, response.getDefault_model());
    }

    @Override
    public void onActionDetectionConfigFailed(String msg) {
        // A failure only closes the loading dialog and leaves any previously saved config values
        // unchanged.
        closeLoading();
    }

    /**
     * Reads the "apk" extra from the update broadcast and starts the install intent that
     * Utils.getInstallApkIntent builds for it.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 安装 apk
            String apk = intent.getStringExtra("apk");
            Intent apkInstallIntent = Utils.getInstallApkIntent(context, apk);
            context.startActivity(apkInstallIntent);
        }
    }

    private void checkUpdate() {

    }

    @Override
    public void onNetworkAvailable(NetworkStateMonitor.NetworkType type) {

    }

    @Override
    public void onNetworkLost() {

    }

    @Override
    public void onNetworkTypeChanged(NetworkStateMonitor.NetworkType networkType) {

    }

}
