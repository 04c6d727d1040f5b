/*
 * Shows the signed-in user's practice records as a paged list, with pull-to-refresh and load-more.
 * Every request goes through PersonalCenterModel.getPracticeList, and the reply comes back through
 * the two ActionGetPracticeListView callbacks at the end of the class. Three fields are shared by
 * the request path and the reply path: pageNo, the backing list and the adapter. The refresh and
 * load-more listeners call taskListAdapter, so bindData must have created the adapter before
 * either gesture fires. Any String event posted on the default EventBus starts an automatic
 * refresh.
 */
package com.nordavia.ai.view.main.mine.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.PracticeRecordTaskListAdapter;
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
 * 作业列表
 */
public class PracticeRecordTaskListFragment extends BaseFragment implements PersonalCenterDataContract.ActionGetPracticeListView {
    private RecyclerView rv_task_list;

    /**
     * Backing list handed to the adapter's constructor in bindData; initTaskListData clears it
     * whenever page 1 is requested.
     */
    List<AppGetPracticeList.ListBean> list = new ArrayList<>();
    private  PracticeRecordTaskListAdapter taskListAdapter;
    private EmptyStateLayout ll_empty;
    RefreshLayout refreshLayout;
    private PersonalCenterModel personalCenterModel;
    /**
     * One-based page to request next: refresh resets it to 1, load-more raises it, and a failed
     * later page steps it back.
     */
    private int pageNo = 1;


    /**
     * Takes no arguments; all state is set up through the BaseFragment hooks below.
     */
    public static PracticeRecordTaskListFragment newInstance(){
        PracticeRecordTaskListFragment fragment = new PracticeRecordTaskListFragment();
        return fragment;


    }

    @Override
    protected void initVariables() {
        // The model gets this fragment as the practice-list callback and null for its other three
        // constructor arguments.
        super.initVariables();
        //初始化model
        personalCenterModel = new PersonalCenterModel(this,null,null,null);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_list;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        ll_empty = contentView.findViewById(R.id.ll_empty);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        rv_task_list = contentView.findViewById(R.id.rv_list);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        //刷新数据监听
         refreshLayout.setOnRefreshListener(refreshlayout -> {
             // A refresh drops the rows on screen and goes back to the first page before asking
             // again.
             taskListAdapter.clearList();
             pageNo = 1;
             initTaskListData();
             // finishRefresh is called straight after the request is issued, not from the success
             // or failure callback, so the refresh header closes independently of the reply.
             refreshlayout.finishRefresh(true);//传入false表示刷新失败
         });
        //加载更多监听
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // The page number goes up before the request. An empty reply does not undo this, so
            // the next load-more asks for the page after it; a failed reply steps it back.
            pageNo += 1;
            // Like refresh, the load-more footer is finished right after the request is issued
            // rather than when the reply arrives.
            initTaskListData();
            refreshlayout.finishLoadMore(true);//传入false表示加载失败

        });
    }

    @Override
    protected void bindData() {
        super.bindData();

        // The adapter is created here, and the refresh and load-more listeners rely on it being
        // non-null.
        rv_task_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskListAdapter =  new PracticeRecordTaskListAdapter(getActivity(), list);
        /*调用setAdapter（）加载Adapter*/
        rv_task_list.setAdapter(taskListAdapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        //加载数据
        initTaskListData();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check keeps a recreated view from registering the same instance a second time, since
        // unregistering happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The event text is only logged; any String posted on the default bus triggers a refresh on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(String event){
        LogUtil.log("cexo", "TaskListFragment.onEventBus():" + event);
        // refreshLayout is null until initViews runs, so an early event is ignored.
        if (refreshLayout != null) {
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

    private void initTaskListData() {

         // The loader is shown and the list made visible again before each request, so an earlier
         // empty or error page disappears.
         showLoading(getString(R.string.txt_loading));
        hideEmptyPage();
        if(pageNo == 1){
            list.clear();
        }

        // The first argument is fixed at 2 for every request; only the page number varies.
        personalCenterModel.getPracticeList( 2, pageNo);
    }


    @Override
    public void onActionGetPracticeListSuccess(AppGetPracticeList appGetPracticeList) {
        closeLoading();
        // A null reply, a missing list and an empty list are handled alike. For example, an empty
        // page 3 while 30 rows are shown returns quietly, and the rows stay visible.
        if(appGetPracticeList == null || appGetPracticeList.getList()==null || appGetPracticeList.getList().isEmpty()){
            if(pageNo == 1 || taskListAdapter.getItemCount() == 0){
                showEmptyPage(getString(R.string.txt_free_practice_empty2));
            }
            return;
        }
        if (pageNo == 1) {
            // Cleared again on the first page so refreshed rows replace, rather than join, the old
            // ones.
            taskListAdapter.clearList();
        }

        taskListAdapter.reSetAdapter(appGetPracticeList.getList());
        // Once the adapter holds at least the reported total (say 25 of 25), load-more is switched
        // off with the no-more-data state.
        if(taskListAdapter.getItemCount() >= appGetPracticeList.getTotal()){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onActionGetPracticeListFailed(String errMsg) {
        closeLoading();
        // A failed later page steps the page number back so it is asked for again, and rows
        // already shown stay visible.
        if (pageNo > 1) {
            pageNo -= 1;
            if (taskListAdapter.getItemCount() > 0) {
                return;
            }
        }
        // Reached on a first-page failure, or on a later-page failure with nothing shown; an empty
        // or null message falls back to the default error string.
        showEmptyPage(TextUtils.isEmpty(errMsg) ? getString(R.string.txt_get_task_list_error):errMsg);
    }

    /**
     * The empty view and the list are shown alternately, never both at once.
     */
    private void showEmptyPage(String string) {
        ll_empty.setEmptyText(string);
        ll_empty.setVisibility(View.VISIBLE);
        rv_task_list.setVisibility(View.GONE);
    }

    private void hideEmptyPage() {
        ll_empty.setVisibility(View.GONE);
        rv_task_list.setVisibility(View.VISIBLE);
    }

}
