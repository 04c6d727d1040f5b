/*
 * Shows a paged list of the user's free-practice records. loadData requests page 1 through
 * PersonalCenterModel, and the answer arrives in onActionGetPracticeListSuccess or
 * onActionGetPracticeListFailed. These append rows to FreePracticeListAdapter or switch to the
 * empty view. Pull-to-refresh restarts at page 1, load-more raises pageNo, and any String posted
 * on the default EventBus starts an automatic refresh. Tapping a row opens PracticeReportActivity
 * with that row's id string. The refresh and load-more lambdas use taskListAdapter, which bindData
 * creates, so they depend on bindData having run first.
 */
package com.nordavia.ai.view.main.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.activity.PracticeReportActivity;
import com.nordavia.ai.lib_ai.adapter.FreePracticeListAdapter;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;
import com.nordavia.ai.lib_network.interfacee.PersonalCenterDataContract;
import com.nordavia.ai.lib_network.model.PersonalCenterModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自由练习列表
 */
public class FreePracticeListFragment extends BaseFragment implements PersonalCenterDataContract.ActionGetPracticeListView {

    private RecyclerView rv_task_list;
    private FreePracticeListAdapter taskListAdapter;
    private EmptyStateLayout ll_empty;
    RefreshLayout refreshLayout;
    /**
     * The backing list handed to the adapter in bindData. It is emptied whenever page 1 is
     * requested.
     */
    List<AppGetPracticeList.ListBean> list = new ArrayList<>();
    /**
     * One-based page of the latest request. Load-more raises it, a refresh resets it to 1, and a
     * failed later page steps it back.
     */
    private int pageNo = 1;
    private PersonalCenterModel personalCenterModel;

    public static FreePracticeListFragment newInstance() {
        return new FreePracticeListFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // EventBus rejects a second registration of the same subscriber. The check lets this run
        // each time the view is recreated, and the matching unregister happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Any String event reloads the list, whatever its content. Delivery is on the main thread
     * because autoRefresh drives views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(String event) {
        LogUtil.log("cexo", "TaskListFragment.onEventBus():" + event);
        if(refreshLayout!=null) {
            // autoRefresh fires the refresh listener from initListeners, so this ends in a page-1
            // reload.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        // Only the practice-list callback is supplied; the other three callbacks are passed as
        // null.
        personalCenterModel = new PersonalCenterModel(this, null,
                null, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_list;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        ll_empty = rootView.findViewById(R.id.ll_empty);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        rv_task_list = rootView.findViewById(R.id.rv_list);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // The adapter is cleared and pageNo reset before the request, so the new first page is
            // not appended to old rows.
            taskListAdapter.clearList();
            pageNo = 1;
            initTaskListData();
            // The spinner is closed as soon as the request is sent, not when the answer arrives.
            // Progress is shown by showLoading instead.
            refreshLayout.finishRefresh(true);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Asks for the next page; on failure the failed callback undoes this increment.
            pageNo++;
            initTaskListData();
            refreshLayout.finishLoadMore(true);
        });
    }

    @Override
    protected void bindData() {
        super.bindData();
        rv_task_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskListAdapter = new FreePracticeListAdapter(2,
                getActivity(), list, (data)->{
            goPracticeReportPage(data);
        });
        rv_task_list.setAdapter(taskListAdapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        initTaskListData();
    }


    private void initTaskListData() {
        showLoading(getString(R.string.txt_loading));
        hideEmptyPage();
        // Clears the shared backing list before a first-page request; the success callback also
        // clears the adapter for page 1.
        if(pageNo==1) list.clear();
        personalCenterModel.getPracticeList(1, pageNo);
    }

    private void goPracticeReportPage(String data) {
        Intent intent = new Intent(getContext(), PracticeReportActivity.class);
        // The report screen receives the record id under the extra key "practice_id".
        intent.putExtra("practice_id", data);
        startActivity(intent);
    }

    @Override
    public void onActionGetPracticeListSuccess(AppGetPracticeList model) {
        closeLoading();
        // Only a non-empty page changes the rows; a null model or null list is handled like an
        // empty one.
        if(model!=null && model.getList()!=null && !model.getList().isEmpty()) {
            if(pageNo==1) {
                taskListAdapter.clearList();
            }
            taskListAdapter.reSetAdapter(model.getList());
            // Load-more is switched off once the adapter holds at least getTotal() items. For
            // example, a total of 25 with 25 items shown ends paging.
            if(taskListAdapter.getItemCount() >= model.getTotal()){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // An empty later page leaves the rows already shown in place, and only an empty first
            // page shows the empty text.
            if(pageNo==1) {
                showEmptyPage(getString(R.string.txt_free_practice_empty));
            }
        }
    }

    @Override
    public void onActionGetPracticeListFailed(String msg) {
        closeLoading();
        // A failed later page steps the page number back, and rows already shown stay visible.
        // Otherwise the empty view shows the server message or a default text.
        if(pageNo>1) {
            pageNo--;
            if(taskListAdapter.getItemCount()>0) return;
        }
        showEmptyPage(TextUtils.isEmpty(msg) ? getString(R.string.txt_get_task_list_error) : msg);
    }


    /**
     * The empty view and the list are shown in turn, never both.
     */
    private void showEmptyPage(String text) {
        ll_empty.setEmptyText(text);
        ll_empty.setVisibility(View.VISIBLE);
        rv_task_list.setVisibility(View.GONE);
    }

    private void hideEmptyPage() {
        ll_empty.setVisibility(View.GONE);
        rv_task_list.setVisibility(View.VISIBLE);
    }

}
