/*
 * Shows one paged list of tasks for a class, plus a bottom popup that pages through the practice
 * records of a task tapped in that list. The list type comes from the fragment arguments, and the
 * class id comes from setRefreshList. Loading starts only once both the id is set and bindData has
 * built the adapter. TaskModel reports task pages through onAppGetTaskListSuccess/Failed, and
 * AiModel reports practice pages through onActionGetPracticeListSuccess/Failed. Each list keeps
 * its own page counter. A LoginSuccessedEvent from EventBus makes the task list refresh itself.
 */
package com.nordavia.ai.view.main.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.TaskListAdapter;
import com.nordavia.ai.lib_ai.activity.PracticeReportActivity;
import com.nordavia.ai.lib_ai.adapter.FreePracticeListAdapter;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;
import com.nordavia.ai.lib_network.bean.AppGetTaskList;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.interfacee.TaskDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.lib_network.model.TaskModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both view contracts so that the two models can deliver their results back to this
 * fragment.
 */
public class TaskListFragment  extends BaseFragment implements TaskDataContract.ActionAppGetTaskListView, AiDataContract.ActionGetPracticeListView {
    /**
     * Argument key read in initVariables. Values 1 and 2 pick the first two empty-page texts, and
     * any other value falls into the third text branch.
     */
    public static final String EXTRA_LIST_TYPE = "extra_list_type";
    public static final int LIST_TYPE_IN_PROGRESS = 1; //列表类型 表示进行中
    public static final int LIST_TYPE_IN_DELAY = 2; //列表类型 表示逾期
    public static final int LIST_TYPE_IN_ENDED = 3; //列表类型 表示已结束

    RefreshLayout refreshLayout;
    private EmptyStateLayout ll_empty;
    private FrameLayout fl_loading;
    private TaskListAdapter taskListAdapter;
    private RecyclerView rv_task_list;
    /**
     * Backing list handed to TaskListAdapter when it is constructed, and passed again to
     * reSetAdapter in initTaskListData.
     */
    List<AppGetTaskList.ListBean> list = new ArrayList<>();

    private TaskModel taskModel;
    private AiModel aiModel;

    /**
     * Page of the task list currently being requested. A value of 1 makes the callbacks finish the
     * refresh header and allow clearing; higher values finish load-more instead, and a failed load
     * rolls the value back.
     */
    private int pageNo = 1;
    private int listType = LIST_TYPE_IN_PROGRESS;
    /**
     * An empty value means no class is chosen yet. Refresh then stops at once, load-more does
     * nothing, and bindData skips loading.
     */
    private String classId = "";
    /**
     * True only between the end of bindData and onDestroyView, so isTaskListViewReady refuses to
     * load into a view that is gone or not yet built.
     */
    private boolean isTaskListViewCreated;

    /**
     * Stores the list type in the arguments; initVariables reads it back with getArguments, so the
     * fragment must be created through this method.
     */
    public static TaskListFragment newInstance(int index) {
        TaskListFragment fragment = new TaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LIST_TYPE, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is guarded because onViewCreated runs again whenever the view is rebuilt.
        // Unregistering waits until onDestroy, so the fragment stays subscribed across view
        // rebuilds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LoginSuccessedEvent event){
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isTaskListViewCreated = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_list;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        listType = getArguments().getInt(EXTRA_LIST_TYPE);


        // The fragment is the only non-null listener passed to TaskModel, and it receives the
        // task-list callbacks.
        taskModel = new TaskModel(null, null,
                null, null, null, this, null);

       aiModel = new AiModel(null,
                null , null, null, null,
                this , null, null, null,
                null);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ll_empty = view.findViewById(R.id.ll_empty);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        rv_task_list = view.findViewById(R.id.rv_list);
        fl_loading = view.findViewById(R.id.fl_loading);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // A refresh clears the adapter and restarts at page 1 before requesting. Without a classId
        // it only finishes the refresh so the header does not keep spinning.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (!TextUtils.isEmpty(classId)) {
                taskListAdapter.clearList();
                pageNo = 1;
                LogUtil.log("cexo", "initPatientData() 1111-----"+listType);
                initTaskListData();
            } else {
                refreshLayout.finishRefresh();
            }
        });
        // Increments pageNo before the request. If the request fails, onAppGetTaskListFailed
        // decrements it again so the next load-more asks for the same page.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(classId)) {
                pageNo++;
                hideEmptyPage();
                taskModel.getTaskList(listType, pageNo, classId);
            }
        });
    }

    @Override
    protected void bindData() {
        super.bindData();
        rv_task_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tapping an item stores its taskId and actionId in fields, which the popup's requests
        // read later.
        taskListAdapter = new TaskListAdapter(getActivity(), list, listType, (taskId, actionId) -> {
            this.taskId=taskId;
            this.actionId=actionId;
            showPractiseRecordDialog();
        });
        rv_task_list.setAdapter(taskListAdapter);
        // Set only after the adapter exists, since isTaskListViewReady checks both this flag and
        // the adapter.
        isTaskListViewCreated = true;
        // If setRefreshList ran before the view was ready, the id was stored but not loaded; the
        // load happens here instead.
        if (!TextUtils.isEmpty(classId)) {
            initTaskListData();
        }
    }

    private int taskId,actionId;
    private EmptyStateLayout ll_empty_pratice;
    private RecyclerView rv_task_list_pratice;
    private FreePracticeListAdapter taskListPraticeAdapter;
    private RefreshLayout refreshLayoutPratice;
    private PopupWindow practiseRecordPopupWindow;
    /**
     * Builds a new popup on every call, with the record list emptied and the page reset to 1. The
     * height is 55% of the screen, so a 2000 px tall screen gives 1100 px.
     */
    private void showPractiseRecordDialog() {
        practiceRecordListItems.clear();
        pageNoPratice = 1;
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.lay_practise_record, null);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int height = (int) (screenHeight * 0.55);
        practiseRecordPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        ImageView imgClose = view.findViewById(R.id.img_close);
        // Returns true for every touch on the popup root, so the touch is consumed whether or not
        // it dismisses the popup.
        view.setOnTouchListener((v, event) -> {
            // 弹窗主布局的顶部位置
            int mainHeight = view.findViewById(R.id.pop_layout).getTop();
            // 获取触摸点的 Y 坐标
            int y = (int) event.getY();
            // 点击弹窗布局上方的区域时，关闭窗口
            if (event.getAction() == MotionEvent.ACTION_UP && y < mainHeight) {
                practiseRecordPopupWindow.dismiss();
            }
            return true;
        });
        imgClose.setOnClickListener(view1 -> practiseRecordPopupWindow.dismiss());
        ll_empty_pratice = view.findViewById(R.id.ll_empty);
        rv_task_list_pratice = view.findViewById(R.id.rv_list);
        rv_task_list_pratice.setLayoutManager(new LinearLayoutManager(requireContext()));
        taskListPraticeAdapter = new FreePracticeListAdapter(1, requireContext(), practiceRecordListItems, practiceId -> {
            goPracticeReportPage(practiceId);
            practiseRecordPopupWindow.dismiss();
        });
        refreshLayoutPratice = view.findViewById(R.id.refreshLayout);
        rv_task_list_pratice.setAdapter(taskListPraticeAdapter);

        refreshLayoutPratice.setOnRefreshListener(refreshLayout -> {
            taskListPraticeAdapter.clearList();
            pageNoPratice = 1;
            initTaskListPraticeData();
            // A refresh re-enables load-more and clears the no-more-data state that
            // onActionGetPracticeListSuccess may have set on an earlier pass.
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.resetNoMoreData();
        });
        // Finishes the load-more footer right after sending the request, before the result
        // arrives. A failure later calls finishLoadMore(false) and decrements the page.
        refreshLayoutPratice.setOnLoadMoreListener(refreshLayout -> {
            pageNoPratice ++;
            initTaskListPraticeData();
            refreshLayout.finishLoadMore(true);
        });
        // 设置动画效果
        practiseRecordPopupWindow.setAnimationStyle(R.style.take_photo_anim);

        // Get the window
        Window window = requireActivity().getWindow();

        // 设置窗口关闭的作用
        practiseRecordPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f; // 设置背景透明度为完全不透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 清除背景变暗标志
            window.setAttributes(lp);
            pageNoPratice = 1;
        });


        practiseRecordPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Dims the whole activity window to half opacity while the popup is shown; the dismiss
        // listener restores full opacity.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f; // 设置背景透明度 (0.0f - 1.0f)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 添加背景变暗标志
        window.setAttributes(lp);
        initTaskListPraticeData();
    }

    private void goPracticeReportPage(String practiceId) {
        Intent intent = new Intent(requireContext(), PracticeReportActivity.class);
        intent.putExtra("practice_id", practiceId);
        startActivity(intent);
    }

    private int pageNoPratice = 1;
    private List<AppGetPracticeList.ListBean> practiceRecordListItems = new ArrayList<>();

    /**
     * On page 1 the backing list is cleared and the popup's refresh header is started with
     * autoRefresh. The request then uses the stored taskId and actionId and the current practice
     * page.
     */
    private void initTaskListPraticeData() {
        if (pageNoPratice == 1) {
            practiceRecordListItems.clear(); // Reset the list only when refreshing
            refreshLayoutPratice.autoRefresh();
        }
        aiModel.getTaskPracticeList(taskId, actionId, pageNoPratice);

    }

    @Override
    protected void loadData() {
        super.loadData();
        LogUtil.log("cexo", "TaskListFragment.loadData() 5555-----"+listType);

    }

    /**
     * Does nothing until the fragment and all its views are ready. Otherwise it shows the loading
     * overlay, which also hides the empty page, and requests the current pageNo for the list type
     * and classId.
     */
    private void initTaskListData() {
        if (!isTaskListViewReady()) {
            return;
        }
        showLoadingPage();
        taskListAdapter.reSetAdapter(list);
        taskModel.getTaskList(listType, pageNo, classId);
    }


    @Override
    public void onAppGetTaskListSuccess(AppGetTaskList patientList) {
        hideLoadingPage();
        if (pageNo == 1) {
            refreshLayout.finishRefresh(true);
        } else {
            refreshLayout.finishLoadMore(true);
        }
        if (patientList != null && patientList.getList() != null && !patientList.getList().isEmpty()) {
            if (pageNo == 1) {
                taskListAdapter.clearList();
                refreshLayout.setEnableLoadMore(true);
            }
            taskListAdapter.reSetAdapter(patientList.getList());
            if (taskListAdapter.getItemCount() >= patientList.getTotal()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            if (pageNo == 1) {
                refreshLayout.setEnableLoadMore(false);
                if (listType == LIST_TYPE_IN_PROGRESS) {
                    showEmptyPage("\u6682\u65f6\u6ca1\u6709\u5f85\u5b8c\u6210\u4f5c\u4e1a");
                }else if (listType  == LIST_TYPE_IN_DELAY) {
                    showEmptyPage("\u6682\u65f6\u6ca1\u6709\u672a\u5b8c\u6210\u4f5c\u4e1a");
                }else {
                    showEmptyPage("\u6682\u65f6\u6ca1\u6709\u5df2\u5b8c\u6210\u4f5c\u4e1a");
                }
            }
        }
    }

    @Override
    public void onAppGetTaskListFailed(String msg) {
        hideLoadingPage();
        if (pageNo == 1) {
            refreshLayout.finishRefresh(true);
        } else {
            refreshLayout.finishLoadMore(true);
        }
        if (pageNo == 1) {
            refreshLayout.setEnableLoadMore(false);
            if (listType == LIST_TYPE_IN_PROGRESS) {
                showEmptyPage("\u6682\u65f6\u6ca1\u6709\u5f85\u5b8c\u6210\u4f5c\u4e1a");
            }else if (listType  == LIST_TYPE_IN_DELAY) {
                showEmptyPage("\u6682\u65f6\u6ca1\u6709\u672a\u5b8c\u6210\u4f5c\u4e1a");
            }else {
                showEmptyPage("\u6682\u65f6\u6ca1\u6709\u5df2\u5b8c\u6210\u4f5c\u4e1a");
            }
        } else {
            pageNo--;
        }
    }

    private void showEmptyPage(String emptyText) {
        ll_empty.setEmptyText(emptyText);
        ll_empty.setVisibility(View.VISIBLE);
        rv_task_list.setVisibility(View.GONE);
    }

    private void hideEmptyPage() {
        ll_empty.setVisibility(View.GONE);
        rv_task_list.setVisibility(View.VISIBLE);
    }


    /**
     * Stores the id and resets to page 1 even when the view is not ready, so that bindData can
     * load it later.
     */
    public void setRefreshList(String patientId) {
        this.classId = patientId;
        this.pageNo = 1;
        if (!isTaskListViewReady()) {
            return;
        }
        initTaskListData();
    }

    /**
     * Every view, the adapter and the model must exist, and the fragment must be attached, before
     * any load touches them.
     */
    private boolean isTaskListViewReady() {
        return isAdded()
                && isTaskListViewCreated
                && taskListAdapter != null
                && taskModel != null
                && refreshLayout != null
                && ll_empty != null
                && rv_task_list != null
                && fl_loading != null;
    }

    private void showLoadingPage() {
        hideEmptyPage();
        fl_loading.setVisibility(View.VISIBLE);
    }

    private void hideLoadingPage() {
        fl_loading.setVisibility(View.GONE);
    }

    @Override
    public void onActionGetPracticeListSuccess(AppGetPracticeList practiceList) {
        refreshLayoutPratice.finishRefresh();
        if (practiceList != null&& practiceList.getList() != null && !practiceList.getList().isEmpty()) {
            rv_task_list_pratice.setVisibility(View.VISIBLE);
            ll_empty_pratice.setVisibility(View.GONE);
            if (pageNoPratice == 1) {
                taskListPraticeAdapter.clearList();
            }
            taskListPraticeAdapter.reSetAdapter(practiceList.getList());
            if (taskListPraticeAdapter.getItemCount() >= practiceList.getTotal()) {
                refreshLayoutPratice.finishLoadMoreWithNoMoreData();
            }
        } else {
            if (pageNoPratice == 1) {
                ll_empty_pratice.setVisibility(View.VISIBLE);
                ll_empty_pratice.setEmptyText("\u6682\u65e0\u4f5c\u4e1a\u6570\u636e");
                rv_task_list_pratice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActionGetPracticeListFailed(String msg) {
        refreshLayoutPratice.finishRefresh(false);
        refreshLayoutPratice.finishLoadMore(false);
        if (pageNoPratice > 1) {
            pageNoPratice--;
            return;
        }
        ll_empty_pratice.setVisibility(View.VISIBLE);
        rv_task_list_pratice.setVisibility(View.GONE);
        ll_empty_pratice.setEmptyText("\u6682\u65e0\u4f5c\u4e1a\u6570\u636e");
    }
}
