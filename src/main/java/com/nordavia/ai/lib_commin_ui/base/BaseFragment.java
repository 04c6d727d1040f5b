/*
 * Base fragment whose onCreateView inflates the layout from getLayoutId, then calls a fixed series
 * of empty hooks for subclasses to fill in, and then returns the view. It also offers the same
 * loading view and permission helpers as the activity base, acting through the host activity.
 */
package com.nordavia.ai.lib_commin_ui.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nordavia.ai.lib_commin_ui.loading.LoadingViewFactory;
import com.nordavia.ai.lib_common_utils.DesityUtil;

/**
 * 全部Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    public static final int REQEUST_SERVER_DEFAULT_TAG = 101;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // The hooks run in this order, all before the view is returned, so initViews receives a
        // view not yet attached and onViewCreated has not run yet.
        initVariables();
        initViews(view);
        initListeners();
        initDatas();
        bindData();
        loadData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void showLoading(String hint) {
        DesityUtil.closeKeyBoard(getActivity());
        LoadingViewFactory.instance().showLoading(getActivity(), hint);
    }

    protected void closeLoading(){
        LoadingViewFactory.instance().closeLoading();
    }

    public void requestPermission(int requestCode, String... permission) {
        // The request goes through the host activity, so the result arrives at the activity's
        // onRequestPermissionsResult rather than the fragment's.
        ActivityCompat.requestPermissions(getActivity(), permission, requestCode);
    }

    /**
     * Needs an attached fragment for getContext; with no arguments it returns true.
     */
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取资源ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化变量
     */
    protected void initVariables() {}

    /**
     * 初始化控件
     */
    protected void initViews(View view) {}

    /**
     * 设置监听
     */
    protected void initListeners() {}

    /**
     * 初始化复杂数据
     */
    protected void initDatas() {}

    /**
     * 设置数据
     */
    protected void bindData() {}

    /**
     * 载入数据
     */
    protected void loadData() {}

    /**
     * 返回键点击

     * @return true消耗掉返回键事件，false不消耗返回键事件
     */
    public boolean onBackPressed() {
        // Returning false leaves the back press unconsumed for the caller to handle.
        return false;
    }
}
