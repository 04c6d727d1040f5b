/*
 * Shows the user's collected exercises as a paged, pull-to-refresh list, and opens an exercise's
 * detail screen when a row is tapped. The refresh and load-more handlers and the favourite-list
 * callbacks share one pageNo. While open, the activity listens on EventBus for
 * PractiseCollectEvent. A cancelled collect removes the matching row at once, and re-collecting
 * the most recently removed exercise puts it back at the top, with lastCancelledItem as a one-item
 * memory. Registering in onCreate and unregistering in onDestroy tie that listening to the
 * activity's life.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.MyCollectionExerciseAdapter;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_base.model.PractiseCollectEvent;
import com.nordavia.ai.lib_commin_ui.MyClassicsFooter;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_network.bean.AppGetMyFavouriteList;
import com.nordavia.ai.lib_network.interfacee.PersonalCenterDataContract;
import com.nordavia.ai.lib_network.model.PersonalCenterModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectionActivity extends BaseTitleActivity implements View.OnClickListener, PersonalCenterDataContract.ActionGetMyFavouriteListView {
    public static final int REQUEST_CODE = 1001;
    // 列表数据相关
    private List<AppGetMyFavouriteList.RowsBean> rowsBeans = new ArrayList<>();
    private MyCollectionExerciseAdapter myCollectionExerciseAdapter;

    // UI组件
    private RelativeLayout lay_back;
    private RefreshLayout refreshLayout;
    private MyClassicsFooter lay_refresh_footer;
    private EmptyStateLayout ll_empty;
    private RecyclerView rv_task_list;

    // 数据模型
    private PersonalCenterModel personalCenterModel;
    private int pageNo = 1;

    private int lastCancelledPosition = -1;

    /**
     * Only the most recently removed row is kept. Removing another replaces it, so only the latest
     * one can be restored.
     */
    private AppGetMyFavouriteList.RowsBean lastCancelledItem = null;
    private boolean isFromCollection = true;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCollectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_my_collection);
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
        // The first load shows the loading dialog, while pull-to-refresh later loads without it.
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(PractiseCollectEvent event) {
        boolean cancelled = event.isCancelled();
        int moveId = event.getMoveId();

        if (!isFromCollection) {
            return;
        }

        // Events with moveId -1 are ignored in both branches.
        if (cancelled && moveId != -1) {
            // 查找并移除该动作对应的项目
            for (int i = 0; i < rowsBeans.size(); i++) {
                if (rowsBeans.get(i).getMove_id() == moveId) {
                    // 保存被取消收藏的项目
                    lastCancelledItem = rowsBeans.get(i);
                    lastCancelledPosition = i;

                    // 移除该项
                    rowsBeans.remove(i);
                    myCollectionExerciseAdapter.notifyItemRemoved(i);

                    // 如果列表为空,显示空视图
                    if (rowsBeans.isEmpty()) {
                        // The last removal puts the empty view in place of the list.
                        showEmptyPage(getString(R.string.txt_my_collection_empty));
                    }
                    break;
                }
            }
        } else if (!cancelled && moveId != -1) {
            // 重新收藏刚取消的动作时，将其插回列表顶部
            if (lastCancelledItem != null && lastCancelledItem.getMove_id() == moveId) {
                rowsBeans.add(0, lastCancelledItem);
                myCollectionExerciseAdapter.notifyItemInserted(0);
                // Scrolls to the top so the restored row is in view, and hides the empty view in
                // case the list had become empty.
                rv_task_list.scrollToPosition(0);
                hideEmptyPage();
                // 清空临时变量
                lastCancelledItem = null;
                lastCancelledPosition = -1;
            }
        }
    }

    private void initVariables() {
        personalCenterModel = new PersonalCenterModel(null, null, null, this);
        // A tapped row opens the detail screen for its move id, with 0 as the task id.
        myCollectionExerciseAdapter = new MyCollectionExerciseAdapter(this, rowsBeans, bean -> {
            isFromCollection = true;
            goToActionDetailActivity(bean.getMove_id(), 0);
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The shared title bar is hidden, and this layout supplies its own back button, lay_back.
        showTitleBar(false);
        lay_back = findViewById(R.id.lay_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        lay_refresh_footer = findViewById(R.id.lay_refresh_footer);
        // The load-more footer uses the small logo in place of its arrow.
        lay_refresh_footer.setArrowResource(R.drawable.icon_small_logo);
        lay_refresh_footer.setDrawableMarginRight(3f);
        ll_empty = findViewById(R.id.ll_empty);
        rv_task_list = findViewById(R.id.rv_list);
        rv_task_list.setLayoutManager(new LinearLayoutManager(this));
        rv_task_list.setAdapter(myCollectionExerciseAdapter);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        lay_back.setOnClickListener(this);
        // 设置刷新监听
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Pull-to-refresh clears the adapter, restarts at page 1 and loads without the loading
            // dialog. finishRefresh runs before the response arrives.
            myCollectionExerciseAdapter.clearList();
            pageNo = 1;
            loadData(false);
            refreshLayout.finishRefresh(true);
        });

        // 设置加载更多监听
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page number rises before the request and is rolled back on failure.
            pageNo++;
            // Load-more shows the loading dialog, and finishLoadMore runs at once, before the
            // response arrives.
            loadData(true);
            refreshLayout.finishLoadMore(true);
        });
    }

    /**
     * 加载数据
     * @param showLoading 是否显示加载弹窗
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            showLoading(getString(R.string.txt_loading));
        }
        hideEmptyPage();
        // On page 1 the list given to the adapter is emptied before the request, so only the new
        // first page is shown.
        if (pageNo == 1) {
            rowsBeans.clear();
        }
        personalCenterModel.getMyFavouriteList(pageNo);
    }

    /**
     * 显示空视图
     */
    private void showEmptyPage(String contentText) {
        ll_empty.setEmptyText(contentText);
        ll_empty.setVisibility(View.VISIBLE);
        rv_task_list.setVisibility(View.GONE);
    }

    /**
     * 隐藏空视图
     */
    private void hideEmptyPage() {
        ll_empty.setVisibility(View.GONE);
        rv_task_list.setVisibility(View.VISIBLE);
    }

    private void goToActionDetailActivity(int moveId, int type) {
        Intent intent = new Intent(this, ActionDetailActivity.class);
        // 传递必要参数
        intent.putExtra("actionId", moveId);
        // The type argument travels under the key taskId, and fromCollection is always sent as
        // true from this screen.
        intent.putExtra("taskId", type);
        intent.putExtra("fromCollection", true);
        startActivity(intent);
    }

    @Override
    protected int getTitleTopMargin() {
        // 40 dp converted to pixels for this screen.
        return 0 + DesityUtil.dip2px(this, 40);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        }
    }

    @Override
    public void onActionGetMyFavouriteListSuccess(AppGetMyFavouriteList appGetMyFavouriteList) {
        closeLoading();
        List<AppGetMyFavouriteList.RowsBean> praiseRecord = appGetMyFavouriteList != null ? appGetMyFavouriteList.getRows() : null;
        if (appGetMyFavouriteList != null && praiseRecord != null && !praiseRecord.isEmpty()) {
            // A first page replaces the shown rows. Later pages go to reSetAdapter without
            // clearing.
            if (pageNo == 1) {
                myCollectionExerciseAdapter.clearList();
            }
            myCollectionExerciseAdapter.reSetAdapter(praiseRecord);
            // Load-more stops once the rows shown reach the server total, for example 20 rows
            // against a total of 20.
            if (myCollectionExerciseAdapter.getItemCount() >= appGetMyFavouriteList.getTotal()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // An empty first page shows the empty view. When a response is present and its total
            // is reached, for example 0 rows shown against a total of 0, load-more is closed as
            // well. An empty later page changes nothing.
            if (pageNo == 1) {
                // 显示空视图
                showEmptyPage(getString(R.string.txt_my_collection_empty));
                if (appGetMyFavouriteList != null && myCollectionExerciseAdapter.getItemCount() >= appGetMyFavouriteList.getTotal()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
    }

    @Override
    public void onActionGetMyFavouriteListFailed(String message) {
        closeLoading();
        // A failure on a later page keeps the loaded rows and rolls the page back so it is asked
        // for again. A failure on the first page hides the list. A blank message falls back to
        // the generic error text.
        if (pageNo > 1) {
            pageNo--;
            return;
        }
        showEmptyPage(TextUtils.isEmpty(message) ? getString(R.string.txt_get_list_error) : message);
    }
}
