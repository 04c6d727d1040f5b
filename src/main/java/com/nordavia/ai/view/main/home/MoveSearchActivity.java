/*
 * Searches moves by keyword and shows the results as a paged list. The search button, the keyboard
 * search action or Enter calls search(), which trims and stores the keyword, resets paging and
 * calls requestList. Pull-to-refresh and load-more reuse the stored keyword. A loading flag blocks
 * overlapping requests and is cleared in finishRefresh, which both result callbacks call. Tapping
 * a result opens the detail screen, or the login screen when no token is stored.
 */
package com.nordavia.ai.view.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.NewRecommendExerciseAdapter;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_commin_ui.MyClassicsFooter;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppNewRecommendMove;
import com.nordavia.ai.lib_network.interfacee.HomeDataContract;
import com.nordavia.ai.lib_network.model.HomeModel;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MoveSearchActivity extends BaseTitleActivity implements HomeDataContract.ActionGetNewRecommendMovesEndView {

    public static void start(Context context, int topicId, String eventId, String clockInTime) {
        Intent intent = new Intent(context, MoveSearchActivity.class);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(CLOCK_IN_TIME, clockInTime);
        context.startActivity(intent);
    }

    /**
     * These keys hold the same strings as in MoreRecommendPracticeActivity, so the detail screen
     * receives the same extras from either screen.
     */
    private static final String EXTRA_TOPIC_ID = "topic_id";
    private static final String EXTRA_EVENT_ID = "event_id";
    private static final String CLOCK_IN_TIME = "clock_in_time";

    private HomeModel homeModel;
    private NewRecommendExerciseAdapter adapter;
    private final List<AppNewRecommendMove.RowsBean> list = new ArrayList<>();

    private EditText etSearch;
    private RecyclerView rvSearchResult;
    private EmptyStateLayout llEmpty;
    private RefreshLayout refreshLayout;

    private int pageNo = 1;
    private int topicId;
    private String eventId;
    private String clockInTime;
    /**
     * The last submitted search; while empty, refresh and load-more do nothing.
     */
    private String keyword = "";
    /**
     * True from requestList until finishRefresh, which blocks a second request while one is in
     * flight.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_search);
        StatusBarUtil.statusBarLightMode(this);
        showTitleBar(false);

        topicId = getIntent().getIntExtra(EXTRA_TOPIC_ID, 0);
        eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        clockInTime = getIntent().getStringExtra(CLOCK_IN_TIME);
        // This activity fills a single listener slot, so only the move-list callbacks arrive here.
        homeModel = new HomeModel(null, null, null, this, null, null, null, null);

        etSearch = findViewById(R.id.et_search);
        TextView tvSearch = findViewById(R.id.tv_search);
        rvSearchResult = findViewById(R.id.rv_search_result);
        llEmpty = findViewById(R.id.ll_empty);
        refreshLayout = findViewById(R.id.refreshLayout);
        MyClassicsFooter footer = findViewById(R.id.lay_refresh_footer);
        footer.setArrowResource(R.drawable.icon_small_logo);
        footer.setDrawableMarginRight(3);

        rvSearchResult.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewRecommendExerciseAdapter(this, list, item -> goToActionDetail(item.getMove_id()), true);
        rvSearchResult.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        tvSearch.setOnClickListener(v -> search(true));
        // The IME search action or an Enter key-down starts a search and consumes the event; other
        // actions, including Enter key-up, return false.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean isEnterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || isEnterKey) {
                search(true);
                return true;
            }
            return false;
        });

        // With no keyword, or while a request is running, the refresh spinner is simply closed;
        // otherwise page 1 reloads without the loading dialog.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            if (TextUtils.isEmpty(keyword) || loading) {
                refreshLayout1.finishRefresh(true);
                return;
            }
            pageNo = 1;
            refreshLayout.resetNoMoreData();
            requestList(false);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            // Load-more also needs rows already on screen, so it cannot start before a first page
            // has arrived.
            if (TextUtils.isEmpty(keyword) || list.isEmpty() || loading) {
                refreshLayout1.finishLoadMore(true);
                return;
            }
            pageNo++;
            requestList(false);
        });

        etSearch.requestFocus();
        // The keyboard request is posted so it runs once the field is attached, opening the
        // keyboard on entry.
        etSearch.post(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void search(boolean showLoading) {
        // A blank query shows a toast and sends nothing; a query typed while loading is dropped,
        // and the stored keyword stays unchanged.
        String key = etSearch.getText() == null ? "" : etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showText(getString(R.string.txt_search_move_empty));
            return;
        }
        if (loading) {
            return;
        }
        keyword = key;
        pageNo = 1;
        refreshLayout.resetNoMoreData();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
        requestList(showLoading);
    }

    private void requestList(boolean showLoading) {
        // Repeats the guard because the refresh and load-more paths call this directly.
        if (loading) {
            return;
        }
        loading = true;
        if (showLoading) {
            showLoading(getString(R.string.txt_loading));
        }
        // Page 1 clears the previous results and the empty view before the request goes out.
        if (pageNo == 1) {
            hideEmptyPage();
            adapter.clearList();
            adapter.notifyDataSetChanged();
        }
        homeModel.searchRecommendList(keyword, pageNo);
    }

    /**
     * Clears the loading flag and closes both the refresh header and the footer, whichever gesture
     * started the request.
     */
    private void finishRefresh(boolean success) {
        loading = false;
        closeLoading();
        refreshLayout.finishRefresh(success);
        refreshLayout.finishLoadMore(success);
    }

    private void goToActionDetail(int moveId) {
        String tokenStr = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        if (TextUtils.isEmpty(tokenStr)) {
            LoginActivity.start(this);
            return;
        }
        Intent intent = new Intent(this, ActionDetailActivity.class);
        intent.putExtra("actionId", moveId);
        intent.putExtra("taskId", 0);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(CLOCK_IN_TIME, clockInTime);
        intent.putExtra("extra_quick_start", false);
        startActivity(intent);
    }

    @Override
    public void onActionGetNewRecommendMovesSuccess(AppNewRecommendMove appNewRecommendMove) {
        // finishRefresh runs first, so the loading flag is cleared on every path. No rows on page
        // 1 shows the empty view; no rows on a later page ends load-more.
        finishRefresh(true);
        if (appNewRecommendMove == null || appNewRecommendMove.getRows() == null || appNewRecommendMove.getRows().isEmpty()) {
            if (pageNo == 1) {
                showEmptyPage();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            return;
        }
        hideEmptyPage();
        if (pageNo == 1) {
            adapter.clearList();
        }
        adapter.reSetAdapter(appNewRecommendMove.getRows());
        // Same end test as the recommendation list: the adapter count reaching the server total
        // disables load-more.
        if (adapter.getItemCount() >= appNewRecommendMove.getTotal()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onActionGetNewRecommendMovesFailed(String errorMsg) {
        boolean firstPage = pageNo == 1;
        // A parse-error message is treated as "no results" rather than a failure: page 1 shows the
        // empty view, while a later page rolls back and ends load-more. No toast is shown.
        if ("解析错误".equals(errorMsg)) {
            finishRefresh(true);
            if (firstPage) {
                adapter.clearList();
                adapter.notifyDataSetChanged();
                showEmptyPage();
            } else {
                pageNo--;
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            return;
        }
        // Other errors roll a later page back, close the indicators as failed, show the empty view
        // on page 1, and toast the message or a default text when it is empty.
        if (firstPage) {
            pageNo = 1;
        } else {
            pageNo--;
        }
        finishRefresh(false);
        if (firstPage) {
            showEmptyPage();
        }
        ToastUtils.showText(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_more_practice_list_error) : errorMsg);
    }

    /**
     * The empty view and the result list replace each other.
     */
    private void showEmptyPage() {
        llEmpty.setVisibility(View.VISIBLE);
        rvSearchResult.setVisibility(View.GONE);
    }

    private void hideEmptyPage() {
        llEmpty.setVisibility(View.GONE);
        rvSearchResult.setVisibility(View.VISIBLE);
    }
}
