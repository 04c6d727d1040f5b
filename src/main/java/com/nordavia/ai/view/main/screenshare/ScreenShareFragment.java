/*
 * Static page of screen-sharing notices that can sit inside ScreenShareActivity or another host.
 * newInstance stores the back-button flag in the arguments and initVariables reads it back.
 * initViews uses the flag to show or hide the back row and fills the two notice texts through
 * format resources. initListeners makes the back row finish the host activity.
 */
package com.nordavia.ai.view.main.screenshare;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;

public class ScreenShareFragment extends BaseFragment {

    private boolean isShowBack;
    private RelativeLayout lay_back;
    /**
     * newInstance and initVariables both use this key, so the flag written by one is the flag read
     * by the other.
     */
    private static final String EXTRA_IS_SHOW_BACK = "isShowBack";
    private NestedScrollView nested_scroll_view;
    private TextView tv_compatibility_notice;
    private TextView tv_software_update_notice;

    public ScreenShareFragment() {

    }

    /**
     * @param isShowBack 是否显示返回键
     */
    public static Fragment newInstance(boolean isShowBack) {
        ScreenShareFragment screenShareFragment = new ScreenShareFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_SHOW_BACK, isShowBack);
        screenShareFragment.setArguments(bundle);
        return screenShareFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_screen_share;
    }

    @Override
    protected void initVariables() {
        // Relies on the arguments bundle set by newInstance; a bundle without the key yields
        // false, which hides the back row.
        isShowBack = getArguments().getBoolean(EXTRA_IS_SHOW_BACK, false);
    }

    @Override
    protected void initViews(View rootView) {
        lay_back = rootView.findViewById(R.id.lay_back);
        nested_scroll_view = rootView.findViewById(R.id.nested_scroll_view);
        // Only the dedicated activity drops the scroll view's padding; other hosts keep the
        // padding defined in the layout.
        if (getActivity() instanceof ScreenShareActivity) {
            nested_scroll_view.setPadding(0, 0, 0, 0);
        }
        lay_back.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        tv_compatibility_notice = rootView.findViewById(R.id.tv_compatibility_notice);
        // Each notice string is passed as the argument of its own format resource, so the text
        // shown is built from both resources.
        tv_compatibility_notice.setText(getString(R.string.indented_text, getString(R.string.txt_compatibility_notice2)));
        tv_software_update_notice = rootView.findViewById(R.id.tv_software_update_notice);
        tv_software_update_notice.setText(getString(R.string.indented_text2, getString(R.string.txt_software_update_notice2)));
    }

    @Override
    protected void initListeners() {
        lay_back.setOnClickListener(v -> {
            // The host may already be detached when the tap arrives, so finish is called only
            // while an activity is attached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
