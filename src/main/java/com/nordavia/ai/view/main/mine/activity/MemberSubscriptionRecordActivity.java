/*
 * Shows a pull-to-refresh, paged list of the user's membership order records.
 * getMyOrderList(pageNo) on PersonalCenterModel answers through onActionGetMyOrderListSuccess or
 * onActionGetMyOrderListFailed. The refresh and load-more handlers and both callbacks share
 * pageNo, and the callbacks read it to tell a first page from a later one.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.MemberSubRecordTaskListAdapter;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_network.bean.AppGetMyOrderList;
import com.nordavia.ai.lib_network.interfacee.PersonalCenterDataContract;
import com.nordavia.ai.lib_network.model.PersonalCenterModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberSubscriptionRecordActivity extends BaseTitleActivity implements PersonalCenterDataContract.ActionGetMyOrderListView {
    List<AppGetMyOrderList.ListBean> list = new ArrayList<>();
    private PersonalCenterModel personalCenterModel;
    private MemberSubRecordTaskListAdapter memberSubRecordTaskListAdapter;//列表适配器
    RefreshLayout refreshLayout;//刷新控件
    private EmptyStateLayout ll_empty;//空视图
    private RecyclerView rv_task_list;//列表

    /**
     * Page to request next, starting at 1. Refresh resets it and load-more raises it.
     */
    private int pageNo = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MemberSubscriptionRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sub_record);
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initVariables() {
        personalCenterModel = new PersonalCenterModel(null, null, this, null);
    }

    private void initViews() {
        initTitleBar(true, getString(R.string.txt_member_sub_record));
        refreshLayout = findViewById(R.id.refreshLayout);
        memberSubRecordTaskListAdapter = new MemberSubRecordTaskListAdapter(this, list);
        ll_empty = findViewById(R.id.ll_empty);
        rv_task_list = findViewById(R.id.rv_list);
        rv_task_list.setLayoutManager(new LinearLayoutManager(this));
        rv_task_list.setAdapter(memberSubRecordTaskListAdapter);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Refresh empties the adapter and restarts at page 1. finishRefresh is called at once,
            // before the response arrives.
            memberSubRecordTaskListAdapter.clearList();
            pageNo = 1;
            loadData();
            refreshLayout.finishRefresh(true);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page number rises before the request and is rolled back if the request
            // fails.
            pageNo++;
            loadData();
            // finishLoadMore is likewise called before the response arrives.
            refreshLayout.finishLoadMore(true);
        });
    }

    private void loadData() {
        showLoading(getString(R.string.txt_loading));
        // The empty view is hidden before each request and shown again only by a callback that
        // finds nothing on page 1.
        hideEmptyPage();
        // On page 1 the activity's own list is emptied too, so a new first page starts from no
        // rows.
        if (pageNo == 1) {
            list.clear();
        }
        personalCenterModel.getMyOrderList(pageNo);
    }

    @Override
    protected int getTitleTopMargin() {
        // The title sits 40 dp below the top, converted to pixels for this screen.
        return 0 + DesityUtil.dip2px(this, 40);
    }



    @Override
    public void onActionGetMyOrderListSuccess(AppGetMyOrderList getMyOrderList) {
        closeLoading();
        // This local list holds the response rows and hides the field of the same name.
        List<AppGetMyOrderList.ListBean> list = getMyOrderList != null ? getMyOrderList.getList() : null;
        if (getMyOrderList != null && list != null && !list.isEmpty()) {
            // A first page replaces the rows already shown. Later pages go straight to
            // reSetAdapter without clearing.
            if (pageNo == 1) {
                memberSubRecordTaskListAdapter.clearList();
            }
            memberSubRecordTaskListAdapter.reSetAdapter(list);
            // Load-more stops once the shown rows reach the server total. For example, with a
            // total of 25, loading stops when the adapter holds 25 or more rows.
            if (memberSubRecordTaskListAdapter.getItemCount() >= getMyOrderList.getTotal()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // An empty later page changes nothing on screen.
            if (pageNo == 1) {
                // 显示空视图
                showEmptyPage(getString(R.string.txt_vip_record_empty));
            }
        }
    }

    @Override
    public void onActionGetMyOrderListFailed(String message) {
        closeLoading();
        // A failure on a later page keeps the rows shown; only a first-page failure shows the empty
        // view. A blank message falls back to the generic error text.
        if (pageNo > 1) {
            pageNo--;
        } else {
            showEmptyPage(TextUtils.isEmpty(message) ? getString(R.string.txt_get_list_error) : message);
        }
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
}
