/*
 * Drives the AI practice home screen: initViews binds the widgets, initListeners wires clicks and
 * pull-to-refresh, and initDatas, loadData and EventBus events ask HomeModel and HomeForGameModel
 * for top-bar moves, banners, hot moves, recommendation categories and lists, advanced
 * recommendations and game info. Each reply comes back through the contract callbacks this class
 * implements, which fill or hide the matching section. The top carousel sets
 * currentSelectedCustomMove, which drives the duration text and its +/- buttons; the start button
 * then opens ActionDetailActivity with that move and the chosen duration. Paging state (pageNo)
 * and the tab arrays are shared between tab clicks, refresh and the list callbacks. Login state is
 * judged each time by whether the stored token is empty.
 */
package com.nordavia.ai.view.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.AdvancedRecommendExerciseAdapter;
import com.nordavia.ai.adapter.CommonExerciseAdapter;
import com.nordavia.ai.adapter.HomeFirstNewBannerAdapter;
import com.nordavia.ai.adapter.HomeGameRankingAdapter;
import com.nordavia.ai.adapter.HomeSecondBannerAdapter;
import com.nordavia.ai.adapter.HomeTopBannerAdapter;
import com.nordavia.ai.adapter.NewRecommendExerciseAdapter;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_base.model.GetUserInfoSuccessedEvent;
import com.nordavia.ai.lib_base.model.HomeTopBannerEvent;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_base.model.LogoutSuccessedEvent;
import com.nordavia.ai.lib_base.model.PractiseFinishedEvent;
import com.nordavia.ai.lib_base.model.RefreshRecommendMovesEvent;
import com.nordavia.ai.lib_base.model.SwitchToAiGameTabEvent;
import com.nordavia.ai.adapter.BannerAdapter;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppAdvanceRecommendMove;
import com.nordavia.ai.lib_network.bean.AppHomeBanner;
import com.nordavia.ai.lib_network.bean.AppHomeTopBarInfo;
import com.nordavia.ai.lib_network.bean.AppHotMove;
import com.nordavia.ai.lib_network.bean.AppNewRecommendMove;
import com.nordavia.ai.lib_network.bean.AppRecommendCategory;
import com.nordavia.ai.lib_network.bean.AppRecommendMove;
import com.nordavia.ai.lib_network.bean.GameInfoResp;
import com.nordavia.ai.lib_network.interfacee.AIGameDataContract;
import com.nordavia.ai.lib_network.interfacee.HomeDataContract;
import com.nordavia.ai.lib_network.model.HomeForGameModel;
import com.nordavia.ai.lib_network.model.HomeModel;
import com.nordavia.ai.lib_network.utils.DateUtils;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.ComplexViewMF;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.gongwen.marqueen.MarqueeFactory;
import com.gongwen.marqueen.MarqueeView;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: Ai陪练首页面
 */
public class AiContentFragment
        extends BaseFragment
        implements View.OnClickListener, HomeDataContract.ActionGetHotMovesView,
        HomeDataContract.ActionGetRecommendMovesEndView, HomeDataContract.ActionGetHomeBannerView,
        HomeDataContract.ActionGetHomeTopBarInfoView, HomeDataContract.ActionGetNewRecommendMovesEndView,
        HomeDataContract.ActionGetAdvancedRecommendMovesView,
        HomeDataContract.ActionGetRecommendCategoryView, AIGameDataContract.ActionGameInfoView {
    private ImageView iv_start_ai;
    private ImageView iv_decrease_practise_duration;
    private ImageView iv_increase_practise_duration;

    private ImageView iv_left_arrow;
    private ImageView iv_right_arrow;

    /**
     * Top carousel of moves built in initTopBanners; its selected page sets
     * currentSelectedCustomMove, and the left and right arrows page it through previousPage and
     * nextPage.
     */
    private BannerViewPager first_banner_View;
    //首页的配置轮播图
    private BannerViewPager first_new_banner_view;
    //首页的更多界面点击轮播图
    private BannerViewPager second_banner_view;
    //首页中间的banner;

    private BannerViewPager middle_banner_view;

    /**
     * Pull-to-refresh container; initViews turns load-more off, and the refresh listener restarts
     * every request through doLoadData.
     */
    private RefreshLayout refreshLayout;
    private ClassicsFooter refreshFooter;

    private LinearLayout lay_tab_container;
    private LinearLayout ll_recommend_exercises_empty;
    private TextView tv_recommend_exercises_empty_tips;
    private RecyclerView rv_recommend_practice;

    private LinearLayout lay_recommend_practice;
    private RecyclerView rv_advanced_recommendations;
    private LinearLayout lay_advanced_recommend_practice;
    private LinearLayout gameLayout;
    private RecyclerView gameRankingRv;
    private ImageView fastRegistImg, look_game_img,iv_avatar;
    private ConstraintLayout registed_layout;
    private LinearLayout no_regist_layout, small_layout;
    private TextView ranking_num_tv, dis_day_tv;

    // 小跑马灯
    private SimpleMarqueeView<String> smallMarqueeView;

    //报名跑马灯
    private MarqueeView topMarqueeView;

    /**
     * Besides the request size, this is the threshold in onActionGetNewRecommendMovesSuccess: a
     * server total above 5 shows the "more recommended moves" entry.
     */
    public static final int MAX_RECOMMENT_MOVES_COUNT = 5;//请求的推荐动作列表最大值

    /**
     * Paging state shared by several paths: handleTabClick sets it to 1, pull-to-refresh sets it
     * to 0 and load-more adds 1. The list callbacks read it, so 0 means an empty reply shows the
     * empty page and 1 means the list is cleared before rows are added.
     */
    private int pageNo = 1;//推荐列表分页数的初始值

    /**
     * Backing list handed to NewRecommendExerciseAdapter; it is cleared on page 1 and appended to
     * by setupNewRecommendExerciseLists, so rows from earlier pages stay unless a page-1 reply
     * clears them.
     */
    private List<AppNewRecommendMove.RowsBean> recommendExercises = new ArrayList<>();//新推荐动作列表

    private NewRecommendExerciseAdapter recommendExerciseAdapter;

    /**
     * Index of the tab last clicked; RefreshRecommendMovesEvent puts it back to 0 before the
     * categories reload.
     */
    private int tabIndex = 0; // 当前选中tab的索引

    private List<AppAdvanceRecommendMove.RowsBean> advancedRecommendExerList = new ArrayList<>();//进阶推荐动作列表

    private AdvancedRecommendExerciseAdapter advancedRecommendExerciseAdapter;

    /**
     * Holds every category from the last reply, index-aligned with the tabs, so handleTabClick can
     * read a tab's type by its position.
     */
    private List<AppRecommendCategory> recommendCategories = new ArrayList<>();//推荐分类列表

    /**
     * Start as empty arrays in initViews so showRecommendExercisesEmptyPage and the loop in
     * handleTabClick work before any categories arrive; setupRecommendCategoryTabs replaces both
     * with arrays of at most six.
     */
    private LinearLayout[] tabLayouts; // 添加的tab的layout数组
    private TextView[] tabTitles; // 添加的tab的text数组

    /**
     * Move on the selected page of the top carousel; null until the carousel's first layout pass,
     * and read by the start button and by both duration-range checks.
     */
    private AppHomeTopBarInfo.CategoriesBean.MovesBean currentSelectedCustomMove;


    private TextView tv_practise_duration;

    private LinearLayout lay_hot_practice;
    private CardView lay_left_hot_practice;
    private TextView tv_left_hot_practice_name;
    private TextView tv_left_hot_practice_duration;
    private TextView tv_left_hot_practice_person_num;
    private ImageView iv_left_top_hot_practice_bg;

    private LinearLayout lay_right_hot_practice;
    private CardView lay_right_top_hot_practice;
    private TextView tv_right_top_hot_practice_name;
    private TextView tv_right_top_hot_practice_duration;
    private TextView tv_right_top_hot_practice_person_num;
    private ImageView iv_right_top_hot_practice_bg;

    private CardView lay_right_bottom_hot_practice;
    private TextView tv_right_bottom_hot_practice_name;
    private TextView tv_right_bottom_hot_practice_duration;
    private TextView tv_right_bottom_hot_practice_person_num;
    private ImageView iv_right_bottom_hot_practice_bg;

    private LinearLayout lay_more_recommend_practice;


    private BannerAdapter bannerAdapter;
    private CommonExerciseAdapter commonExerciseAdapter;


    /**
     * Created in initVariables with this fragment as its callback receiver; initDatas and
     * doLoadData check it for null before making requests.
     */
    private HomeModel homeModel;

    private HomeForGameModel gameModel;

    private HomeGameRankingAdapter gameRankingAdapter;

    // 点击"更多推荐动作"跳转动作列表页界面
    private LinearLayout lay_more_recommend_moves;
    /**
     * Rhythm moves (move_type 2) step by 20 s inside 22..82 s, so from 22 s the reachable values
     * are 22, 42, 62 and 82 s.
     */
    public static final int BEAT_STEP_SECONDS = 20, BEAT_MIN_DURATION_SECONDS = 22, BEAT_MAX_DURATION_SECONDS = 82;
    /**
     * Static moves step by 30 s inside 60..300 s, so from 60 s the reachable values are 60, 90,
     * ... 300 s, nine in all.
     */
    private static final int STATIC_STEP_SECONDS = 30; // 静态动作新增步长(s)
    private static final int STATIC_MIN_DURATION_SECONDS = 60; // 静态动作建议最短时长(s)
    private static final int STATIC_MAX_DURATION_SECONDS = 300; // 静态动作建议最长时长(s)
    /**
     * The page transformer compares the absolute page offset with these, so only a page sitting
     * exactly centred (0) or exactly one page away (1) is restyled; fractional offsets during a
     * swipe keep the last style applied.
     */
    private static final int VIEW_PAGER_CENTER_POSITION = 0;    //顶部配置最中间的位置值
    private static final int VIEW_PAGER_LEFT_POSITION = -1;    //顶部配置最左边的位置值
    private static final int VIEW_PAGER_RIGHT_POSITION = 1;    //顶部配置最右边的位置值

    /**
     * Popup from the game-info reply; once created it stays referenced, so the null check in
     * onActionGetInfoSuccess shows it at most once per fragment instance.
     */
    private CustomDialog dialog;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AiContentFragment.
     */
    public static AiContentFragment newInstance() {
        AiContentFragment fragment = new AiContentFragment();
        return fragment;
    }

    /**
     * Registration happens per view creation but unregistering happens only in onDestroy, so the
     * isRegistered check keeps a recreated view from registering the same instance twice.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pairs with the registration in onViewCreated; after this no login, logout or refresh event
     * reaches the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Restarts auto-scrolling of the three looping banners whenever the screen becomes visible;
     * the top carousel is left out because its auto-play is turned off.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (middle_banner_view != null) {
            middle_banner_view.startLoop();
        }
        if (second_banner_view != null) {
            second_banner_view.startLoop();
        }
        if (first_new_banner_view != null) {
            first_new_banner_view.startLoop();
        }
    }

    /**
     * Stops the same three banner loops while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (middle_banner_view != null) {
            middle_banner_view.stopLoop();
        }
        if (second_banner_view != null) {
            second_banner_view.stopLoop();
        }
        if (first_new_banner_view != null) {
            first_new_banner_view.stopLoop();
        }
    }

    /**
     * The fragment itself is passed to both models as the receiver of their replies, so every
     * result lands in the onAction... methods below; the models must exist before initDatas or
     * loadData run.
     */
    @Override
    protected void initVariables() {
        super.initVariables();
        this.homeModel = new HomeModel(this, null, this, this, this, this, this, this);
        this.gameModel = new HomeForGameModel(null, this);
    }


    /**
     * After logout everything is reloaded, the advanced section is hidden and the avatar reset;
     * iv_avatar is dereferenced without a check, so this expects initViews to have run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LogoutSuccessedEvent event) {
        loadData();
        if (lay_advanced_recommend_practice != null) {
            lay_advanced_recommend_practice.setVisibility(View.GONE);
        }
        iv_avatar.setImageResource(R.drawable.icon_no_login);
    }
    /**
     * Shows the avatar URL stored in preferences as a circle once login succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LoginSuccessedEvent event) {
        ImageLoaderManager.getInstance().displayImageForCircle(iv_avatar, SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_USER_AVATAR,""));
    }
    /**
     * A finished practice changes the user's figures, so the top-bar info is fetched again; its
     * reply rebuilds the carousel and posts a fresh HomeTopBannerEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(PractiseFinishedEvent event) {
        if (homeModel != null) {
            homeModel.getHomeTopBarInfo();
        }
    }

    /**
     * Fresh user info reloads the categories, whose reply rebuilds the tabs and selects tab 0,
     * which loads that tab's list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(GetUserInfoSuccessedEvent event) {
        getRecommendCategories();
    }


    /**
     * Resets the selected tab to the first, reloads the categories and requests the next-step data
     * with argument 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(RefreshRecommendMovesEvent event) {
        tabIndex = 0;
        getRecommendCategories();
        homeModel.getNextStep(1);
    }

    /**
     * Single entry point for the category request; its reply goes to
     * onActionGetRecommendCategorySuccess or onActionGetRecommendCategoryFailed.
     */
    private void getRecommendCategories() {
        homeModel.getRecommendCategory(1, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ai_content;
    }

    /**
     * Binds every widget from the inflated layout and sets initial visibility; the view fields are
     * null until this runs.
     */
    @Override
    protected void initViews(View rootView) {
        iv_start_ai = rootView.findViewById(R.id.iv_start_ai);
        // The default passed in is itself the same stored flag falling back to false, so an unset
        // flag reads as false.
        boolean isAppStoreChecking = SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false));
        // The start button shows a different image while the store-review flag is set.
        iv_start_ai.setImageResource(isAppStoreChecking ? R.drawable.icon_main_start_ai2 : R.drawable.icon_main_start_ai);
        iv_decrease_practise_duration = rootView.findViewById(R.id.iv_decrease_practise_duration);
        iv_increase_practise_duration = rootView.findViewById(R.id.iv_increase_practise_duration);

        iv_left_arrow = rootView.findViewById(R.id.iv_left_arrow);
        iv_right_arrow = rootView.findViewById(R.id.iv_right_arrow);
        tv_practise_duration = rootView.findViewById(R.id.tv_practise_duration);

        lay_hot_practice = rootView.findViewById(R.id.lay_hot_practice);
        lay_left_hot_practice = rootView.findViewById(R.id.lay_left_hot_practice);
        tv_left_hot_practice_name = rootView.findViewById(R.id.tv_left_hot_practice_name);
        tv_left_hot_practice_duration = rootView.findViewById(R.id.tv_left_hot_practice_duration);
        tv_left_hot_practice_person_num = rootView.findViewById(R.id.tv_left_hot_practice_person_num);
        iv_left_top_hot_practice_bg = rootView.findViewById(R.id.iv_left_hot_practice_bg);

        lay_right_hot_practice = rootView.findViewById(R.id.lay_right_hot_practice);
        lay_right_top_hot_practice = rootView.findViewById(R.id.lay_right_top_hot_practice);
        tv_right_top_hot_practice_name = rootView.findViewById(R.id.tv_right_top_hot_practice_name);
        tv_right_top_hot_practice_duration = rootView.findViewById(R.id.tv_right_top_hot_practice_duration);
        tv_right_top_hot_practice_person_num = rootView.findViewById(R.id.tv_right_top_hot_practice_person_num);
        iv_right_top_hot_practice_bg = rootView.findViewById(R.id.iv_right_top_hot_practice_bg);

        lay_right_bottom_hot_practice = rootView.findViewById(R.id.lay_right_bottom_hot_practice);
        tv_right_bottom_hot_practice_name = rootView.findViewById(R.id.tv_right_bottom_hot_practice_name);
        tv_right_bottom_hot_practice_duration = rootView.findViewById(R.id.tv_right_bottom_hot_practice_duration);
        tv_right_bottom_hot_practice_person_num = rootView.findViewById(R.id.tv_right_bottom_hot_practice_person_num);
        iv_right_bottom_hot_practice_bg = rootView.findViewById(R.id.iv_right_bottom_hot_practice_bg);

        first_banner_View = rootView.findViewById(R.id.first_banner_View);
        first_new_banner_view = rootView.findViewById(R.id.first_new_banner_view);
        second_banner_view = rootView.findViewById(R.id.second_banner_view);
        middle_banner_view = rootView.findViewById(R.id.middle_banner_view);

        refreshFooter = rootView.findViewById(R.id.refreshFooter);
        // Load-more is switched off here, so the load-more listener in initListeners only runs if
        // it is turned back on.
        refreshFooter.setSpinnerStyle(SpinnerStyle.FixedBehind);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);


        // 空数据界面
        this.lay_tab_container = rootView.findViewById(R.id.lay_tab_container);
        this.tv_recommend_exercises_empty_tips = rootView.findViewById(R.id.tv_recommend_exercises_empty_tips);
        this.ll_recommend_exercises_empty = rootView.findViewById(R.id.ll_recommend_exercises_empty);

        rv_recommend_practice = rootView.findViewById(R.id.rv_recommend_practice);
        rv_recommend_practice
                .setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_recommend_practice.setHasFixedSize(true); // 固定大小，减少性能消耗
        lay_recommend_practice = rootView.findViewById(R.id.lay_recommend_practice);
        lay_more_recommend_practice = rootView.findViewById(R.id.lay_more_recommend_practice);
        rv_advanced_recommendations = rootView.findViewById(R.id.rv_advanced_recommendations);
        lay_advanced_recommend_practice = rootView.findViewById(R.id.lay_advanced_recommend_practice);
        gameLayout = rootView.findViewById(R.id.game_layout);
        gameRankingRv = rootView.findViewById(R.id.game_ranking_rv);
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        // The advanced-recommendation section starts hidden for a logged-out user (empty token)
        // and visible otherwise.
        lay_advanced_recommend_practice.setVisibility(TextUtils.isEmpty(token) ? View.GONE : View.VISIBLE);

        // Empty arrays rather than null: the tab strip stays hidden on the empty page until
        // categories have been built.
        tabLayouts = new LinearLayout[0];
        tabTitles = new TextView[0];
        lay_more_recommend_moves = rootView.findViewById(R.id.lay_more_recommend_moves);
        smallMarqueeView = rootView.findViewById(R.id.small_marqueeView);
        topMarqueeView = rootView.findViewById(R.id.top_marqueeView);
        fastRegistImg = rootView.findViewById(R.id.fast_regist_img);
        fastRegistImg.setOnClickListener(this);
        registed_layout = rootView.findViewById(R.id.registed_layout);
        no_regist_layout = rootView.findViewById(R.id.no_regist_layout);
        iv_avatar = rootView.findViewById(R.id.iv_avatar);
        ranking_num_tv = rootView.findViewById(R.id.ranking_num_tv);
        dis_day_tv = rootView.findViewById(R.id.dis_day_tv);
        look_game_img = rootView.findViewById(R.id.look_game_img);
        look_game_img.setOnClickListener(this);
        small_layout = rootView.findViewById(R.id.small_layout);

    }

    /**
     * Builds a new text factory on each call, replacing the previous one, then starts flipping;
     * the item click listener does nothing.
     */
    private void initMarqueeView(List<String> data) {
        SimpleMF<String> marqueeFactory = new SimpleMF<>(getContext());
        marqueeFactory.setData(data);
        smallMarqueeView.setMarqueeFactory(marqueeFactory);
        smallMarqueeView.startFlipping();
        smallMarqueeView.setOnItemClickListener(new OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClickListener(TextView mView, String mData, int position) {
            }
        });
    }
    /**
     * Returns early on null or empty data, leaving any earlier factory in place; otherwise the
     * registration rows are shown through ComplexViewMF.
     */
    private void initTopMarqueeView(List<GameInfoResp.RegistrationsBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        MarqueeFactory<RelativeLayout, GameInfoResp.RegistrationsBean> marqueeFactory = new ComplexViewMF(getActivity());
        marqueeFactory.setData(data);
        topMarqueeView.setOnItemClickListener(new OnItemClickListener<RelativeLayout, GameInfoResp.RegistrationsBean>() {
            @Override
            public void onItemClickListener(RelativeLayout mView, GameInfoResp.RegistrationsBean mData, int position) {
            }
        });
        topMarqueeView.setMarqueeFactory(marqueeFactory);
        topMarqueeView.startFlipping();

    }

    /**
     * Marquee flipping follows visibility: it resumes in onStart and stops in onStop so the
     * marquees do not animate while the screen is hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        smallMarqueeView.startFlipping();
        topMarqueeView.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        smallMarqueeView.stopFlipping();
        topMarqueeView.stopFlipping();
    }

    /**
     * The tab strip stays visible only if tabs were built earlier; for example, if the first
     * category request fails, tabLayouts is still the empty array and the strip is hidden. The
     * list and the "more" entry are hidden in both cases.
     */
    private void showRecommendExercisesEmptyPage() {
        if (tabLayouts == null || tabLayouts.length == 0) {
            lay_tab_container.setVisibility(View.GONE);
        } else {
            lay_tab_container.setVisibility(View.VISIBLE);
        }
        ll_recommend_exercises_empty.setVisibility(View.VISIBLE);
        rv_recommend_practice.setVisibility(View.GONE);
        lay_more_recommend_moves.setVisibility(View.GONE);
    }

    /**
     * Shows the strip and list and hides the empty view; the "more" entry is left alone because
     * onActionGetNewRecommendMovesSuccess sets it from the total.
     */
    private void hideEmptyPage() {
        lay_tab_container.setVisibility(View.VISIBLE);
        ll_recommend_exercises_empty.setVisibility(View.GONE);
        rv_recommend_practice.setVisibility(View.VISIBLE);
    }

    /**
     * First load asks only for banners, top bar, hot moves and game info; categories and the lists
     * come from loadData and the EventBus events.
     */
    @Override
    protected void initDatas() {
        super.initDatas();
        if (homeModel != null) {
            homeModel.getHomeBanner(1);
            homeModel.getHomeTopBarInfo();
            homeModel.getHotMoves();
        }
        if (gameModel != null) {
            gameModel.getGameInfo();
        }
    }


    /**
     * Ends the pull-to-refresh spinner; the null check covers replies that arrive before the views
     * are bound.
     */
    private void handleRefreshComplete() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }

    }

    // 初始化第一个轮播图
    private void initTopBanners(List<AppHomeTopBarInfo.CategoriesBean.MovesBean> data) {
        // Waits for the first layout pass because the reveal width needs the measured width; the
        // listener removes itself, so each call configures the carousel once.
        first_banner_View.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                first_banner_View.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // banner重叠展示一部分用于缩放，这部分的宽度
                int revealWidth = (first_banner_View.getWidth() - 2) / 3;
                // Selects the first move before any swipe so the duration text and buttons match
                // page 0; the caller only passes a non-empty list.
                currentSelectedCustomMove = data.get(0);
                updateTopBarStatus();

                // Auto-play and the indicator are off, so pages change only by swiping or through
                // the arrow buttons in onClick.
                first_banner_View.setLifecycleRegistry(getLifecycle())
                        .setAdapter(new HomeTopBannerAdapter())
                        //关闭自动轮播
                        .setAutoPlay(false)
                        //关闭指示器
                        .setIndicatorVisibility(View.GONE)
                        //设置页面样式
                        .setPageStyle(8, 1.0f)
                        //设置两侧图片展示宽度
                        .setRevealWidth(revealWidth)
                        //设置页面点击事件
                        .setOnPageClickListener((clickedView, position) -> {},true)
                        .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                            @Override
                            public void onPageSelected(int position) {
                                super.onPageSelected(position);
                                // The page position indexes straight into the flattened move list,
                                // so each page change updates the duration display for the move
                                // now in front.
                                currentSelectedCustomMove = data.get(position);
                                updateTopBarStatus();
                            }
                        })
                        //绑定页面动画
                        .setPageTransformer((page, position) -> {
                            TextView titleView = page.findViewById(R.id.tv_exercise_title);
                            ImageView backgroundView = page.findViewById(R.id.iv_exercise_image_bg);
                            ImageView imageView = page.findViewById(R.id.iv_exercise_image);
                            // Both sides fold into one offset, so the page one step to the left or
                            // right gets the smaller styling and the centred page gets the larger
                            // image width of 85 dp against 50 dp.
                            position = Math.abs(position);
                            if (position == VIEW_PAGER_CENTER_POSITION) {
                                titleView.setTextColor(Color.parseColor("#FF6B00"));

                                titleView.setTextSize(UIUtil.dip2px(getContext(), 6));
                                backgroundView.setBackgroundResource(R.drawable.bg_home_exercise_big);
                                FrameLayout.LayoutParams layoutParams =
                                        new FrameLayout.LayoutParams(UIUtil.dip2px(getContext(), 85),
                                                UIUtil.dip2px(getContext(), 37));
                                layoutParams.gravity = Gravity.CENTER;
                                imageView.setLayoutParams(layoutParams);
                            } else if (position == VIEW_PAGER_LEFT_POSITION || position == VIEW_PAGER_RIGHT_POSITION) {
                                titleView.setTextColor(Color.parseColor("#333333"));

                                titleView.setTextSize(UIUtil.dip2px(getContext(), 5));
                                backgroundView.setBackgroundResource(R.drawable.bg_home_exercise_small);
                                FrameLayout.LayoutParams layoutParams =
                                        new FrameLayout.LayoutParams(UIUtil.dip2px(getContext(), 50),
                                                UIUtil.dip2px(getContext(), 37));
                                layoutParams.gravity = Gravity.CENTER;
                                imageView.setLayoutParams(layoutParams);
                            }
                        })
                        //设置数据
                        .create(data);
            }
        });

    }

    /**
     * Shows the move's seconds as MM:SS. A task move has a fixed length, so both buttons are
     * disabled and dimmed; any other move gets its buttons set from its range. Any exception, such
     * as a null selected move, falls back to showing "01:00".
     */
    private void updateTopBarStatus() {
        try {
            tv_practise_duration.setText(DateUtils.secondsToMMSS(currentSelectedCustomMove.getSeconds_int()));
            boolean isTask = currentSelectedCustomMove.isTask();

            iv_decrease_practise_duration.setEnabled(!isTask);
            iv_increase_practise_duration.setEnabled(!isTask);
            iv_decrease_practise_duration.setAlpha(isTask ? 0.5f : 1.0f);
            iv_increase_practise_duration.setAlpha(!isTask ? 1.0f : 0.5f);

            if (!isTask) {
                updateDurationButtonsState(currentSelectedCustomMove.getSeconds_int());
            }

        } catch (Exception e) {
            tv_practise_duration.setText("01:00");
        }
    }


    @Override
    protected void initListeners() {
        // All clickable widgets share onClick, which dispatches by view id.
        iv_start_ai.setOnClickListener(this);
        iv_decrease_practise_duration.setOnClickListener(this);
        iv_increase_practise_duration.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            // Page 0 marks a pull-to-refresh, so an empty new-recommendation reply then shows the
            // empty page instead of keeping the old rows.
            pageNo = 0;
            //刷新数据
            doLoadData(true);
        });
        // Adds a page and reloads the categories, then closes the load-more footer at once instead
        // of when data arrives.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNo++;
            getRecommendCategories();
            refreshLayout.finishLoadMore(true);
        });

        iv_left_arrow.setOnClickListener(this);
        iv_right_arrow.setOnClickListener(this);

        lay_left_hot_practice.setOnClickListener(this);
        lay_right_top_hot_practice.setOnClickListener(this);
        lay_right_bottom_hot_practice.setOnClickListener(this);


        lay_more_recommend_practice.setOnClickListener(this);
        lay_more_recommend_moves.setOnClickListener(this);
    }

    /**
     * Hook from BaseFragment; it runs the same full reload as a refresh, but without touching
     * pageNo.
     */
    @Override
    protected void loadData() {
        doLoadData(false);
    }

    public void doLoadData(boolean isRefresh) {
        // Skips every request while the fragment is detached, since EventBus events can still
        // arrive then and the replies use getString and getContext.
        if (!this.isAdded()) {
            return;
        }
        if (homeModel != null) {
            homeModel.getHomeTopBarInfo();
            homeModel.getHomeBanner(1);
            homeModel.getHotMoves();
            homeModel.getNextStep(1);
            // The category request comes last and leads to the list request through the tab setup,
            // so the list always follows the current categories.
            getRecommendCategories();
        }
        if (gameModel != null) {
            gameModel.getGameInfo();
        }
    }

    /**
     * Sets up the upper promotional banner. A tap asks a logged-out user to log in; otherwise the
     * banner's type decides the action: 1 opens the VIP screen, 2 opens its URL, 3 opens the
     * invite page, and any other type does nothing.
     */
    private void setupFirstNewBannerSystem(List<AppHomeBanner.TopBannerBean> data) {

        first_new_banner_view.setIndicatorSliderGap(BannerUtils.dp2px(2))
                .registerLifecycleObserver(getLifecycle())
                .setIndicatorGravity(4)
                .setIndicatorStyle(4)
                .setIndicatorSlideMode(4)
                .setIndicatorSliderWidth(BannerUtils.dp2px(4), BannerUtils.dp2px(11))
                .setIndicatorSliderColor(Color.parseColor("#b3ffffff"),
                        Color.parseColor("#FFFFFF"))
                .setIndicatorHeight(BannerUtils.dp2px(4))
                .setIndicatorMargin(0, 0, BannerUtils.dp2px(13), BannerUtils.dp2px(9))
                .setAdapter(new HomeFirstNewBannerAdapter())
                .setOnPageClickListener((clickedView, position) -> {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
                        LoginActivity.start(getContext());
                        return;
                    }

                    if (data == null || data.size() <= 0) {
                        return;
                    }
                    AppHomeBanner.TopBannerBean bannerBean = data.get(position);
                    int type = bannerBean.getType();
                    switch (type) {
                        case 1:
                            //vip
                            VipActivity.start(getContext());
                            break;
                        case 2:
                            //web
                            UrlUtils.goToWebView(getContext(), bannerBean.getUrl());
                            break;
                        case 3:
                            //邀请好友
                            UrlUtils.goToWebView(getContext(), UrlUtils.getRecommendFriendUrl(), "", true, false);
                            break;

                    }

                })
                .create(data);
        // Looping starts straight away; onPause and onResume stop and restart it afterwards.
        first_new_banner_view.startLoop();

    }

    /**
     * Same setup as the other promotional banners, but this is the only one whose type 4 posts
     * SwitchToAiGameTabEvent to switch to the game tab.
     */
    private void setupMiddleBannerSystem(List<AppHomeBanner.BannerBean> data) {

        middle_banner_view.setIndicatorSliderGap(BannerUtils.dp2px(2))
                .registerLifecycleObserver(getLifecycle())
                .setIndicatorGravity(4)
                .setIndicatorStyle(4)
                .setIndicatorSlideMode(4)
                .setIndicatorSliderWidth(BannerUtils.dp2px(4), BannerUtils.dp2px(11))
                .setIndicatorSliderColor(Color.parseColor("#b3ffffff"),
                        Color.parseColor("#FFFFFF"))
                .setIndicatorHeight(BannerUtils.dp2px(4))
                .setIndicatorMargin(0, 0, BannerUtils.dp2px(13), BannerUtils.dp2px(9))
                .setAdapter(new HomeSecondBannerAdapter())
                .setOnPageClickListener((clickedView, position) -> {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
                        LoginActivity.start(getContext());
                        return;
                    }

                    if (data == null || data.size() <= 0) {
                        return;
                    }
                    AppHomeBanner.BannerBean bannerBean = data.get(position);
                    int type = bannerBean.getType();
                    switch (type) {
                        case 1:
                            //vip
                            VipActivity.start(getContext());
                            break;
                        case 2:
                            //web
                            UrlUtils.goToWebView(getContext(), bannerBean.getUrl());
                            break;
                        case 3:
                            //邀请好友
                            UrlUtils.goToWebView(getContext(), UrlUtils.getRecommendFriendUrl(), "", true, false);
                            break;
                        case 4:
                            //切换到AI比赛tab
                            EventBus.getDefault().post(new SwitchToAiGameTabEvent());
                            break;
                    }

                })
                .create(data);
        middle_banner_view.startLoop();
    }


    /**
     * Second promotional banner; it handles types 1 to 3 the same way as the upper banner and
     * ignores other types.
     */
    private void setupBannerSystem(List<AppHomeBanner.BannerBean> data) {

        second_banner_view.setIndicatorSliderGap(BannerUtils.dp2px(2))
                .registerLifecycleObserver(getLifecycle())
                .setIndicatorGravity(4)
                .setIndicatorStyle(4)
                .setIndicatorSlideMode(4)
                .setIndicatorSliderWidth(BannerUtils.dp2px(4), BannerUtils.dp2px(11))
                .setIndicatorSliderColor(Color.parseColor("#b3ffffff"),
                        Color.parseColor("#FFFFFF"))
                .setIndicatorHeight(BannerUtils.dp2px(4))
                .setIndicatorMargin(0, 0, BannerUtils.dp2px(13), BannerUtils.dp2px(9))
                .setAdapter(new HomeSecondBannerAdapter())
                .setOnPageClickListener((clickedView, position) -> {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
                        LoginActivity.start(getContext());
                        return;
                    }

                    if (data == null || data.size() <= 0) {
                        return;
                    }
                    AppHomeBanner.BannerBean bannerBean = data.get(position);
                    int type = bannerBean.getType();
                    switch (type) {
                        case 1:
                            //vip
                            VipActivity.start(getContext());
                            break;
                        case 2:
                            //web
                            UrlUtils.goToWebView(getContext(), bannerBean.getUrl());
                            break;
                        case 3:
                            //邀请好友
                            UrlUtils.goToWebView(getContext(), UrlUtils.getRecommendFriendUrl(), "", true, false);
                            break;
                    }

                })
                .create(data);
        second_banner_view.startLoop();

    }

    /**
     * Appends the rows to the shared list and then builds a new adapter over it, so the list shows
     * every row accumulated since the last page-1 clear. Each row opens its move's detail without
     * quick start.
     */
    private void setupNewRecommendExerciseLists(List<AppNewRecommendMove.RowsBean> data) {
        recommendExercises.addAll(data);
        recommendExerciseAdapter =
                new NewRecommendExerciseAdapter(getActivity(), recommendExercises, rowsBean -> {
                    goToActionDetailActivity(rowsBean.getMove_id(), 0, false);
                }, false);
        rv_recommend_practice.setAdapter(recommendExerciseAdapter);
    }

    /**
     * Replaces the advanced list instead of appending, and sets a horizontal layout manager and a
     * new adapter on each call.
     */
    private void setupAdvancedRecommendExerciseLists(List<AppAdvanceRecommendMove.RowsBean> data) {
        advancedRecommendExerList.clear();
        advancedRecommendExerList.addAll(data);
        rv_advanced_recommendations.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        advancedRecommendExerciseAdapter = new AdvancedRecommendExerciseAdapter(advancedRecommendExerList);
        advancedRecommendExerciseAdapter.setOnItemSelectedListener(rowsBean -> {
            goToActionDetailActivity(rowsBean.getMove_id(), 0, false);
        });
        rv_advanced_recommendations.setAdapter(advancedRecommendExerciseAdapter);
    }

    /**
     * Clearing on page 1 keeps a newly selected tab's rows from being appended to the previous
     * tab's rows.
     */
    private void loadRecommendExerciseLists(int type) {
        if (pageNo == 1) {
            recommendExercises.clear();
        }
        homeModel.getNewRecommendMoves(type, pageNo);
    }

    private void setupRecommendExerciseLists(List<AppRecommendMove.DataBean> data) {

    }

    /**
     * Every action that opens a practice screen or list is gated on a non-empty token, either here
     * or in goToActionDetailActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start_ai:
                // Quick start needs both a login and a selected carousel move; it passes that
                // move's task id and the quick flag, so the detail screen receives the chosen
                // duration.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
                    LoginActivity.start(getContext());
                } else {
                    if (currentSelectedCustomMove != null) {
                        goToActionDetailActivity(currentSelectedCustomMove.getMove_id(),
                                currentSelectedCustomMove.getTask_id(), true);
                    }

                }

                break;
            case R.id.iv_decrease_practise_duration:
                if (iv_decrease_practise_duration.isEnabled()) {
                    updatePracticeDuration(false);
                }
                break;
            case R.id.iv_increase_practise_duration:
                if (iv_increase_practise_duration.isEnabled()) {
                    updatePracticeDuration(true);
                }
                break;
            case R.id.iv_left_arrow:
                // Paging the carousel fires onPageSelected, which updates the selected move and
                // the duration display.
                first_banner_View.previousPage();
                break;
            case R.id.iv_right_arrow:
                first_banner_View.nextPage();

                break;
            case R.id.lay_left_hot_practice:
            case R.id.lay_right_top_hot_practice:
            case R.id.lay_right_bottom_hot_practice:
                // The hot cards carry their move ids as tags set in onActionGetHotMovesSuccess; a
                // card that never received data has no tag and shows the data-error toast instead.
                if (v.getTag() == null) {
                    ToastUtils.showLongText(getString(R.string.txt_data_exception));
                    return;
                }
                // The tag was stored as a boxed int, so the cast unboxes it to the move id.
                goToActionDetailActivity((int) v.getTag(), 0, false);
                break;
            case R.id.lay_more_recommend_practice:
                if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
                    LoginActivity.start(getContext());
                    return;
                }
                // Both "more" entries open the same list screen with type 0 and empty strings.
                MoreRecommendPracticeActivity.start(getContext(), 0, "", "");
                break;

            case R.id.lay_more_recommend_moves:
                if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
                    LoginActivity.start(getContext());
                    return;
                }
                MoreRecommendPracticeActivity.start(getContext(), 0, "", "");
                break;
            case R.id.fast_regist_img:
            case R.id.look_game_img:
                // Both game entries only ask the host to switch to the game tab through EventBus.
                EventBus.getDefault().post(new SwitchToAiGameTabEvent());
                return;
        }
    }

    /**
     * 处理Tab按钮点击事件
     *
     * @param position
     * @param needLoading
     */
    private void handleTabClick(int position, boolean needLoading) {
        // Resets paging to page 1, clears any "no more data" footer state, requests the list for
        // the category at this position and marks only that tab selected. For example, clicking
        // tab 2 requests recommendCategories.get(2).getType() on page 1 and deselects tabs 0 and
        // 1. The position must be below both array lengths.
        if (needLoading) {
            showLoading(getString(R.string.txt_loading));
        }
        pageNo = 1;
        refreshLayout.resetNoMoreData();
        loadRecommendExerciseLists(recommendCategories.get(position).getType());
        for (int i = 0; i < tabLayouts.length; i++) {
            boolean isSelected = i == position;
            setTabStatus(tabLayouts[i], isSelected);
            setTabStatus(tabTitles[i], isSelected);
        }
    }

    /**
     * The selected flag drives the selector background and the title colour list set up in
     * createTabLayout.
     */
    private void setTabStatus(View view, boolean isSelected) {
        if (view != null) {
            view.setSelected(isSelected);
        }
    }


    /**
     * Every detail entry passes through here. A logged-out user goes to login instead; quick start
     * also needs non-empty duration text. For example, move 12 with task 3 and "01:30" yields
     * actionId 12, taskId 3, extra_quick_start true and extra_custom_action_duration "01:30".
     */
    private void goToActionDetailActivity(int actionId, int taskId, boolean isQuick) {
        if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
            LoginActivity.start(getContext());
        } else {
            if (isQuick && TextUtils.isEmpty(tv_practise_duration.getText().toString())) {
                ToastUtils.showLongText(getString(R.string.please_select_custom_duration));
                return;
            }
            Intent intent = new Intent(getContext(), ActionDetailActivity.class);
            intent.putExtra("actionId", actionId);
            intent.putExtra("taskId", taskId);
            intent.putExtra("extra_quick_start", isQuick);
            if (isQuick) {
                intent.putExtra("extra_custom_action_duration", tv_practise_duration.getText().toString());
            }
            startActivity(intent);
        }
    }


    /**
     * Parses the displayed MM:SS, steps it within the range for the move type, clamps it with a
     * toast and writes it back. For example, a static move at 04:45 (285 s) increased gives 315 s,
     * which is clamped to 300 s and shown as "05:00". A rhythm move at 00:22 decreased gives 2 s,
     * which is clamped back to 22 s with the minimum warning.
     */
    private void updatePracticeDuration(boolean isIncrease) {
        try {
            String[] time = tv_practise_duration.getText().toString().split(":");
            int minutes = Integer.parseInt(time[0]);
            int seconds = Integer.parseInt(time[1]);
            int currentTotalSeconds = minutes * 60 + seconds;

            int stepSeconds, minDuration, maxDuration;
            AppHomeTopBarInfo.CategoriesBean.MovesBean selectedItem = currentSelectedCustomMove;
            // A null selection falls into the static range, like any move_type other than 2.
            if (selectedItem != null && selectedItem.getMove_type() == 2) {
                // 节奏留动作: 步长20s, 最短22s, 最长82s
                stepSeconds = BEAT_STEP_SECONDS;
                minDuration = BEAT_MIN_DURATION_SECONDS;
                maxDuration = BEAT_MAX_DURATION_SECONDS;
            } else {
                // 静态/空值: 步长30s, 最短60s, 最长300s
                stepSeconds = STATIC_STEP_SECONDS;
                minDuration = STATIC_MIN_DURATION_SECONDS;
                maxDuration = STATIC_MAX_DURATION_SECONDS;
            }

            int newTotalSeconds = currentTotalSeconds + (isIncrease ? stepSeconds : -stepSeconds);
            if (newTotalSeconds > maxDuration) {
                newTotalSeconds = maxDuration;
                ToastUtils.showLongText(getString(R.string.max_practice_duration_reached));
            } else if (newTotalSeconds < minDuration) {
                newTotalSeconds = minDuration;
                ToastUtils.showLongText(getString(R.string.min_practice_duration_warning));
            }

            // Splits the total back into minutes and seconds, for example 90 s gives 1 and 30,
            // formatted as "01:30".
            int newMinutes = newTotalSeconds / 60;
            int newSeconds = newTotalSeconds % 60;
            String newTime = String.format("%02d:%02d", newMinutes, newSeconds);

            tv_practise_duration.setText(newTime);
            updateDurationButtonsState(newTotalSeconds);

        } catch (Exception e) {
            tv_practise_duration.setText("01:00");
            ToastUtils.showLongText(getString(R.string.invalid_duration_format_reset));
        }
    }

    /**
     * A button is enabled only strictly inside the range. For example, a static move at 60 s has
     * decrease disabled and dimmed and increase enabled; at 300 s it is the other way round.
     */
    private void updateDurationButtonsState(int currentSeconds) {
        int minDuration, maxDuration;

        AppHomeTopBarInfo.CategoriesBean.MovesBean selectedItem = currentSelectedCustomMove;
        if (selectedItem != null && selectedItem.getMove_type() == 2) {
            // 节奏留动作: 最短22s, 最长82s
            minDuration = BEAT_MIN_DURATION_SECONDS;
            maxDuration = BEAT_MAX_DURATION_SECONDS;
        } else {
            // 静态/空值: 最短60s, 最长300s
            minDuration = STATIC_MIN_DURATION_SECONDS;
            maxDuration = STATIC_MAX_DURATION_SECONDS;
        }

        iv_decrease_practise_duration.setEnabled(currentSeconds > minDuration);
        iv_decrease_practise_duration.setAlpha(currentSeconds > minDuration ? 1.0f : 0.5f);

        iv_increase_practise_duration.setEnabled(currentSeconds < maxDuration);
        iv_increase_practise_duration.setAlpha(currentSeconds < maxDuration ? 1.0f : 0.5f);
    }


    /**
     * 初始化Tab
     */
    private void setupRecommendCategoryTabs(List<AppRecommendCategory> mCategoreis) {
        if (mCategoreis == null) {
            mCategoreis = new ArrayList<>();
        }

        recommendCategories.clear();
        recommendCategories.addAll(mCategoreis);
        lay_tab_container.removeAllViews(); // 移除分类Tab之前先移除布局的内容、防止多次刷新接口导致的覆盖累加的情况
        // With no tabs, nothing is selected and no list is requested; the arrays become empty,
        // which the empty-page check uses.
        int categoriesSize = Math.min(mCategoreis.size(), 6);
        tabLayouts = new LinearLayout[categoriesSize];
        tabTitles = new TextView[categoriesSize];
        for (int i = 0; i < categoriesSize; i++) {
            LinearLayout tabLayout = createTabLayout(i, mCategoreis.get(i));
            lay_tab_container.addView(tabLayout);
            tabLayouts[i] = tabLayout;
            tabTitles[i] = tabLayout.findViewById(R.id.tv_tab_title);
        }

        if (categoriesSize > 0) {
            // Auto-selects the first tab without the loading dialog, which starts the page-1 list
            // request.
            handleTabClick(0, false);
        }
    }

    /**
     * Builds one tab: its position is stored as the tag that the click handler reads back, every
     * tab after the first gets a 7 dp left margin, and the title gets a fixed id so
     * setupRecommendCategoryTabs can find it.
     */
    private LinearLayout createTabLayout(int position, AppRecommendCategory mCategory) {
        LinearLayout tabLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (position > 0) {
            ll.leftMargin = UIUtil.dip2px(getContext(), 7);
        }
        tabLayout.setLayoutParams(ll);
        tabLayout.setBackgroundResource(R.drawable.selector_home_tab);
        tabLayout.setGravity(Gravity.CENTER);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout.setMinimumWidth(UIUtil.dip2px(getContext(), 54));
        tabLayout.setTag(position);

        TextView tvTabTitle = new TextView(getContext());
        tvTabTitle.setId(R.id.tv_tab_title);
        tvTabTitle.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(getContext(), 27)));
        tvTabTitle.setGravity(Gravity.CENTER);
        int paddingLeftRight = UIUtil.dip2px(getContext(), 13),
                paddingTopBottom = UIUtil.dip2px(getContext(), 4);
        tvTabTitle.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        tvTabTitle.setText(mCategory.getName());
        // A colour state list, so the title colour follows the selected state set in setTabStatus.
        tvTabTitle.setTextColor(getResources().getColorStateList(R.color.selector_home_tab_title));
        tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvTabTitle.setMaxLines(1);
        tvTabTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTabTitle.setSingleLine(true);
        tabLayout.addView(tvTabTitle);

        tabLayout.setOnClickListener(v -> {
            // Records the clicked index and loads that tab with the loading dialog, unlike the
            // automatic selection of tab 0.
            tabIndex = (int) v.getTag();
            handleTabClick(tabIndex, true);
        });

        return tabLayout;
    }

    /**
     * Fills up to three hot cards from the first three items and tags each one with its move id
     * for onClick. Missing right-hand cards are made INVISIBLE rather than GONE, so the left card
     * keeps its place in the layout; for example, two items show the left card and the right top
     * card, with the right bottom card left invisible.
     */
    @Override
    public void onActionGetHotMovesSuccess(List<AppHotMove> data) {
        if (data == null || data.isEmpty()) {
            lay_hot_practice.setVisibility(View.GONE);
            return;
        }
        lay_hot_practice.setVisibility(View.VISIBLE);
        AppHotMove bean = data.get(0);
        lay_left_hot_practice.setTag(bean.getMove_id());
        tv_left_hot_practice_name.setText(bean.getMove_name());
        tv_left_hot_practice_duration.setText(DateUtils.secondsToChineseFormat(bean.getSeconds_int()));
        tv_left_hot_practice_person_num.setText(String.format(getString(R.string.txt_practice_person_num), bean.getPractice_users()));
        ImageLoaderManager.getInstance().displayImageForView(iv_left_top_hot_practice_bg, bean.getCover_png());
        if (data.size() > 1) {
            lay_right_hot_practice.setVisibility(View.VISIBLE);
            AppHotMove bean1 = data.get(1);
            lay_right_top_hot_practice.setTag(bean1.getMove_id());
            lay_right_top_hot_practice.setVisibility(View.VISIBLE);
            tv_right_top_hot_practice_name.setText(bean1.getMove_name());
            tv_right_top_hot_practice_duration.setText(DateUtils.secondsToChineseFormat(bean1.getSeconds_int()));
            tv_right_top_hot_practice_person_num.setText(String.format(getString(R.string.txt_practice_person_num), bean1.getPractice_users()));
            ImageLoaderManager.getInstance().displayImageForView(iv_right_top_hot_practice_bg, bean1.getCover_png());
            if (data.size() > 2) {
                AppHotMove bean2 = data.get(2);
                lay_right_bottom_hot_practice.setTag(bean2.getMove_id());
                lay_right_bottom_hot_practice.setVisibility(View.VISIBLE);
                tv_right_bottom_hot_practice_name.setText(bean2.getMove_name());
                tv_right_bottom_hot_practice_duration.setText(DateUtils.secondsToChineseFormat(bean2.getSeconds_int()));
                tv_right_bottom_hot_practice_person_num.setText(String.format(getString(R.string.txt_practice_person_num), bean2.getPractice_users()));
                ImageLoaderManager.getInstance().displayImageForView(iv_right_bottom_hot_practice_bg, bean2.getCover_png());
            } else {
                lay_right_bottom_hot_practice.setVisibility(View.INVISIBLE);
            }
        } else {
            lay_right_hot_practice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A failure hides the whole hot section, including any cards filled earlier.
     */
    @Override
    public void onActionGetHotMovesFailed(String msg) {
        lay_hot_practice.setVisibility(View.GONE);
    }

    /**
     * For a refresh (page 0) an empty reply hides the recommendation section. Otherwise page 1
     * clears the shared list, the section is shown, and load-more is closed once the
     * new-recommendation adapter's count reaches this reply's total.
     */
    @Override
    public void onActionGetRecommendMovesSuccess(AppRecommendMove data) {
        closeLoading();
        handleRefreshComplete();
        if (pageNo == 0) {
            if (data == null || data.getData() == null || data.getData().isEmpty()) {
                lay_recommend_practice.setVisibility(View.GONE);
                return;
            }

        }
        if (pageNo == 1) {
            //第一页时清空列表
            recommendExercises.clear();
        }
        lay_recommend_practice.setVisibility(View.VISIBLE);
        setupRecommendExerciseLists(data.getData());
        if (recommendExerciseAdapter.getItemCount() >= data.getTotal()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Hides the section and ends both the loading dialog and the refresh spinner.
     */
    @Override
    public void onActionGetRecommendMovesFailed(String msg) {
        lay_recommend_practice.setVisibility(View.GONE);
        closeLoading();
        handleRefreshComplete();
    }

    /**
     * For example, a total of 12 with five rows on page 1 clears the list and adds five rows; 5 is
     * below 12, so load-more stays open, and 12 is above 5, so the "more" entry is shown. A total
     * of 3 with three rows closes load-more and hides the entry.
     */
    @Override
    public void onActionGetNewRecommendMovesSuccess(AppNewRecommendMove data) {
        closeLoading();
        handleRefreshComplete();
        // Only a refresh reply shows the empty page when it has no rows; on other pages the rows
        // are used as they come.
        if (pageNo == 0) {
            if (data == null || data.getRows() == null || data.getRows().isEmpty()) {
                showRecommendExercisesEmptyPage();
                return;
            }

        }
        hideEmptyPage();
        if (pageNo == 1) {
            //第一页时清空列表
            recommendExercises.clear();
        }
        setupNewRecommendExerciseLists(data.getRows());
        if (recommendExerciseAdapter.getItemCount() >= data.getTotal()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        //超出则显示
        if (data.getTotal() > MAX_RECOMMENT_MOVES_COUNT) {
            lay_more_recommend_moves.setVisibility(View.VISIBLE);
        } else {
            lay_more_recommend_moves.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty page; whether the tab strip stays visible depends on whether tabs were built
     * earlier.
     */
    @Override
    public void onActionGetNewRecommendMovesFailed(String msg) {
        closeLoading();
        showRecommendExercisesEmptyPage();
    }

    @Override
    public void onActionGetHomeBannerSuccess(AppHomeBanner data) {
        // Only a null main banner list hides all three banners; each non-null list is otherwise
        // shown or hidden by its own emptiness.
        if (data == null || data.getBanner() == null) {
            second_banner_view.setVisibility(View.GONE);
            middle_banner_view.setVisibility(View.GONE);
            first_new_banner_view.setVisibility(View.GONE);
            return;
        }
        middle_banner_view.setVisibility(data.getMiddle_banner().isEmpty() ? View.GONE : View.VISIBLE);
        second_banner_view.setVisibility(data.getBanner().isEmpty() ? View.GONE : View.VISIBLE);
        first_new_banner_view.setVisibility(data.getTopBanner().isEmpty() ? View.GONE : View.VISIBLE);
        boolean isAppStoreChecking = SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false));
        // The store-review flag hides all three banners whatever the data.
        if (isAppStoreChecking) {
            middle_banner_view.setVisibility(View.GONE);
            second_banner_view.setVisibility(View.GONE);
            first_new_banner_view.setVisibility(View.GONE);
        }
        // The banners are set up even when hidden, so the middle, main and upper lists must all be
        // non-null here.
        setupMiddleBannerSystem(data.getMiddle_banner());
        setupBannerSystem(data.getBanner());
        setupFirstNewBannerSystem(data.getTopBanner());
    }

    @Override
    public void onActionGetHomeBannerFailed(String msg) {
        second_banner_view.setVisibility(View.GONE);
        middle_banner_view.setVisibility(View.GONE);
        first_new_banner_view.setVisibility(View.GONE);
    }

    @Override
    public void onActionGetHomeTopBarInfoSuccess(AppHomeTopBarInfo data) {
        // A null reply shows the error toast with a fixed message and leaves the current carousel
        // as it is.
        if (data == null) {
            ToastUtils.showLongText(String.format(getString(R.string.txt_get_home_top_banner_error), "appHomeTopBarInfo is null"));
            return;
        }
        if (data.getCategories() != null && !data.getCategories().isEmpty()) {
            List<AppHomeTopBarInfo.CategoriesBean.MovesBean> mAllMoves = new ArrayList<>();
            // Flattens the moves of all categories in order, skipping categories with no move
            // list; for example, categories with 2, null and 1 moves give a three-page carousel.
            data.getCategories().forEach(categoriesBean -> {
                if (categoriesBean.getMoves() != null) {
                    mAllMoves.addAll(categoriesBean.getMoves());
                }
            });
            // Each successful top-bar response with at least one move sets up the top banner again
            // with the new move list.
            if (!mAllMoves.isEmpty()) {
                initTopBanners(mAllMoves);
            }
        }
        if (data.getUser_info() != null) {
            // Posts the user's avatar, today's duration and dance-age type for other subscribers
            // to show.
            EventBus.getDefault().post(new HomeTopBannerEvent(data.getUser_info().getAvatar(), data.getUser_info().getToday_duration(), data.getUser_info().getDance_age_type()));
        }
    }

    @Override
    public void onActionGetHomeTopBarInfoFailed(String msg) {
        // Reports the failure message through the same error string used for a null reply.
        ToastUtils.showLongText(String.format(getString(R.string.txt_get_home_top_banner_error), msg));
    }


    /**
     * Hides the advanced section when there are no rows; otherwise it is shown only for a
     * logged-in user, but the list is filled either way.
     */
    @Override
    public void onActionGetAdvancedRecommendMovesSuccess(AppAdvanceRecommendMove data) {
        closeLoading();
        handleRefreshComplete();
        if (data == null || data.getRows() == null || data.getRows().isEmpty()) {
            lay_advanced_recommend_practice.setVisibility(View.GONE);
        } else {
            String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
            lay_advanced_recommend_practice.setVisibility(TextUtils.isEmpty(token) ? View.GONE : View.VISIBLE);
            setupAdvancedRecommendExerciseLists(data.getRows());
        }
    }

    @Override
    public void onActionGetAdvancedRecommendMovesFailed(String msg) {
        closeLoading();
        handleRefreshComplete();
        lay_advanced_recommend_practice.setVisibility(View.GONE);
    }

    /**
     * A non-empty reply hides the empty page first and then rebuilds the tabs, whose automatic
     * selection of tab 0 loads the list.
     */
    @Override
    public void onActionGetRecommendCategorySuccess(List<AppRecommendCategory> data) {
        if (data == null || data.isEmpty()) {
            showRecommendExercisesEmptyPage();
        } else {
            hideEmptyPage();
            setupRecommendCategoryTabs(data);
        }
    }

    @Override
    public void onActionGetRecommendCategoryFailed(String msg) {
        showRecommendExercisesEmptyPage();
    }

    /**
     * Each game section is decided on its own: the ranking list, the prize marquee, the
     * registration marquee, the user's ranking card and a one-time popup. Each is shown only when
     * its part of the reply is present.
     */
    @Override
    public void onActionGetInfoSuccess(GameInfoResp resp) {
        closeLoading();
        if (resp == null || resp.getRanking_moves() == null || resp.getRanking_moves().isEmpty()) {
            gameLayout.setVisibility(View.GONE);
        } else {
            gameLayout.setVisibility(View.VISIBLE);
            setGameListsForRv(resp.getRanking_moves());
        }
        if (resp == null || resp.getPrizes() == null || resp.getPrizes().getTitles() == null || resp.getPrizes().getTitles().isEmpty()) {
            small_layout.setVisibility(View.GONE);
        } else {
            small_layout.setVisibility(View.VISIBLE);
            initMarqueeView(resp.getPrizes().getTitles());
        }
        if (resp == null || resp.getRegistrations() == null || resp.getRegistrations().isEmpty()) {
            no_regist_layout.setVisibility(View.GONE);
        } else {
            no_regist_layout.setVisibility(View.VISIBLE);
            initTopMarqueeView(resp.getRegistrations());
        }
        if (resp != null && resp.getRanking()!=null){
            registed_layout.setVisibility(View.VISIBLE);
            // Colours just the ranking number inside the sentence by passing it as the span text.
            com.nordavia.ai.lib_common_utils.TextUtils.setSpanTvColor(ranking_num_tv,"您当前区域排名："+resp.getRanking().getMy_ranking(),String.valueOf(resp.getRanking().getMy_ranking()),ContextCompat.getColor(getContext(),R.color.cor_ff78b8));
            dis_day_tv.setText("快来完成今日练习，距离上榜还差"+resp.getRanking().getDistance_to_rank()+"天");
            // The ranking card shows the stored avatar for a logged-in user and the placeholder
            // icon otherwise.
            if(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "").isEmpty()){
                iv_avatar.setImageResource(R.drawable.icon_no_login);
            }else{
                ImageLoaderManager.getInstance().displayImageForCircle(iv_avatar, SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_USER_AVATAR,""));
            }
        }else{
            registed_layout.setVisibility(View.GONE);
        }
        // Shows the popup at most once per fragment instance, because the dialog field stays set
        // after dismissal; getPopup_image() must be non-null here.
        if (resp != null && !resp.getPopup_image().isEmpty() && dialog == null) {
            dialog = CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_ai_game_competition) {
                @Override
                public void onBind(CustomDialog dialog, View v) {
                    v.findViewById(R.id.iv_close).setOnClickListener(v1 -> dialog.dismiss());
                    // The go button dismisses the popup and switches to the game tab through
                    // EventBus.
                    v.findViewById(R.id.iv_go).setOnClickListener(v1 -> {
                        dialog.dismiss();
                        EventBus.getDefault().post(new SwitchToAiGameTabEvent());
                    });
                    ImageView contentView = v.findViewById(R.id.iv_content);
                    ImageLoaderManager.getInstance().displayImageForView(contentView, resp.getPopup_image());
                }
            });
            dialog.setMaskColor(getResources().getColor(R.color.translucent));
        }
    }

    /**
     * Only the ranking list is hidden; the marquees, ranking card and popup keep whatever state an
     * earlier success left.
     */
    @Override
    public void onActionGetInfoFailed(String msg) {
        closeLoading();
        handleRefreshComplete();
        gameLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a new horizontal adapter over the reply's ranking moves on each call; tapping an item
     * opens that move's detail without quick start.
     */
    private void setGameListsForRv(List<GameInfoResp.RankingMovesBean> data) {
        gameRankingRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        gameRankingAdapter = new HomeGameRankingAdapter(data);
        gameRankingAdapter.setOnItemSelectedListener(rankingMovesBean -> {
            goToActionDetailActivity(rankingMovesBean.getMove_id(), 0, false);
        });
        gameRankingRv.setAdapter(gameRankingAdapter);
    }
}
