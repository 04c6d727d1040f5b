/*
 * Class management screen: it loads the joined classes through TaskModel, lets the user leave a
 * class after a confirmation dialog, and opens a bottom sheet for finding a class by invite code
 * and joining it. This activity is the view for three TaskDataContract callback types. Every
 * success or failure callback closes the loading indicator, and both list callbacks also end
 * pull-to-refresh. A successful leave or join reloads the list, and every stop posts a
 * ClassRefreshEvent.
 */
package com.nordavia.ai.view.main.task;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.adapter.FindStudentTaskAdapter;
import com.nordavia.ai.lib_ai.view.ClassSureDialog;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_base.model.ClassRefreshEvent;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppGetClassList;
import com.nordavia.ai.lib_network.bean.AppQueryClass;
import com.nordavia.ai.lib_network.interfacee.TaskDataContract;
import com.nordavia.ai.lib_network.model.TaskModel;
import com.nordavia.ai.utils.Utils;
import com.nordavia.ai.view.main.login.view.ClearableEditText2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClassListActivity extends BaseTitleActivity implements TaskDataContract.ActionAppGetClassListView, TaskDataContract.ActionQueryClassView, TaskDataContract.ActionJoinClassView {
    private RecyclerView rv_class;
    private TextView tv_class_desc;
    private TextView tv_teacher_invite_code;
    private EmptyStateLayout el_empty;
    private BannerViewPager banner;
    private LinearLayout lay_class_info;
    private TextView btn_find_class;
    private ClearableEditText2 et_class_invite_code;
    private TextView tv_org_name;
    private ImageView img_org_logo;
    private SmartRefreshLayout refreshLayout;
    private ClassActivityListAdapter mAdapter;
    /**
     * Backing list handed to mAdapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private List<AppGetClassList.RowsBean> classList = new ArrayList<>();
    private TaskModel taskModel;
    /**
     * Kept so the join callback can dismiss the current find-class sheet; each showFindClassDialog
     * call replaces it with a new sheet.
     */
    private PopupWindow findClassPopupWindow;
    /**
     * Kept so a second exit request is ignored while a confirmation is showing, and so a
     * successful exit can dismiss it.
     */
    private ClassSureDialog classSureDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_class_list);
        rv_class = findViewById(R.id.rv_class);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The click handler passed here opens the find-class sheet.
        initTitleBar2(true, true, "班级管理", v -> {
            showFindClassDialog();
        });
        rv_class.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ClassActivityListAdapter(this, classList, classId -> {
            showClassSureDialog(classId);
        });
        // This activity is passed three times, matching the three TaskDataContract views it
        // implements.
        taskModel = new TaskModel(null, null, this, this, null, null, this);
        rv_class.setAdapter(mAdapter);
        // The result callbacks use el_empty and close the loading indicator, so they must not
        // arrive before the next two lines run.
        taskModel.getClassList();
        el_empty = findViewById(R.id.el_empty);
        showLoading("加载中");
        // Pull-to-refresh reloads without showing the loading indicator; both result callbacks
        // call finishRefresh.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            taskModel.getClassList();
        });
    }


    private void showClassSureDialog(String classId) {
        // Ignores repeated taps while a confirmation is already visible.
        if (classSureDialog != null && classSureDialog.isShowing()) {
            return;
        }
        classSureDialog = new ClassSureDialog(this,
                "退出班级",
                "是否确认退出班级\n退出后，不会再收到对应班级作业内容",
                "确认", "取消", true, true);
        classSureDialog.setInterfaceListener(new ClassSureDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                // onAppQuitClassSuccess dismisses the dialog if it is still showing and reloads
                // the list; onAppQuitClassError only closes loading and shows the message.
                showLoading("正在退出该班级");
                taskModel.outClass(classId);
            }

            @Override
            public void onCancelClick() {


            }

            @Override
            public void onDelete() {

            }
        });
        classSureDialog.show();
    }

    @Override
    public void onAppGetClassListSuccess(AppGetClassList appGetClassList) {
        refreshLayout.finishRefresh();
        closeLoading();
        // A null response, null rows or an empty list all count as no classes: the empty view is
        // shown and the screen closes, leaving the previous list untouched.
        if (appGetClassList == null || appGetClassList.getRows() == null || appGetClassList.getRows().isEmpty()) {
            el_empty.setVisibility(View.VISIBLE);
            finish();
            return;
        }
        // Clearing and refilling the shared list, rather than replacing it, keeps the adapter's
        // reference valid before notifyDataSetChanged.
        this.classList.clear();
        this.classList.addAll(appGetClassList.getRows());
        mAdapter.notifyDataSetChanged();
        el_empty.setVisibility(View.GONE);

    }

    @Override
    protected int getTitleTopMargin() {
        // Top margin of 40 dp for the title bar, converted to pixels for this screen's density.
        return DesityUtil.dip2px(this, 40);
    }

    @Override
    public void onAppGetClassListFailed(String errorMsg) {
        closeLoading();
        // Concatenating with an empty string turns a null message into the text "null".
        ToastUtils.showText("" + errorMsg);
        refreshLayout.finishRefresh();
    }

    @Override
    protected void onStop() {
        // Posted on every stop, whether or not the list changed during this visit.
        EventBus.getDefault().post(new ClassRefreshEvent());
        super.onStop();
    }

    @Override
    public void onAppQuitClassSuccess() {
        closeLoading();
        if (classSureDialog != null && classSureDialog.isShowing()) {
            classSureDialog.dismiss();
        }
        // Reloads through the same path as pull-to-refresh; if the last class was left, the empty
        // result closes this screen.
        taskModel.getClassList();
    }

    @Override
    public void onAppQuitClassError(String errorMsg) {
        closeLoading();
        ToastUtils.showText("" + errorMsg);
    }

    /**
     * Builds a new bottom sheet on each call, 80% of the screen tall, and rebinds all sheet view
     * fields to it. The find button acts as a two-state control: its text decides whether a tap
     * queries the code or joins the found class. The query paths and the clear paths switch that
     * text back and forth.
     */
    public void showFindClassDialog() {
        // 加载布局文件为 View
        View popupView = LayoutInflater.from(this).inflate(R.layout.lay_find_student_task, null);
        // 获取屏幕高度的80%
        int screenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        // 创建 PopupWindow
        findClassPopupWindow = new PopupWindow(
                popupView,                         // 弹出的视图
                ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
                screenHeight,                      // 使用屏幕高度的80%作为弹窗高度
                true                               // 是否可聚焦
        );
        // ADJUST_NOTHING keeps the sheet from being resized or moved when the keyboard opens.
        findClassPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        et_class_invite_code = popupView.findViewById(R.id.lay_class_invite_code);
        // Clearing the field with its button and deleting its text back to empty both run the same
        // reset to query mode.
        et_class_invite_code.setOnClearButtonClickListener(() -> {
            refreshUiWhileClearAll();
        });
        et_class_invite_code.setOnTextChangedListener((text)->{
            if(TextUtils.isEmpty(text)){
                refreshUiWhileClearAll();
            }
        });
        // The keyboard's Done key runs the same query as the button in query mode; other actions
        // return false and fall through to default handling.
        et_class_invite_code.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doFindClass();
                return true;
            }
            return false;
        });
        btn_find_class = popupView.findViewById(R.id.btn_find_class);
        img_org_logo = popupView.findViewById(R.id.img_org_logo);
        tv_org_name = popupView.findViewById(R.id.tv_org_name);
        tv_class_desc = popupView.findViewById(R.id.tv_class_desc);
        btn_find_class.setOnClickListener(v -> {
            // The current label selects the action: txt_find_class queries, and the join label set
            // by showClassInfo sends the join request; any other text does nothing.
            if (getString(R.string.txt_find_class).equals(btn_find_class.getText().toString())) {
                doFindClass();
            } else if ("加入班级".equals(btn_find_class.getText().toString())) {
                showLoading(getString(R.string.txt_joining));
                taskModel.joinClass(et_class_invite_code.getText().toString());
            }
        });
        tv_teacher_invite_code = popupView.findViewById(R.id.tv_teacher_invite_code);
        tv_teacher_invite_code.setOnClickListener(v -> {
            // Focus is cleared and the keyboard closed before the contact sheet opens over this
            // one.
            et_class_invite_code.clearFocus();
            DesityUtil.closeKeyBoard(this, et_class_invite_code);
            showContactPhoneDialog();
        });
        lay_class_info = popupView.findViewById(R.id.lay_class_info);
        banner = popupView.findViewById(R.id.banner);
        ImageView img_close = popupView.findViewById(R.id.img_close);
        // 点击弹窗内容上方区域时关闭弹窗
        popupView.setOnTouchListener((v, event) -> {
            // Coordinates are relative to the sheet's root view, so a release at y = 120 with
            // pop_layout's top at 300 is above the content and dismisses; returning true consumes
            // every touch that reaches the root.
            View view_pop = popupView.findViewById(R.id.pop_layout);
            int top = view_pop.getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < top) {
                    findClassPopupWindow.dismiss();
                }
            }
            return true;
        });
        img_close.setOnClickListener(view -> {
            findClassPopupWindow.dismiss();
        });
        // 设置退出动画
        findClassPopupWindow.setAnimationStyle(R.style.take_photo_anim);

        // 设置弹出的位置（例如，从底部弹出）
        Window window = getWindow();
        // Dismissal by any path restores full opacity and removes the dim flag set below.
        findClassPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams windowManagerLP = window.getAttributes();
            windowManagerLP.alpha = 1.0f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(windowManagerLP);
        });
        // Dimming is applied after showing and undone only by the dismiss listener above.
        findClassPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        // 设置背景半透明
        WindowManager.LayoutParams windowManagerLayoutParams = window.getAttributes();
        windowManagerLayoutParams.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(windowManagerLayoutParams);
    }

    private void doFindClass() {
        // An empty code shows a prompt toast and sends no request.
        if (TextUtils.isEmpty(et_class_invite_code.getText().toString())) {
            ToastUtils.showCustomToast(getString(R.string.txt_class_invite_code));
            return;
        }
        showLoading(getString(R.string.txt_querying));
        taskModel.queryClass(et_class_invite_code.getText().toString());
    }

    @Override
    public void onActionQueryClassSuccess(AppQueryClass appQueryClass) {
        closeLoading();
        // A class counts as found only with org info and at least one teacher, because the banner
        // pages are built from the teacher list; otherwise the sheet returns to query mode.
        if (appQueryClass == null || appQueryClass.getOrg_info() == null || appQueryClass.getTeachers() == null || appQueryClass.getTeachers().isEmpty()) {
            ToastUtils.showCustomToast(getString(R.string.txt_class_not_found));
            refreshUiWhileClearAll();
            return;
        }
        // Input status is turned off once a class is found and turned back on by
        // refreshUiWhileClearAll.
        et_class_invite_code.setEditTextInputStatus(false);
        showClassInfo(appQueryClass);
    }

    @Override
    public void onActionQueryClassFailed(String errorMsg) {
        ToastUtils.showCustomToast(errorMsg);
        refreshUiWhileClearAll();
        closeLoading();
    }

    /**
     * Always turns input status back on, but resets the button label, hides the class info and
     * shows the teacher-code link only while the class info is visible, so repeated calls change
     * nothing further.
     */
    private void refreshUiWhileClearAll() {
        et_class_invite_code.setEditTextInputStatus(true);
        if (lay_class_info.getVisibility() == View.VISIBLE) {
            btn_find_class.setText(getString(R.string.txt_find_class));
            lay_class_info.setVisibility(View.GONE);
            tv_teacher_invite_code.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the sheet to join mode and fills it from the query result; the teacher list becomes
     * the banner's pages, and the selected page's teacher name is shown in tv_class_desc.
     */
    private void showClassInfo(AppQueryClass appQueryClass) {
        lay_class_info.setVisibility(View.VISIBLE);
        tv_teacher_invite_code.setVisibility(View.GONE);
        btn_find_class.setText("加入班级");
        if (appQueryClass.getOrg_info() != null) {
            ImageLoaderManager.getInstance().displayImageForView(img_org_logo, appQueryClass.getOrg_info().getLogo());
            tv_org_name.setText(appQueryClass.getOrg_info().getName());
        }
        String className = appQueryClass.getClass_name();
        banner.setIndicatorSliderGap(BannerUtils.dp2px(2))
                .setPageStyle(4)
                .setRevealWidth(ConvertUtils.dp2px(70), ConvertUtils.dp2px(70))
                .registerLifecycleObserver(getLifecycle())
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // The position is used as an index into the teacher list that create()
                        // receives as the pages.
                        if (appQueryClass.getTeachers() != null && !appQueryClass.getTeachers().isEmpty()) {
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

    @Override
    public void onActionJoinClassSuccess() {
        if (findClassPopupWindow != null && findClassPopupWindow.isShowing()) {
            findClassPopupWindow.dismiss();
        }
        closeLoading();
        ToastUtils.showText("成功加入班级");
        lay_class_info.setVisibility(View.GONE);
        if (findClassPopupWindow != null && findClassPopupWindow.isShowing()) {
            findClassPopupWindow.dismiss();
        }
        // Reloads the list so the joined class appears.
        taskModel.getClassList();
    }

    @Override
    public void onActionJoinClassFailed(String errorMsg) {
        // Falls back to a generic failure string when the message is null or empty; the sheet
        // stays open in join mode so the user can retry.
        ToastUtils.showCustomToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_join_class_failed) : errorMsg);
        closeLoading();
    }
    /**
     * Shows a bottom sheet with call and cancel actions; calling dials the number in
     * txt_contact_phone and closes the sheet. Unlike the find-class sheet it is not kept in a
     * field and does not dim the window, and a release above pop_layout dismisses it the same way.
     */
    public void showContactPhoneDialog() {
        // 加载布局文件为 View
        View popupView = LayoutInflater.from(this).inflate(R.layout.show_contact_phone, null);
        // 创建 PopupWindow
        PopupWindow popupWindow = new PopupWindow(
                popupView,                         // 弹出的视图
                ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
                ViewGroup.LayoutParams.WRAP_CONTENT,                      // 高度随内容
                true                               // 是否可聚焦
        );
        TextView btn_call_phone = popupView.findViewById(R.id.btn_call_phone);
        TextView btn_cancel = popupView.findViewById(R.id.btn_cancel);
        btn_call_phone.setOnClickListener(view -> {
            Utils.callTelephone(this, getString(R.string.txt_contact_phone));
            popupWindow.dismiss();
        });
        popupView.setOnTouchListener((v, event) -> {
            View view_pop = popupView.findViewById(R.id.pop_layout);
            int top = view_pop.getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < top) {
                    popupWindow.dismiss();
                }
            }
            return true;
        });
        btn_cancel.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
        // 设置退出动画
        popupWindow.setAnimationStyle(R.style.take_photo_anim);

        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
