/*
 * Shows a paged list of recommended practice moves, filtered by a level tab row and a category tab
 * row built at run time. On create, a level is picked from the stored user age, then categories
 * are requested for that level; when they arrive the category tabs are rebuilt and the first page
 * of moves is requested. Results come back through the HomeDataContract callbacks implemented
 * here. selectedLevel, selectedPart and pageNo are shared state that every list request reads.
 * Tapping a move opens the detail screen, or the login screen when no token is stored.
 */
package com.nordavia.ai.view.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.NewRecommendExerciseAdapter;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_commin_ui.MyClassicsFooter;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_network.bean.AppNewRecommendMove;
import com.nordavia.ai.lib_network.bean.AppRecommendCategory;
import com.nordavia.ai.lib_network.interfacee.HomeDataContract;
import com.nordavia.ai.lib_network.model.HomeModel;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 更多练习动作推荐动作页面
 */
public class MoreRecommendPracticeActivity extends BaseTitleActivity implements View.OnClickListener, HomeDataContract.ActionGetNewRecommendMovesEndView, HomeDataContract.ActionGetRecommendCategoryView {

    private static final String EXTRA_IS_SHOW_BY_USER_AGE = "extra_is_show_by_user_age";
    /**
     * Level codes sent with both the category and the list requests; each has a tab (layLevelN)
     * and an underline view (view_level_N).
     */
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_3 = 3;
    private static final int LEVEL_4 = 4;
    private static final int LEVEL_5 = 5;

    /**
     * Category filter value set whenever the category tabs are rebuilt, together with highlighting
     * the first tab.
     */
    private static final int PART_ALL = 0;
    private NewRecommendExerciseAdapter advancedRecommendExerciseAdapter;
    /**
     * Extra keys read back in initVariables and forwarded unchanged to the search and detail
     * screens.
     */
    public static final String EXTRA_TOPIC_ID = "topic_id";
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String CLOCK_IN_TIME = "clock_in_time";

    private RecyclerView rvAdvancedRecommendations;
    private EmptyStateLayout ll_empty;

    private HomeModel homeModel;
    private RelativeLayout layBack;
    private View tvMoveSearch;
    private LinearLayout layLevel1;
    private LinearLayout layLevel3;
    private LinearLayout layLevel4;
    private LinearLayout layLevel5;
    private View view_level_1;
    private View view_level_3;
    private View view_level_4;
    private View view_level_5;
    private LinearLayout lay_tab_container;
    RefreshLayout refreshLayout;
    MyClassicsFooter lay_refresh_footer;

    /**
     * List passed to the adapter at construction; cleared before each first-page request.
     */
    private List<AppNewRecommendMove.RowsBean> list = new ArrayList<AppNewRecommendMove.RowsBean>();

    /**
     * Starting value only; refreshLevelTabStatus replaces it from the user's age during onCreate.
     */
    private int selectedLevel=LEVEL_1;
    private int selectedPart=PART_ALL;
    /**
     * 1-based page sent with the list request: incremented on load-more, decremented on a failed
     * later page, reset to 1 on a filter change or refresh.
     */
    private int pageNo = 1;
    private int topicId;
    private String eventId;
    private String clockInTime;
    /**
     * Copy of the last non-empty category list; entry i matches tab i in partTabLayouts and
     * partTabTitles.
     */
    private List<AppRecommendCategory> recommendCategories = new ArrayList<>();
    private LinearLayout[] partTabLayouts;
    private TextView[] partTabTitles;

    /**
     * Launches the screen with the topic, event and clock-in values that initVariables reads back.
     */
    public static void start(Context context , int topicId, String eventId, String clockInTime){
        Intent intent = new Intent(context, MoreRecommendPracticeActivity.class);
        intent.putExtra(MoreRecommendPracticeActivity.EXTRA_TOPIC_ID,topicId);
        intent.putExtra(MoreRecommendPracticeActivity.EXTRA_EVENT_ID,eventId);
        intent.putExtra(MoreRecommendPracticeActivity.CLOCK_IN_TIME,clockInTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before listeners attach, and refreshLevelTabStatus calls
        // refreshLayout.resetNoMoreData, so it has to follow initViews; categories are fetched
        // last so they use the age-based level.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_recommend_practice);
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
        refreshLevelTabStatus();
        getRecommendCategories();
    }

    private void initVariables() {
        // This activity is handed to HomeModel, so both the category and the move-list results
        // return to the callbacks below.
        homeModel = new HomeModel(null, null, null, this, null, null, null,this);
        // topicId falls back to 0 when the extra is absent; eventId and clockInTime may be null
        // and are passed on as they are.
        topicId = getIntent().getIntExtra(EXTRA_TOPIC_ID,0);
        eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        clockInTime = getIntent().getStringExtra(CLOCK_IN_TIME);
    }

    private void initViews() {
        // The base title bar is hidden; the layout supplies its own back button and search entry.
        showTitleBar(false);

        layBack = findViewById(R.id.lay_back);
        tvMoveSearch = findViewById(R.id.tv_move_search);
        layLevel1 = findViewById(R.id.lay_level_1);
        layLevel3 = findViewById(R.id.lay_level_3);
        layLevel4 = findViewById(R.id.lay_level_4);
        layLevel5 = findViewById(R.id.lay_level_5);
        view_level_1 = findViewById(R.id.view_level_1);
        view_level_3 = findViewById(R.id.view_level_3);
        view_level_4 = findViewById(R.id.view_level_4);
        view_level_5 = findViewById(R.id.view_level_5);
        lay_tab_container = findViewById(R.id.lay_tab_container);
        rvAdvancedRecommendations = findViewById(R.id.rv_advanced_recommendations);
        ll_empty = findViewById(R.id.ll_empty);
        refreshLayout = findViewById(R.id.refreshLayout);
        lay_refresh_footer = findViewById(R.id.lay_refresh_footer);
        lay_refresh_footer.setArrowResource(R.drawable.icon_small_logo);
        lay_refresh_footer.setDrawableMarginRight(3);

        // Temporary highlight; refreshLevelTabStatus moves it to the age-based level right after.
        setLevelTabStatus(layLevel1,true);

        rvAdvancedRecommendations.setLayoutManager(new LinearLayoutManager(this));
        // A tapped row opens its move with taskId 0 and quick start off.
        advancedRecommendExerciseAdapter = new NewRecommendExerciseAdapter(this, list, bean -> {
            goToActionDetailActivity(bean.getMove_id(), 0, false);
        }, true);
        rvAdvancedRecommendations.setAdapter(advancedRecommendExerciseAdapter);
    }

    private void initListeners() {
        layBack.setOnClickListener(this);
        tvMoveSearch.setOnClickListener(this);
        layLevel1.setOnClickListener(view -> onLevelFilterSelected(LEVEL_1, true));
        layLevel3.setOnClickListener(view -> onLevelFilterSelected(LEVEL_3, true));
        layLevel4.setOnClickListener(view -> onLevelFilterSelected(LEVEL_4, true));
        layLevel5.setOnClickListener(view -> onLevelFilterSelected(LEVEL_5, true));

        // Pull-to-refresh clears the rows, resets paging and refetches categories; the category
        // callback rebuilds the tabs and reloads page 1. The spinner closes at once instead of
        // waiting for the response.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            advancedRecommendExerciseAdapter.clearList();
            pageNo = 1;
            getRecommendCategories();
            refreshLayout.finishRefresh(true);
        });

        // Load-more requests the next page with the current filters; the footer closes at once,
        // and the no-more-data state is set later in the success callback.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNo++;
            getMoreRecommendListData();
            refreshLayout.finishLoadMore(true);
        });
    }

    private void refreshLevelTabStatus(){
        // Age is stored as a string; an empty or unparseable value becomes 0 and so selects level
        // 1.
        String ageStr = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_USER_AGE, "");
        int age = 0;
        if (!TextUtils.isEmpty(ageStr)) {
            try {
                age = Integer.parseInt(ageStr);
            } catch (Exception e) {
                age = 0;
            }
        }
        // Age to level: up to 5 gives 1, 6 gives 3, 7 to 8 gives 4, 9 and above gives 5. Example:
        // age 7 fails the first two tests and passes age <= 8, so LEVEL_4.
        if (age <= 5) {
            selectedLevel = LEVEL_1;
        } else if (age <= 6) {
            selectedLevel = LEVEL_3;
        } else if (age <= 8) {
            selectedLevel = LEVEL_4;
        } else {
            selectedLevel = LEVEL_5;
        }
        // canRefresh is false because onCreate calls getRecommendCategories itself right after
        // this, which avoids a second request.
        onLevelFilterSelected(selectedLevel,false);
    }

    /**
     * Highlights the chosen level tab and shows only its underline; INVISIBLE keeps the other
     * underlines' space, so the tab row does not shift.
     */
    private void onLevelFilterSelected(int level, boolean canRefresh) {
        selectedLevel = level;
        setLevelTabStatus(layLevel1,level == LEVEL_1);
        setLevelTabStatus(layLevel3,level == LEVEL_3);
        setLevelTabStatus(layLevel4,level == LEVEL_4);
        setLevelTabStatus(layLevel5,level == LEVEL_5);

        view_level_1.setVisibility(level == LEVEL_1 ? View.VISIBLE : View.INVISIBLE);
        view_level_3.setVisibility(level == LEVEL_3 ? View.VISIBLE : View.INVISIBLE);
        view_level_4.setVisibility(level == LEVEL_4 ? View.VISIBLE : View.INVISIBLE);
        view_level_5.setVisibility(level == LEVEL_5 ? View.VISIBLE : View.INVISIBLE);
        // Only a tap reloads categories; that reload rebuilds the category tabs and requests page
        // 1 with PART_ALL.
        if(canRefresh){
            getRecommendCategories();
        }
        // Restarts paging and re-enables load-more for the new level.
        pageNo = 1;
        refreshLayout.resetNoMoreData();
    }

    /**
     * index is the tab position kept in the tab's tag; the category at that position supplies the
     * type sent as the part filter. Example: tapping the third tab gives index 2, so selectedPart
     * = recommendCategories.get(2).getType().
     */
    private void onPartFilterSelected(int index) {
        selectedPart = recommendCategories.get(index).getType();
        if (partTabLayouts != null) {
            for (int i = 0; i < partTabLayouts.length; i++) {
                boolean selected = i == index;
                setPartTabStatus(partTabLayouts[i], selected);
            }
        }
        // A new category always restarts from page 1 and re-enables load-more before the request.
        pageNo = 1;
        refreshLayout.resetNoMoreData();
        getMoreRecommendListData();
    }

    private void setupPartTabs(List<AppRecommendCategory> categories) {
        // A null or empty list leaves the existing tabs and recommendCategories untouched;
        // onActionGetRecommendCategorySuccess already shows the empty page in that case.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        recommendCategories.clear();
        recommendCategories.addAll(categories);
        lay_tab_container.removeAllViews();
        // Both arrays are indexed like categories, so a tab's tag, array slot and category entry
        // share one index.
        partTabLayouts = new LinearLayout[categories.size()];
        partTabTitles = new TextView[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            LinearLayout tabLayout = createPartTabLayout(i, categories.get(i));
            lay_tab_container.addView(tabLayout);
            partTabLayouts[i] = tabLayout;
            partTabTitles[i] = tabLayout.findViewById(R.id.tv_tab_title);
        }
        // New tabs start unselected, so only the first tab needs highlighting here.
        if (categories.size() > 0) {
            selectedPart = PART_ALL;
            setPartTabStatus(partTabLayouts[0], true);
        }
    }

    /**
     * Builds one category tab in code: a vertical container with the selector background, a 9dp
     * left gap for every tab except the first, and a 54dp minimum width. It holds a 29dp-high
     * title with 12dp side padding and 13dp text. Selection state set on the container reaches the
     * title, so the colour selector follows setPartTabStatus.
     */
    private LinearLayout createPartTabLayout(int index, AppRecommendCategory category) {
        LinearLayout tabLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index > 0) {
            layoutParams.leftMargin = UIUtil.dip2px(this, 9);
        }
        tabLayout.setLayoutParams(layoutParams);
        tabLayout.setBackgroundResource(R.drawable.selector_home_tab);
        tabLayout.setGravity(Gravity.CENTER);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout.setMinimumWidth(UIUtil.dip2px(this, 54));
        // The index stored here is what the click listener reads back to find the category.
        tabLayout.setTag(Integer.valueOf(index));

        TextView tvTitle = new TextView(this);
        // Giving the title this id lets setupPartTabs find it with findViewById.
        tvTitle.setId(R.id.tv_tab_title);
        tvTitle.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                UIUtil.dip2px(this, 29)));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(UIUtil.dip2px(this, 12), 0, UIUtil.dip2px(this, 12), 0);
        tvTitle.setText(category.getName());
        tvTitle.setTextColor(getResources().getColorStateList(R.color.selector_home_tab_title));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tabLayout.addView(tvTitle);
        tabLayout.setOnClickListener(view -> onPartFilterSelected(((Integer) view.getTag())));
        return tabLayout;
    }

    private void setLevelTabStatus(View view, boolean selected) {
        if (view == null) {
            return;
        }
        view.setSelected(selected);
    }

    private void setPartTabStatus(View view, boolean selected) {
        if (view == null) {
            return;
        }
        view.setSelected(selected);
    }


    /**
     * Shows the loading dialog and hides the empty view, then requests moves for the current
     * level, category and page along with the event and clock-in values. Page 1 clears the backing
     * list first.
     */
    private void getMoreRecommendListData() {
        showLoading(getString(R.string.txt_loading));
        hideEmptyPage();
        if (pageNo == 1) {
            list.clear();
        }
        homeModel.getMoreRecommendList(selectedLevel, selectedPart, pageNo, eventId, clockInTime);
    }

    /**
     * Requests categories for the current level; the result arrives in
     * onActionGetRecommendCategorySuccess, which then requests the first page of moves.
     */
    private void getRecommendCategories() {
        homeModel.getRecommendCategory(2, selectedLevel);
    }

    @Override
    protected int getTitleTopMargin() {
        return DesityUtil.dip2px(this, 40);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.tv_move_search) {
            MoveSearchActivity.start(this,topicId, eventId, clockInTime);
        }
    }

    private void goToActionDetailActivity(int actionId, int taskId, boolean quickStart) {
        // Without a stored token the user is sent to log in instead of the detail screen.
        String tokenStr = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        if (TextUtils.isEmpty(tokenStr)) {
            LoginActivity.start(this);
            return;
        } else {
            Intent intent = new Intent(this, ActionDetailActivity.class);
            intent.putExtra("actionId", actionId);
            intent.putExtra("taskId", taskId);
            intent.putExtra(MoreRecommendPracticeActivity.EXTRA_TOPIC_ID,topicId);
            intent.putExtra(MoreRecommendPracticeActivity.EXTRA_EVENT_ID, eventId);
            intent.putExtra(MoreRecommendPracticeActivity.CLOCK_IN_TIME, clockInTime);
            intent.putExtra("extra_quick_start", quickStart);
            startActivity(intent);
        }
    }

    @Override
    public void onActionGetNewRecommendMovesSuccess(AppNewRecommendMove appNewRecommendMove) {
        // Closes the loading dialog before branching. No rows on page 1 shows the empty view; no
        // rows on a later page returns with the list unchanged.
        closeLoading();
        if (appNewRecommendMove == null || appNewRecommendMove.getRows() == null || appNewRecommendMove.getRows().isEmpty()) {
            if (pageNo == 1) {
                showEmptyPage();
            }
            return;
        }


        // Page 1 clears the adapter before the returned rows are handed to reSetAdapter.
        if (pageNo == 1) {
            advancedRecommendExerciseAdapter.clearList();
        }

        advancedRecommendExerciseAdapter.reSetAdapter(appNewRecommendMove.getRows());

        // Load-more is switched off once the adapter holds as many rows as the server total; for
        // example, with a total of 25 and 25 rows held, 25 >= 25 ends paging.
        if (advancedRecommendExerciseAdapter.getItemCount() >= appNewRecommendMove.getTotal()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onActionGetNewRecommendMovesFailed(String errorMsg) {
        closeLoading();
        // A failed later page rolls pageNo back so the next load-more asks for the same page
        // again; a failed first page shows the empty view.
        if (pageNo > 1) {
            pageNo--;
        } else {
            showEmptyPage();
        }
    }

    /**
     * The empty view and the list replace each other, so exactly one of them is visible.
     */
    private void showEmptyPage() {
        ll_empty.setVisibility(View.VISIBLE);
        rvAdvancedRecommendations.setVisibility(View.GONE);
    }

    private void hideEmptyPage() {
        ll_empty.setVisibility(View.GONE);
        rvAdvancedRecommendations.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActionGetRecommendCategorySuccess(List<AppRecommendCategory> appRecommendCategory) {
            // An empty category list shows the empty page and requests no moves; otherwise the
            // tabs are rebuilt and the first list page is requested with the part filter reset.
            if (appRecommendCategory == null || appRecommendCategory.isEmpty()) {
                showEmptyPage();
                return;
            }
            hideEmptyPage();
            setupPartTabs(appRecommendCategory);
            getMoreRecommendListData();

    }

    @Override
    public void onActionGetRecommendCategoryFailed(String errorMsg) {
        // Without categories no move list is requested, so only the empty page is shown.
        showEmptyPage();
    }
}
