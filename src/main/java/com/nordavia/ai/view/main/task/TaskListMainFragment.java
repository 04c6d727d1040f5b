/*
 * Shows a task screen with practice statistics, the selected class name, a three-tab pager of task
 * lists and a popup for picking a class. loadData, refreshData and PractiseFinishedEvent each
 * start two requests through TaskModel, which reports back to this fragment as both stat and
 * class-list view. In-flight flags drop duplicate requests until a success or failure callback
 * clears them. A successful class-list reply shows the selected class and passes its id to every
 * page. bindData must have built the pages by then, or the reply is ignored. When a joined-class
 * name arrives as an argument, a congratulations dialog shows and closes itself after three
 * seconds.
 */
package com.nordavia.ai.view.main.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.ViewPagerAdapter;
import com.nordavia.ai.lib_ai.adapter.ClassListAdapter;
import com.nordavia.ai.lib_base.model.PractiseFinishedEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_commin_ui.magicindicator.TaskTabItem;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppGetClassList;
import com.nordavia.ai.lib_network.bean.AppGetTopTaskStat;
import com.nordavia.ai.lib_network.interfacee.TaskDataContract;
import com.nordavia.ai.lib_network.model.TaskModel;
import com.nordavia.ai.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

public class TaskListMainFragment extends BaseFragment implements TaskDataContract.ActionGetTopTaskStatView, View.OnClickListener, TaskDataContract.ActionAppGetClassListView{

    /**
     * Argument key written by newInstance and read in initVariables, where a missing value becomes
     * the empty string.
     */
    public static final String EXTRA_SUCCESS_JOINED_CLASS_NAME = "extra_success_joined_class_name";

    /**
     * Kept as a field so both onDestroyView and the delayed dismiss task can close the same dialog
     * instance.
     */
    private JoinClassCongratulationsDialog joinClassCongratulationsDialog;
    /**
     * Empty means no congratulations dialog is shown.
     */
    private String successJoinedClassName;

    private TextView tv_practice_count;
    private TextView tv_practice_duration;
    private TextView tv_total_practice_duration;
    private TextView tv_class_name;
    private ViewPager viewPager;
    /**
     * Pages in pager order; also the targets of setRefreshList when a class is chosen. Null until
     * bindData runs, and class-list replies arriving before then are discarded.
     */
    private List<Fragment> mFragmentList;
    /**
     * Tab labels matched by position to the pages in mFragmentList; the list size is the tab count
     * the navigator asks for.
     */
    private static final List<String> TAB_TEXT_IDS = Arrays.asList("待完成", "已完成", "未完成");
    /**
     * True from the moment a stat request is sent until either of its callbacks runs; a second
     * request while true is skipped.
     */
    private boolean isTopTaskStatRequesting;
    private MagicIndicator magicIndicator;
    private ImageButton txt_join_new_class;
    private LinearLayout ll_change_class;
    private TaskModel taskModel;
    /**
     * Rows from the last non-empty class-list reply; the class picker reads them, and while null
     * it shows a toast instead.
     */
    private List<AppGetClassList.RowsBean> mClassList;
    /**
     * Same in-flight rule as isTopTaskStatRequesting, for the class-list request.
     */
    private boolean isClassListRequesting;

    public TaskListMainFragment() {
    }

    public static TaskListMainFragment newInstance(String successJoinedClassName) {
        TaskListMainFragment fragment = new TaskListMainFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SUCCESS_JOINED_CLASS_NAME, successJoinedClassName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts until onDestroy, but onViewCreated runs again whenever the view is
        // rebuilt. EventBus throws when the same subscriber registers twice, so the check is
        // needed.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog with the view and cancels the pending dismiss task. The task is posted
        // on a shared handler, so it would otherwise still run after this view is gone.
        if (joinClassCongratulationsDialog != null && joinClassCongratulationsDialog.isShowing()) {
            joinClassCongratulationsDialog.dismiss();
        }
        ContextHolder.handler.removeCallbacks(dismissCongratulationsDialogTask);
    }

    /**
     * Delivered on the main thread, so the reload it triggers and the later UI updates stay on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(PractiseFinishedEvent event){
        loadData();
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        successJoinedClassName = getArguments().getString(EXTRA_SUCCESS_JOINED_CLASS_NAME, "");
        // The fragment is passed twice because it implements both view interfaces whose callbacks
        // appear below; the other slots are null.
        taskModel = new TaskModel(null,null,null,null,this,null, this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_main_list;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tv_practice_count = view.findViewById(R.id.tv_practice_count);
        tv_practice_duration = view.findViewById(R.id.tv_practice_duration);
        tv_total_practice_duration = view.findViewById(R.id.tv_total_practice_duration);
        tv_class_name = view.findViewById(R.id.tv_class_name);
        viewPager = view.findViewById(R.id.view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        txt_join_new_class = view.findViewById(R.id.txt_join_new_class);
        ll_change_class = view.findViewById(R.id.ll_change_class);
        // A limit of 3 exceeds the two neighbours any of the three pages can have, so no page's
        // view is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

    }

    @Override
    protected void loadData() {
        // Without a stored token, neither request is sent.
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        // taskModel is null before initVariables, so this also skips loading that runs too early.
        if (taskModel != null && !TextUtils.isEmpty(token)) {
            requestTopTaskStat();
            requestClassList();
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        // Order must match TAB_TEXT_IDS: index 0 gets argument 1, index 1 gets 3 and index 2 gets
        // 2.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(TaskListFragment.newInstance(1));
        mFragmentList.add(TaskListFragment.newInstance(3));
        mFragmentList.add(TaskListFragment.newInstance(2));
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mFragmentList));
        binMagicIndicator();
        // Runs after the pager is set up, so the dialog appears over a fully built screen.
        showCongratulationsDialog();

    }

    private void binMagicIndicator() {

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // With adjust mode off, tabs keep their own widths in a scrolling row instead of sharing
        // the width by getTitleWeight.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TAB_TEXT_IDS.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(getContext());
                // Inflated with no parent because setContentView below attaches it with its own
                // layout params.
                TaskTabItem patientSutaiTabItem = (TaskTabItem) LayoutInflater.from(getContext()).inflate(R.layout.pager_title_layout2, null);
                patientSutaiTabItem.setData(TAB_TEXT_IDS.get(index));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first tab has no left margin. With the pixel values FrameLayout margins
                // use, tabs 1 and 2 each get a 16 px gap before them.
                if (index == 0)
                    layoutParams.leftMargin = 0;
                else
                    layoutParams.leftMargin = 16;
                commonPagerTitleView.setContentView(patientSutaiTabItem, layoutParams);

                // Selection toggles the tab item's selected state, which drives how it looks;
                // onLeave and onEnter are left empty, so nothing changes during a swipe.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        patientSutaiTabItem.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        patientSutaiTabItem.setSelected(false);

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                // Tapping a tab moves the pager; the binding below then reports the new selection
                // back to the tabs.
                commonPagerTitleView.setOnClickListener(view -> viewPager.setCurrentItem(index));
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator bar under the tabs.
                return null;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards pager scroll and selection events to the indicator, which is what fires
        // onSelected and onDeselected on the tabs.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The parent TaskFragment keeps the current tab index, so it outlives a rebuild of
                // this fragment's view.
                if (getParentFragment() != null && getParentFragment() instanceof TaskFragment) {
                    TaskFragment dialogFragment = (TaskFragment) getParentFragment();
                    dialogFragment.setCheckIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Restores the saved tab. The page listener is already attached, so a page change here
        // also reports the same index back to the parent.
        if (getParentFragment() != null && getParentFragment() instanceof TaskFragment) {
            TaskFragment dialogFragment = (TaskFragment) getParentFragment();
            viewPager.setCurrentItem(dialogFragment.getCheckIndex());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        txt_join_new_class.setOnClickListener(this);
        ll_change_class.setOnClickListener(this);
    }

    private void showCongratulationsDialog() {
        // No joined-class name means nothing to announce.
        if (TextUtils.isEmpty(successJoinedClassName)) {
            return;
        }

        // Closes any dialog still showing before a new one replaces the field.
        if (joinClassCongratulationsDialog != null && joinClassCongratulationsDialog.isShowing()) {
            joinClassCongratulationsDialog.dismiss();
        }

        joinClassCongratulationsDialog = new JoinClassCongratulationsDialog(getContext(), successJoinedClassName);
        joinClassCongratulationsDialog.show();
        // Dismisses after 3000 ms; onDestroyView removes this same Runnable if the view goes
        // first.
        ContextHolder.handler.postDelayed(dismissCongratulationsDialogTask, 3000);
    }

    /**
     * One Runnable instance per fragment, so removeCallbacks in onDestroyView matches the one
     * posted.
     */
    private Runnable dismissCongratulationsDialogTask = new Runnable() {
        @Override
        public void run() {
            if (joinClassCongratulationsDialog != null && joinClassCongratulationsDialog.isShowing()) {
                joinClassCongratulationsDialog.dismiss();
            }
        }
    };

    @Override
    public void onActionGetTopTaskStatSuccess(AppGetTopTaskStat appGetTopTaskStat) {
        // Cleared before the view check, so a reply arriving after the view is gone still unblocks
        // later requests.
        isTopTaskStatRequesting = false;
        if (!isAdded() || getView() == null) {
            return;
        }

        if (appGetTopTaskStat != null) {
            // The whole count is made bold: for a count of 5, the text "5" gets a bold span over
            // range 0 to 1.
            String textNum = String.valueOf(appGetTopTaskStat.getTodayCount());
            SpannableString spannableString = new SpannableString(textNum);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, textNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_practice_count.setText(spannableString);
            tv_practice_duration.setText(Utils.formatSeconds(appGetTopTaskStat.getToday_duration()));
            tv_total_practice_duration.setText(Utils.formatSeconds(appGetTopTaskStat.getTotal_duration()));
        }
    }

    @Override
    public void onActionGetTopTaskStatFailed(String errorMsg) {
        isTopTaskStatRequesting = false;
        if (!isAdded() || getView() == null) {
            return;
        }

        // The error message is placed into a localized format string and shown as a long toast.
        ToastUtils.showLongText(String.format(getString(R.string.txt_get_top_task_stat_error), errorMsg));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_join_new_class:
                startActivity(new Intent(requireContext(), ClassListActivity.class));
                break;
            case R.id.ll_change_class:
                showPractiseRecordDialog();
                break;
            default:
                break;
        }
    }

        @Override
        public void onAppGetClassListSuccess(AppGetClassList classList) {
            // Cleared before every early return, for the same reason as in the stat callbacks.
            isClassListRequesting = false;
        if (!isAdded() || getView() == null) {
            return;
        }
        if (mFragmentList == null) {
            return;
        }
        // An empty or missing reply keeps the earlier mClassList and the class name shown.
        if (classList == null || classList.getRows() == null || classList.getRows().isEmpty()) {
            return;
        }
        mClassList = classList.getRows();
        for (AppGetClassList.RowsBean bean:classList.getRows()){
            // The first row with is_select equal to 1 wins; its id goes as a string to all three
            // pages. If no row is selected, only mClassList changes.
            if(bean.getIs_select()==1){
                tv_class_name.setText(""+bean.getClass_name());
                for (Fragment fragment:mFragmentList){
                    ((TaskListFragment)fragment).setRefreshList(String.valueOf(bean.getClass_id()));
                }
                break;
            }
        }
    }

    @Override
    public void onAppGetClassListFailed(String errorMsg) {
        // Clears the flag even when the view is gone.
        isClassListRequesting = false;
        if (!isAdded() || getView() == null) {
            return;
        }
        ToastUtils.showText("获取班级列表失败:"+errorMsg);
    }

    @Override
    public void onAppQuitClassSuccess() {

    }

    @Override
    public void onAppQuitClassError(String  errorMsg) {

    }

    //选择班级
    public void showPractiseRecordDialog() {
        // No rows from a successful reply yet means there is nothing to choose from, so a toast is
        // shown instead.
        if (mClassList == null || mClassList.isEmpty()) {
            ToastUtils.showText("暂无班级数据");
            return;
        }
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.lay_class_list, null);
        // Popup height is 35% of the screen; a 2000 px tall screen gives 700 px.
        int measuredHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
        // Focusable, so the popup takes input, including back presses, while it is open.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight, true);
        ImageView img_close = view.findViewById(R.id.img_close);
        // Covers the popup's root view: a touch released above the top of pop_layout dismisses it.
        // Returning true consumes every touch on the root.
        view.setOnTouchListener((v, event) -> {
            int popHeight = view.findViewById(R.id.pop_layout).getTop();
            int action = event.getAction();
            int y = (int) event.getY();
            if (action == MotionEvent.ACTION_UP) {
                if (y < popHeight) {
                    popupWindow.dismiss();
                }
            }
            return true;
        });

        img_close.setOnClickListener(v -> popupWindow.dismiss());
        RecyclerView rv = view.findViewById(R.id.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Choosing a row closes the popup, shows the new name, reports the choice to the model and
        // refreshes every page with that class id.
        rv.setAdapter(new ClassListAdapter(requireContext(), mClassList, (classId, className) -> {
            popupWindow.dismiss();
            tv_class_name.setText(""+className);
            taskModel.selectedClass(classId);
            for (Fragment fragment:mFragmentList){
                ((TaskListFragment)fragment).setRefreshList(classId);
            }
        }));
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // The activity window is dimmed to alpha 0.5 after the popup is shown; the dismiss
        // listener restores alpha 1.0 and clears the dim flag, however the popup is closed.
        Window window = requireActivity().getWindow();
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp);
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * Unlike loadData it does not check the token, but it does nothing unless the fragment is
     * attached with a live view.
     */
    public void refreshData() {
        if (taskModel == null || !isAdded() || getView() == null) {
            return;
        }
        requestClassList();
        requestTopTaskStat();
    }

    /**
     * Skips sending while a class-list request is still outstanding; the callbacks reset the flag.
     */
    private void requestClassList() {
        if (isClassListRequesting) {
            return;
        }
        isClassListRequesting = true;
        taskModel.getClassList();
    }

    /**
     * Same guard for the statistics request.
     */
    private void requestTopTaskStat() {
        if (isTopTaskStatRequesting) {
            return;
        }

        isTopTaskStatRequesting = true;
        taskModel.getTopTaskStat();
    }
}
