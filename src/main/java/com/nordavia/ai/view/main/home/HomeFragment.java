/*
 * Shows the home screen: a header with today's exercise minutes, avatar and dance-age label, and a
 * tab strip over a ViewPager of course fragments. Tabs are built only after the tab-list request
 * returns in onActionGetTabSuccess; its result decides whether an extra game tab is appended, and
 * that tab opens AiGameActivity instead of a page. Login state is read from the stored token each
 * time it is needed, and EventBus events for login, logout, banner data and game-tab requests
 * update the header or reload the child fragments. Picking a dance age in the bottom popup saves
 * it through loginModel, and the success callback refreshes the label and broadcasts
 * RefreshRecommendMovesEvent.
 */
package com.nordavia.ai.view.main.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.DanceAgeAdapter;
import com.nordavia.ai.adapter.ViewPagerAdapter;
import com.nordavia.ai.application.MyApplication;
import com.nordavia.ai.lib_base.model.GetUserInfoSuccessedEvent;
import com.nordavia.ai.lib_base.model.HomeTopBannerEvent;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_base.model.LogoutSuccessedEvent;
import com.nordavia.ai.lib_base.model.RefreshRecommendMovesEvent;
import com.nordavia.ai.lib_base.model.SwitchToAiGameTabEvent;
import com.nordavia.ai.lib_commin_ui.DisableableViewPager;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_commin_ui.magicindicator.HomeTabItem;
import com.nordavia.ai.lib_commin_ui.utils.GridSpacingItemDecoration;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppSaveStudent;
import com.nordavia.ai.lib_network.bean.HomeTabResp;
import com.nordavia.ai.lib_network.interfacee.AIGameDataContract;
import com.nordavia.ai.lib_network.interfacee.LoginDataContract;
import com.nordavia.ai.lib_network.model.HomeForGameModel;
import com.nordavia.ai.lib_network.model.LoginModel;
import com.nordavia.ai.model.home.DanceAgeOption;
import com.nordavia.ai.view.main.login.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements LoginDataContract.ActionSaveStudentView, AIGameDataContract.ActionTabView {
    private DisableableViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Filled once when the class loads, from the app-store-checking flag stored at that moment;
     * initVariables and setupTabs later replace it, so the tab strip always reads the latest
     * assignment.
     */
    private static List<Integer> TAB_TEXT_IDS = Arrays.asList(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING,false)?R.string.txt_home_tab_ai2:R.string.txt_home_tab_ai,
            SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING,false)?R.string.txt_home_tab_vip2:R.string.txt_home_tab_vip);
    public static final int FRAGMENT_AI_POSITION = 0;

    private AiContentFragment aiContentFragment;
    private VipFragment vipFragment;

    /**
     * Popup choices in display order; each pairs a label with the type value that is sent to
     * saveStudent, so the grid shows types 1, 2, 3 and then 0.
     */
    private static List<DanceAgeOption> SELECT_DANCE_AGE_OPTIONS = Arrays.asList(new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_1), 1), new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_2), 2),
            new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_3), 3), new DanceAgeOption(MyApplication.getInstance().getString(R.string.txt_dance_age_type_0), 0));
    private PopupWindow selectDanceAgePopupWindow;
    /**
     * Type last tapped in the popup, compared against currentDanceAge to skip saves that would
     * change nothing.
     */
    private int selectDanceAge = 0;
    /**
     * Type currently shown in the header; set only by refreshDanceAge and passed to the adapter so
     * the popup opens with it preselected.
     */
    private int currentDanceAge = 0;
    private LinearLayout lay_today_exercise_minutes;
    private TextView tv_today_exercise_minutes;
    private ImageView iv_avatar;
    private TextView tv_dance_years;
    private ImageView iv_blow_arrow;
    private LoginModel loginModel;
    private HomeForGameModel gameModel;
    private static final String TAG = "HomeFragment";
    private String aiGameUrl;
    /**
     * Index of the game tab in TAB_TEXT_IDS, or -1 when the tab list did not enable it;
     * openAiGamePage refuses to run while it is -1.
     */
    private int aiGameTabPosition = -1;

    public static Fragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        // In app-store-checking mode only the single AI title is kept, replacing the two-entry
        // list built at class load.
        if (SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING,false)) {
            TAB_TEXT_IDS = Arrays.asList(R.string.txt_home_tab_ai2);
        }
        // Each model is given only this fragment's matching view role: save-student callbacks for
        // loginModel and tab-list callbacks for gameModel. initViews calls gameModel, so this must
        // run before it.
        loginModel = new LoginModel(null, null, null, this, null, null);
        gameModel = new HomeForGameModel(this, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard avoids a second registration when the view is recreated while the fragment
        // instance, whose unregister happens only in onDestroy, is still alive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUIStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup holds the activity window dim state and its own window, so it is closed here
        // rather than left showing after the fragment is gone.
        if (selectDanceAgePopupWindow != null && selectDanceAgePopupWindow.isShowing()) {
            selectDanceAgePopupWindow.dismiss();
        }
        //反注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LoginSuccessedEvent event) {
        // After login the header visibility updates, the child pages reload their data, and the
        // device is bound using the channel stored under key_home_bind_channel, or an empty string
        // when none is stored.
        refreshUIStatus();
        if (aiContentFragment != null) {
            aiContentFragment.doLoadData(false);
        }
        if (vipFragment != null) {
            vipFragment.loadVipData();
        }
        gameModel.bindDevice(SharedPreferencesUtil.getStringData("key_home_bind_channel", ""));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LogoutSuccessedEvent event) {
        if (vipFragment != null) {
            vipFragment.loadVipData();
        }
        // Logout resets only the avatar here; the exercise row is hidden by refreshUIStatus on the
        // next resume.
        iv_avatar.setImageResource(R.drawable.icon_no_login);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(SwitchToAiGameTabEvent event) {
        Log.d(TAG, "receive SwitchToAiGameTabEvent, open AiGameActivity directly");
        openAiGamePage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(HomeTopBannerEvent event) {
        if (event == null) {
            return;
        }
        // The minutes string resource is a format pattern filled with the banner's today_duration
        // value.
        tv_today_exercise_minutes.setText(String.format(getString(R.string.txt_today_exercise_minutes), event.getToday_duration()));
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        // The avatar is replaced only when the event carries one and a token exists; otherwise the
        // previous image stays.
        if (!TextUtils.isEmpty(event.getAvatar()) && !TextUtils.isEmpty(token)) {
            ImageLoaderManager.getInstance().displayImageForCircle(iv_avatar, event.getAvatar());
        }
        refreshDanceAge(event.getDance_age_type());
    }

    /**
     * The label defaults to the not-logged-in text and is replaced only when a token exists.
     * Example: logged in with type 2 gives txt_dance_age_year formatted with the type_2 label,
     * type 0 uses its own label without the year pattern, and a type outside 0 to 4 keeps the
     * not-logged-in text even when logged in.
     */
    private void refreshDanceAge(int danceAgeType) {
        currentDanceAge = danceAgeType;
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        String danceAgeString = getString(R.string.txt_not_login);
        if (!TextUtils.isEmpty(token)) {
            switch (danceAgeType) {
                case 0:
                    danceAgeString = getString(R.string.txt_dance_age_type_0);
                    break;
                case 1:
                    danceAgeString = String.format(getString(R.string.txt_dance_age_year), getString(R.string.txt_dance_age_type_1));
                    break;
                case 2:
                    danceAgeString = String.format(getString(R.string.txt_dance_age_year), getString(R.string.txt_dance_age_type_2));
                    break;
                case 3:
                    danceAgeString = String.format(getString(R.string.txt_dance_age_year), getString(R.string.txt_dance_age_type_3));
                    break;
                case 4:
                    danceAgeString = String.format(getString(R.string.txt_dance_age_year), getString(R.string.txt_dance_age_type_4));
                    break;
            }
        }
        tv_dance_years.setText(danceAgeString);
        // The arrow signals that the label can be tapped to edit, so it is hidden when logged out.
        iv_blow_arrow.setVisibility(TextUtils.isEmpty(token) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initViews(View view) {
        lay_today_exercise_minutes = view.findViewById(R.id.lay_today_exercise_minutes);
        // refreshUIStatus uses lay_today_exercise_minutes, so it can only run after that lookup;
        // the remaining views are found afterwards.
        refreshUIStatus();
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        tv_today_exercise_minutes = view.findViewById(R.id.tv_today_exercise_minutes);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        tv_dance_years = view.findViewById(R.id.tv_dance_years);
        iv_blow_arrow = view.findViewById(R.id.iv_blow_arrow);
        // 加载tab信息
        gameModel.getTabList();
        isLoginReportDeviceToken();
    }

    /**
     * Logged-out users get a device binding with an empty channel here; logged-in binding happens
     * in the login event handler with the stored channel.
     */
    private void isLoginReportDeviceToken() {
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            gameModel.bindDevice("");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Logged-out taps go to the login screen instead of opening the popup.
        tv_dance_years.setOnClickListener(view -> {
            String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
            if (TextUtils.isEmpty(token)) {
                LoginActivity.start(getContext());
                return;
            }
            showSelectDanceAgePopupWindow();
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Paging is turned back on every time a page is selected, in case anything
                // disabled swiping.
                viewPager.setPagingEnabled(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
    }

    /**
     * A new popup and adapter are built on every call. The layout is measured with UNSPECIFIED
     * specs to get its natural height, which becomes the popup height, and the popup is focusable.
     */
    private void showSelectDanceAgePopupWindow() {
        View parentLayout = LayoutInflater.from(getContext()).inflate(R.layout.lay_select_dance_age, null);
        parentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = parentLayout.getMeasuredHeight();
        selectDanceAgePopupWindow = new PopupWindow(parentLayout, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        RecyclerView rv_options = parentLayout.findViewById(R.id.rv_options);
        rv_options.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Nine dp of spacing between cells, converted to pixels for the three-column grid
        // decoration.
        int spacingInPixels = DesityUtil.dip2px(getContext(), 9);
        rv_options.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels));
        DanceAgeAdapter danceAgeAdapter = new DanceAgeAdapter(SELECT_DANCE_AGE_OPTIONS, currentDanceAge);
        // A save is sent only when the tapped type differs from the shown one; the loading
        // indicator it opens is closed by the save success or failure callback. The popup closes
        // in both cases.
        danceAgeAdapter.setOnItemClickListener((position, type) -> {
            selectDanceAge = type;
            danceAgeAdapter.setSelectedPosition(position);
            if (selectDanceAge != currentDanceAge) {
                showLoading(getString(R.string.txt_loading));
                loginModel.saveStudent(null, 0, null, null, -1, selectDanceAge);
            }
            selectDanceAgePopupWindow.dismiss();
        });
        rv_options.setAdapter(danceAgeAdapter);
        ImageView img_close = parentLayout.findViewById(R.id.img_close);
        // Touches are consumed; a release above the top of pop_layout, the transparent area over
        // the sheet, closes the popup.
        parentLayout.setOnTouchListener((view, motionEvent) -> {
            int top = parentLayout.findViewById(R.id.pop_layout).getTop();
            int y = (int) motionEvent.getY();
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (y < top) {
                    selectDanceAgePopupWindow.dismiss();
                }
            }
            return true;
        });
        img_close.setOnClickListener(view -> {
            selectDanceAgePopupWindow.dismiss();
        });
        //动画效果 从底部弹起
        selectDanceAgePopupWindow.setAnimationStyle(R.style.take_photo_anim);
        // The activity window is dimmed while the popup shows; the dismiss listener below undoes
        // it, whatever way the popup is closed.
        final Window window = getActivity().getWindow();
        selectDanceAgePopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            //dismiss时恢复原样
            window.setAttributes(lp);
        });
        //在底部显示
        selectDanceAgePopupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
        //让底部背景变暗
        WindowManager.LayoutParams lp = window.getAttributes();
        // Half alpha together with FLAG_DIM_BEHIND darkens the screen behind the sheet.
        lp.alpha = 0.5f;// 0.5 ~ 1.0f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * The exercise-minutes row is shown only when a token is stored.
     */
    private void refreshUIStatus() {
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        lay_today_exercise_minutes.setVisibility(TextUtils.isEmpty(token) ? View.GONE : View.VISIBLE);
    }

    /**
     * 根据动态tab列表设置ViewPager内容及indicator标题
     */
    private void setupTabs(boolean hasAiGameTab, String aiGameUrl) {
        // Only real pages get fragments; the game tab has a title but no fragment, because tapping
        // it opens an activity. Example: not checking with the game tab gives titles AI, VIP,
        // game, fragments AI and VIP, and aiGameTabPosition 2; checking with the game tab gives
        // titles AI2, game2, fragment AI only, and position 1.
        List<Fragment> fragmentList = new ArrayList<>();
        boolean isAppStoreChecking = SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false);

        // 保存url，tab顺序为 AI课程 --> VIP课程 --> AI对战场
        this.aiGameUrl = aiGameUrl;
        Log.d(TAG, "setupTabs: hasGame=" + hasAiGameTab + ", aiGameUrl=" + this.aiGameUrl + ", isAppStoreChecking=" + isAppStoreChecking);

        // 初始化Fragment
        aiContentFragment = AiContentFragment.newInstance();
        vipFragment = VipFragment.newInstance();
        fragmentList.add(aiContentFragment);
        if (!isAppStoreChecking) {
            fragmentList.add(vipFragment);
        }

        // Reset first so a later call whose result has no game tab clears an earlier position.
        aiGameTabPosition = -1;
        if (isAppStoreChecking) {
            TAB_TEXT_IDS = Arrays.asList(R.string.txt_home_tab_ai2);

        } else {
            TAB_TEXT_IDS = Arrays.asList(R.string.txt_home_tab_ai, R.string.txt_home_tab_vip);
        }
        if (hasAiGameTab) {
            // Taken before the list is replaced, so it equals the number of regular tabs, which is
            // the index where the game title is appended.
            aiGameTabPosition = TAB_TEXT_IDS.size();
            if (!isAppStoreChecking) {
                TAB_TEXT_IDS = Arrays.asList(R.string.txt_home_tab_ai, R.string.txt_home_tab_vip, R.string.txt_home_tab_ai_game);
            } else {
                TAB_TEXT_IDS = Arrays.asList(R.string.txt_home_tab_ai2, R.string.txt_home_tab_ai_game2);
            }
        }

        Log.d(TAG, "setupTabs result: tabCount=" + TAB_TEXT_IDS.size() + ", fragmentCount=" + fragmentList.size() +
                ", aiGameTabPosition=" + aiGameTabPosition);
        // Child fragments use this fragment's own manager, so their lifecycle follows the home
        // fragment.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragmentList));
        binMagicIndicator();
    }


    /**
     * The tab count comes from TAB_TEXT_IDS, so it can be one higher than the pager's page count
     * when the game tab exists.
     */
    private void binMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TAB_TEXT_IDS.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(getContext());
                final HomeTabItem patientSutaiTabItem = (HomeTabItem) LayoutInflater.from(getContext()).inflate(R.layout.home_pager_title_layout, null);
                patientSutaiTabItem.setData(getString(TAB_TEXT_IDS.get(i)));
                commonPagerTitleView.setContentView(patientSutaiTabItem);
                // Resource ids are compared because a tab is identified by its title, matching
                // isAiGameTab.
                if (TAB_TEXT_IDS.get(i) == R.string.txt_home_tab_ai_game || TAB_TEXT_IDS.get(i) == R.string.txt_home_tab_ai_game2) {
                    patientSutaiTabItem.setHotIconVisible(true);
                } else {
                    patientSutaiTabItem.setHotIconVisible(false);
                }

                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        patientSutaiTabItem.setSelected(true);
                        // The first tab is inset 12 dp and the others 30 dp; padding is set only
                        // on selection and stays after deselection.
                        if (index == 0) {
                            patientSutaiTabItem.setPadding(DesityUtil.dip2px(getContext(), 12), 0, 0, 0);
                        } else {
                            patientSutaiTabItem.setPadding(DesityUtil.dip2px(getContext(), 30), 0, 0, 0);
                        }

                    }

                    @Override
                    public void onDeselected(int i, int i1) {
                        patientSutaiTabItem.setSelected(false);
                    }

                    @Override
                    public void onEnter(int index, int totalPager, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onLeave(int index, int totalPager, float leavePercent, boolean leftToRight) {


                    }
                });
                // The click handler checks the title at the time of the click and either opens the
                // game page or moves the pager to index i, which for regular tabs matches the
                // fragment order.
                commonPagerTitleView.setOnClickListener(view -> {
                    // "AI对战场"tab点击直接打开AiGameActivity，不切换ViewPager
                    if (isAiGameTab(i)) {
                        Log.d(TAG, "tab click: index=" + i + " is AiGame tab, open activity instead of switching ViewPager");
                        openAiGamePage();
                    } else {
                        Log.d(TAG, "tab click: index=" + i + " switch ViewPager page");
                        viewPager.setCurrentItem(i);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // A transparent line hides the sliding indicator, so selection shows only through
                // the title item's selected state.
                linePagerIndicator.setColors(Color.TRANSPARENT);
                return linePagerIndicator;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards pager swipes to the indicator so title selection follows the current
        // page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * 判断指定位置是否为"AI对战场"Tab（通过tab标题判断）
     */
    private boolean isAiGameTab(int position) {
        // The bounds check returns false for indices outside the current title list instead of
        // throwing.
        return position >= 0 && position < TAB_TEXT_IDS.size() &&
                (TAB_TEXT_IDS.get(position) == R.string.txt_home_tab_ai_game || TAB_TEXT_IDS.get(position) == R.string.txt_home_tab_ai_game2);
    }

    /**
     * 打开AI游戏页面，url为空时提示
     */
    private void openAiGamePage() {
        // Opening fails with a toast both when the tab list has not enabled the game tab, which
        // includes before the tab request returns, and when its URL is empty.
        if (aiGameTabPosition == -1 || TextUtils.isEmpty(aiGameUrl)) {
            Log.w(TAG, "openAiGamePage aborted: aiGameTabPosition=" + aiGameTabPosition + ", aiGameUrl=" + aiGameUrl);
            ToastUtils.showLongText(getString(R.string.txt_url_empty));
            return;
        }
        Log.d(TAG, "openAiGamePage: start AiGameActivity, url=" + aiGameUrl);
        AiGameActivity.start(requireContext(), aiGameUrl);
    }

    @Override
    public void onActionSaveStudentSuccess(AppSaveStudent bean) {
        closeLoading();
        refreshDanceAge(bean.getDance_age_type());
        // 通知刷新推荐动作
        EventBus.getDefault().post(new RefreshRecommendMovesEvent());
    }

    @Override
    public void onActionSaveStudentFailed(String errorInfo) {
        // The server message is shown when present, otherwise a generic save-failed text.
        ToastUtils.showLongText(TextUtils.isEmpty(errorInfo) ? getString(R.string.txt_save_failed) : errorInfo);
        closeLoading();
    }

    @Override
    public void onActionGetTabSuccess(List<HomeTabResp> tabs) {
        // The first tab is read only for logging.
        HomeTabResp firstTab = null;
        if (tabs != null && !tabs.isEmpty()) {
            firstTab = tabs.get(0);
        }
        Log.d("ydd", "firstTab == " + (firstTab == null ? "empty" : firstTab.getName()));
        // 解析AI游戏tab信息
        AiGameTabInfo info = AiGameTabInfoHelper.resolve(tabs);
        Log.d(TAG, "onActionGetTabSuccess: hasGameRanking=" + info.isEnabled() + ", gameUrl=" + info.getUrl());
        setupTabs(info.isEnabled(), info.getUrl());
        closeLoading();

    }

    @Override
    public void onActionGetTabFailed(String errorInfo) {
        // On failure only a toast is shown; setupTabs is not called and the tab strip is not
        // built.
        closeLoading();
        ToastUtils.showLongText(TextUtils.isEmpty(errorInfo) ? getString(R.string.data_not_ready) : errorInfo);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_layout;
    }

    /**
     * Receives user-info events without acting on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(GetUserInfoSuccessedEvent event) {
    }
}
