/*
 * Shows a task tab that asks the server whether the logged-in user is bound to a class, then shows
 * either a join prompt or a child task-list fragment. tryGetIsTask gates and debounces the
 * getIsTask request, and the TaskModel callbacks clear the in-flight flag and pass the result to
 * refreshUI. The join button opens a bottom popup where an invite code is queried and then joined,
 * with one button switching between both actions by its label. Query success fills a banner of
 * teachers, and join success swaps in the task list. EventBus delivers login and join events on
 * the main thread between onViewCreated and onDestroy.
 */
package com.nordavia.ai.view.main.task;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.adapter.FindStudentTaskAdapter;
import com.nordavia.ai.lib_base.model.ClassRefreshEvent;
import com.nordavia.ai.lib_base.model.JoinClassEvent;
import com.nordavia.ai.lib_base.model.LoginSuccessedEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppGetIsTask;
import com.nordavia.ai.lib_network.bean.AppGetPersonalTask;
import com.nordavia.ai.lib_network.bean.AppQueryClass;
import com.nordavia.ai.lib_network.interfacee.TaskDataContract;
import com.nordavia.ai.lib_network.model.TaskModel;
import com.nordavia.ai.utils.Utils;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.nordavia.ai.view.main.login.view.ClearableEditText2;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作业主页
 */
public class TaskFragment extends BaseFragment implements View.OnClickListener, TaskDataContract.ActionQueryClassView, TaskDataContract.ActionJoinClassView,TaskDataContract.ActionGetPersonalTaskView , TaskDataContract.ActionGetIsTaskView {
    /**
     * Window for calls made with isFromScene true: onResume at 5000 ms followed by a visible hint
     * at 5400 ms gives 5400 - 5000 = 400 < 1000, so the second call is dropped.
     */
    private static final long GET_IS_TASK_DEBOUNCE_MS = 1000L;
    private LinearLayout lay_task_list;
    private View lay_task_query;
    private ClearableEditText2 et_class_invite_code;
    private TextView tv_teacher_invite_code,btn_find_class,tv_org_name,btn_join_class, tv_class_tip,tv_class_desc;
    private LinearLayout lay_class_info;
    private ImageView img_org_logo,img_task_ad;
    private BannerViewPager banner;
    private PopupWindow showContactPhoneWindow, findClassPopupWindow;
    private String successJoinedClassName;
    private TaskListMainFragment taskListMainFragment;
    private TaskModel taskModel;
    /**
     * Set in tryGetIsTask and cleared only in the getIsTask success and failure callbacks, so
     * while a request is pending every further tryGetIsTask returns early.
     */
    private boolean isRequestingGetIsTask = false;
    /**
     * Written only by setUserVisibleHint; it starts false, so tryGetIsTask sends nothing until a
     * visible hint of true has arrived.
     */
    private boolean mIsVisibleToUser = false;
    /**
     * elapsedRealtime of the last request sent; it starts at 0, so the first call is never held
     * back by the debounce.
     */
    private long lastGetIsTaskRequestTime;
    /**
     * Only read and written through getCheckIndex and setCheckIndex; nothing else here uses it.
     */
    private int checkIndex = 0;

    public static Fragment newInstance() {
        TaskFragment fragment = new TaskFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again when the view is recreated, while unregistering happens only
        // in onDestroy, so the check keeps this instance from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only the contact popup is dismissed here; the find-class popup is dismissed in
        // onDestroyView.
        if (showContactPhoneWindow != null) {
            showContactPhoneWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes true, so a resume within the debounce window of the last request does not send
        // another one.
        tryGetIsTask(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        Log.e("zzlTag", "setUserVisibleHint===" + isVisibleToUser);
        // isVisible() also requires the fragment to be added, not hidden and its view attached.
        // Otherwise both layouts are hidden, so neither the prompt nor the list shows until the
        // next refresh chooses one.
        if (isVisibleToUser && isVisible()) {
            tryGetIsTask(true);
        } else {
            if (lay_task_query != null) {
                lay_task_query.setVisibility(View.GONE);
            }
            if (lay_task_list != null) {
                lay_task_list.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(LoginSuccessedEvent event) {
        // Passes false so a login right after a resume skips the debounce; the visibility and
        // in-flight checks still apply.
        tryGetIsTask(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(JoinClassEvent event) {
        // Simulates a tap, so the same token check in onClick runs before the popup opens.
        btn_join_class.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ClassRefreshEvent event) {
    }

    @Override
    public void onStop() {
        super.onStop();
        if(null != banner){
            banner.stopLoop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (findClassPopupWindow != null && findClassPopupWindow.isShowing()) {
            findClassPopupWindow.dismiss();
        }
        // Dropping the reference lets showTaskListFragment look up the child container afresh
        // after the view is recreated.
        taskListMainFragment = null;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        // This fragment is passed as each of the four callback views it implements; the other
        // three arguments are null.
        taskModel = new TaskModel(this, this,
                this, this,null, null, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_layout;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        img_task_ad = view.findViewById(R.id.img_task_ad);
        // The same stored flag selects the alternate ad image, tip text and join-button label in
        // the three calls below.
        img_task_ad.setImageResource(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? R.drawable.icon_task_ad2 : R.drawable.icon_task_ad);
        lay_task_list = view.findViewById(R.id.lay_task_list);
        lay_task_query = view.findViewById(R.id.lay_task_query);
        tv_class_tip = view.findViewById(R.id.tv_class_tip);
        tv_class_tip.setText(getString(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? R.string.txt_class_tip2 : R.string.txt_class_tip));
        btn_join_class = view.findViewById(R.id.btn_join_class);
        btn_join_class.setText(getString(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, false) ? R.string.txt_join_class2 : R.string.txt_join_class));

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        btn_join_class.setOnClickListener(this);
    }


    private void tryGetIsTask(boolean isFromScene) {
        // Gives up when the fragment is detached, has no view or is hidden; the next check drops
        // calls while a request is pending, the tab is not visible or the model is missing.
        if (!isAdded() || getView() == null || isHidden()) {
            return;
        }
        if (isRequestingGetIsTask || !mIsVisibleToUser || taskModel == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (isFromScene && (now - lastGetIsTaskRequestTime) < GET_IS_TASK_DEBOUNCE_MS) {
            return;
        }
        // Updated for debounced and non-debounced calls alike, so a login-triggered request also
        // starts a new debounce window.
        lastGetIsTaskRequestTime = now;
        Log.e("zzlTag", "刷新数据");
        isRequestingGetIsTask = true;
        // Both panels stay hidden while loading; refreshUI later shows exactly one of them.
        lay_task_query.setVisibility(View.GONE);
        lay_task_list.setVisibility(View.GONE);
        showLoading(getString(R.string.txt_loading));
        taskModel.getIsTask();
    }

    /**
     * 寻找班级
     */
    public void showFindClassDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_find_student_task, null);
        // Popup takes 80% of the screen height, e.g. 2000 px gives 1600 px.
        int popupHeight = (int) (getResources().getDisplayMetrics().heightPixels*0.8);
        findClassPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,popupHeight,true);
        // Keeps the popup from being resized or moved when the soft keyboard opens.
        findClassPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        et_class_invite_code = view.findViewById(R.id.lay_class_invite_code);
        // Clearing the field, by the clear button or by the text becoming empty, returns the popup
        // to its search state.
        et_class_invite_code.setOnClearButtonClickListener(() -> refreshUiWhileClearAll());
        et_class_invite_code.setOnTextChangedListener(editText -> {
            if (TextUtils.isEmpty(editText)) {
                refreshUiWhileClearAll();
            }
        });
        // The keyboard's Done action runs the same search as the find button; other actions are
        // not consumed.
        et_class_invite_code.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doFindClass();
                return true;
            }
            return false;
        });
        btn_find_class = view.findViewById(R.id.btn_find_class);
        img_org_logo = view.findViewById(R.id.img_org_logo);
        tv_org_name = view.findViewById(R.id.tv_org_name);
        tv_class_desc = view.findViewById(R.id.tv_class_desc);
        btn_find_class.setOnClickListener(v -> {
            // The button's label selects its action: the find-class resource text runs a query,
            // and the literal text set in showClassInfo sends a join request. Any other text does
            // nothing.
            if (getString(R.string.txt_find_class).equals(btn_find_class.getText().toString())) {
                doFindClass();
            } else if ("加入班级".equals(btn_find_class.getText().toString())) {
                showLoading(getString(R.string.txt_joining));
                // Joins with whatever code is in the field at click time.
                taskModel.joinClass(et_class_invite_code.getText().toString());
            }

        });
        tv_teacher_invite_code = view.findViewById(R.id.tv_teacher_invite_code);

        tv_teacher_invite_code.setOnClickListener(v -> {
            et_class_invite_code.clearFocus();
            DesityUtil.closeKeyBoard(getActivity(), et_class_invite_code);
            showContactPhoneDialog();
        });

        lay_class_info = view.findViewById(R.id.lay_class_info);
        banner = view.findViewById(R.id.banner);

        ImageView img_close = view.findViewById(R.id.img_close);

        // Treats a release above the top of pop_layout as a tap outside the sheet and closes it.
        // Returning true consumes every touch on the root view.
        view.setOnTouchListener((v, event) -> {
            int height = view.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    findClassPopupWindow.dismiss();
                }
            }
            return true;
        });
        img_close.setOnClickListener(v -> findClassPopupWindow.dismiss());
        findClassPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        Window window = getActivity().getWindow();
        // Undoes the dimming applied after showing: alpha back to 1 and the dim flag cleared. It
        // also detaches the banner's lifecycle observer registered in showClassInfo.
        findClassPopupWindow.setOnDismissListener(() -> {
            android.view.WindowManager.LayoutParams lp2 = window.getAttributes();
            lp2.alpha = 1f;
            getLifecycle().removeObserver(banner);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp2);
        });
        // The activity window is dimmed to 0.5 alpha only after the popup is shown; the dismiss
        // listener above restores it.
        findClassPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    private void doFindClass() {
        // An empty code shows a toast and sends no query.
        if (TextUtils.isEmpty(et_class_invite_code.getText().toString())) {
            ToastUtils.showCustomToast(getString(R.string.txt_class_invite_code));
            return;
        }
        showLoading(getString(R.string.txt_querying));
        taskModel.queryClass(et_class_invite_code.getText().toString());
    }

    private void refreshUiWhileClearAll() {
        // Re-enables typing, which is turned off while class info is shown.
        et_class_invite_code.setEditTextInputStatus(true);

        ///状态重置，切换回未找到班级的状态
        if (lay_class_info.getVisibility() == View.VISIBLE) {
            btn_find_class.setText(getString(R.string.txt_find_class));
            lay_class_info.setVisibility(View.GONE);
            tv_teacher_invite_code.setVisibility(View.VISIBLE);
        }
    }

    public void showContactPhoneDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.show_contact_phone, null);
        showContactPhoneWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView btn_call_phone = view.findViewById(R.id.btn_call_phone);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_call_phone.setOnClickListener(v -> {
            Utils.callTelephone(getContext(), getString(R.string.txt_contact_phone));
            showContactPhoneWindow.dismiss();
        });
        // Same outside-tap dismissal as the find-class popup: a release above pop_layout closes
        // the sheet.
        view.setOnTouchListener((v, event) -> {
            int height = view.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    showContactPhoneWindow.dismiss();
                }
            }
            return true;
        });
        btn_cancel.setOnClickListener(v -> showContactPhoneWindow.dismiss());
        showContactPhoneWindow.setAnimationStyle(R.style.take_photo_anim);
        showContactPhoneWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onClick(View v) {

        // Every click requires a non-empty stored token; without one, a toast is shown, the login
        // screen opens and the click is not handled.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""))) {
            ToastUtils.showLongText(getString(R.string.txt_please_login));
            LoginActivity.start(getContext());
            return;
        }

        switch (v.getId()) {
            case R.id.btn_join_class:
                showFindClassDialog();
                break;
        }
    }


    @Override
    public void onActionGetIsTaskSuccess(AppGetIsTask bean) {
        // Cleared before the attachment check so a callback that arrives after detaching does not
        // block later requests.
        isRequestingGetIsTask = false;
        if (!isAdded() || getView() == null) {
            return;
        }
        // A null response is treated as not bound, which shows the join prompt.
        refreshUI(bean != null && bean.isBinded());
    }

    @Override
    public void onActionGetIsTaskFailed(String errorMsg) {
        isRequestingGetIsTask = false;
        if (!isAdded() || getView() == null) {
            return;
        }
        // Closing the loading dialog again inside refreshUI repeats this close; failure always
        // falls back to the join prompt.
        closeLoading();
        refreshUI(false);
    }

    @Override
    public void onActionGetPersonalTaskSuccess(AppGetPersonalTask bean) {}

    @Override
    public void onActionGetPersonalTaskFailed(String errorMsg) {}

    @Override
    public void onActionQueryClassSuccess(AppQueryClass appQueryClass) {
        closeLoading();
        // The class counts as not found when the result is null, lacks org info, or has no
        // teachers; the popup then returns to its search state.
        if (appQueryClass == null ||appQueryClass.getOrg_info()==null
                || appQueryClass.getTeachers() == null
                || appQueryClass.getTeachers().isEmpty()
        ) {
            ToastUtils.showCustomToast(getString(R.string.txt_class_not_found));
            refreshUiWhileClearAll();
            return;
        }
        // Locks the code field while class info is shown; refreshUiWhileClearAll unlocks it.
        et_class_invite_code.setEditTextInputStatus(false);
        showClassInfo(appQueryClass);
    }

    @Override
    public void onActionQueryClassFailed(String errorMsg) {
        ToastUtils.showCustomToast(errorMsg);
        refreshUiWhileClearAll();
        closeLoading();
    }

    @Override
    public void onActionJoinClassSuccess() {
        // Dismissing runs the dismiss listener, which restores the window alpha and removes the
        // banner observer.
        if (findClassPopupWindow != null && findClassPopupWindow.isShowing()) {
            findClassPopupWindow.dismiss();
        }
        closeLoading();
        lay_task_query.setVisibility(View.GONE);
        lay_task_list.setVisibility(View.VISIBLE);
        // The stored class name from the query is used if a new list fragment has to be created.
        showTaskListFragment();
        lay_class_info.setVisibility(View.GONE);
        if (findClassPopupWindow != null && findClassPopupWindow.isShowing()) {
            findClassPopupWindow.dismiss();
        }
    }

    @Override
    public void onActionJoinClassFailed(String errorMsg) {
        // Falls back to a generic message when the server sends an empty error.
        ToastUtils.showCustomToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_join_class_failed) : errorMsg);
        closeLoading();
    }

    private void showClassInfo(AppQueryClass appQueryClass) {
        lay_class_info.setVisibility(View.VISIBLE);
        tv_teacher_invite_code.setVisibility(View.GONE);
        // This exact text is what the find button's click handler compares against to send a join
        // request.
        btn_find_class.setText("加入班级");
        if(appQueryClass.getOrg_info()!=null){
            ImageLoaderManager.getInstance().displayImageForView(img_org_logo,appQueryClass.getOrg_info().getLogo());
            tv_org_name.setText(appQueryClass.getOrg_info().getName());
        }
        // Passed to TaskListMainFragment.newInstance when showTaskListFragment creates a new list.
        successJoinedClassName = appQueryClass.getClass_name();
        // The banner is tied to this fragment's lifecycle here, and the popup's dismiss listener
        // removes that observer again.
        banner.setIndicatorSliderGap(BannerUtils.dp2px(2))
                .setPageStyle(4)
                .setRevealWidth(ConvertUtils.dp2px(70), ConvertUtils.dp2px(70))
                .registerLifecycleObserver(getLifecycle())
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // The selected page index reads from the same teacher list given to
                        // create, so the caption shows that page's teacher name.
                        if(appQueryClass.getTeachers()!=null&&!appQueryClass.getTeachers().isEmpty()){
                            tv_class_desc.setText(appQueryClass.getTeachers().get(position).getName());
                        }
                    }
                })
                .setIndicatorGravity(0)
                .setIndicatorStyle(4)
                .setIndicatorSliderWidth(BannerUtils.dp2px(6), BannerUtils.dp2px(6))
                .setIndicatorSliderColor(Color.parseColor("#4DFFFFFF"), Color.parseColor("#FFFFFF"))
                .setIndicatorHeight(BannerUtils.dp2px(2))
                .setAdapter(new FindStudentTaskAdapter())
                .create(appQueryClass.getTeachers());
    }


    /**
     * @param isBinded 是否绑定班级
     */
    private void refreshUI(boolean isBinded) {
        // Both branches close the loading dialog and leave exactly one of the two panels visible.
        if (isBinded) {
            lay_task_query.setVisibility(View.GONE);
            lay_task_list.setVisibility(View.VISIBLE);
            closeLoading();
            showTaskListFragment();
        } else {
            closeLoading();
            lay_task_query.setVisibility(View.VISIBLE);
            lay_task_list.setVisibility(View.GONE);
        }
    }

    private void showTaskListFragment(){
        // Reuses a list fragment already in the container and refreshes it instead of adding a
        // second one.
        Fragment existFragment = getChildFragmentManager().findFragmentById(R.id.lay_task_list);
        if (existFragment instanceof TaskListMainFragment) {
            taskListMainFragment = (TaskListMainFragment) existFragment;
            taskListMainFragment.refreshData();
            return;
        }
        // A held fragment that is not yet added means its transaction is still pending, so a
        // second replace is skipped. For example, a join success followed at once by a getIsTask
        // success creates only one list.
        if (null != taskListMainFragment && !taskListMainFragment.isAdded()) {
            return;
        }
        taskListMainFragment = TaskListMainFragment.newInstance(successJoinedClassName);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.lay_task_list, taskListMainFragment);
        // commit runs later, so findFragmentById above returns nothing for this fragment until the
        // transaction executes.
        transaction.commit();
    }


    /**
     * Returns the index stored by setCheckIndex; it defaults to 0.
     */
    public int getCheckIndex() {
        return checkIndex;
    }

    /**
     * Stores the index unchanged; this class applies no range check.
     */
    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
    }


}
