/*
 * Holds no logic of its own: a static factory and a layout id that BaseFragment uses.
 */
package com.nordavia.ai.view.main.test;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;

/**
 * 测试页（主页菜单类型 4）
 */
public class TestFragment extends BaseFragment {

    public static TestFragment newInstance() {
        return new TestFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test;
    }
}
