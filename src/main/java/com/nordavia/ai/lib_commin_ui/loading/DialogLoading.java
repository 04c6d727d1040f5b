/*
 * Shows a transparent modal dialog that holds one inflated view with four optional text slots,
 * either at once or after a delay. The delayed path posts a runnable that shows the dialog only if
 * the delay was not cancelled and nothing is already showing. dismissDelayLoading cancels it by
 * clearing that flag before it dismisses. isloading tracks whether this object last showed or
 * dismissed the dialog.
 */
package com.nordavia.ai.lib_commin_ui.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordavia.ai.lib_commin_ui.R;

public class DialogLoading implements LoadingView {
    private Activity activity;
    private LoadingDialog dialog;
    private View progressGroup;
    private TextView mTopText, mBottomText, mLeftText, mRightText;
    private boolean isloading = false;
    private Handler handler;
    private boolean isShowDelayLoading = true;

    public DialogLoading(Activity activity) {
        this.activity = activity;
        initView();
        dialog = new LoadingDialog(activity);
    }

    private void initView() {
        progressGroup = LayoutInflater.from(activity).inflate(R.layout.dialog_progress_low_version_common, null);
        mTopText = progressGroup.findViewById(R.id.mTopText);
        mBottomText = progressGroup.findViewById(R.id.mBottomText);
        mLeftText = progressGroup.findViewById(R.id.mLeftText);
        mRightText = progressGroup.findViewById(R.id.mRightText);
    }

    @Override
    public void showLoading() {
        // Skips when the dialog is already showing or the activity is finishing, so no dialog is
        // attached to a finishing activity. isloading turns true only when a show really happens.
        if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            isloading = true;
            dialog.show();
        }
    }

    @Override
    public void showDelayLoading(long delayMills) {
        isShowDelayLoading = true;
        if (handler == null) {
            // Created lazily on the calling thread's looper, so the first call must come from a
            // thread that has one, normally the main thread.
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecked when the delay ends. For example, with a 500 ms delay and
                // dismissDelayLoading at 200 ms, the flag is false at 500 ms and nothing shows.
                if (isShowDelayLoading && !isloading) {
                    showLoading();
                }
            }
        }, delayMills);
    }

    @Override
    public void dismissDelayLoading() {
        isShowDelayLoading = false;
        dismissLoading();
    }

    @Override
    public boolean isLoadinig() {
        return isloading;
    }

    @Override
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            isloading = false;
            dialog.dismiss();
        }
    }


    @Override
    public void topText(String text) {
        setText(mTopText, text);
    }

    @Override
    public void bottomText(String text) {
        setText(mBottomText, text);
    }

    @Override
    public void leftText(String text) {
        setText(mLeftText, text);
    }

    @Override
    public void rightText(String text) {
        setText(mRightText, text);
    }

    private void setText(TextView textView, String text) {
        // Null or empty text hides the slot with GONE so it takes no space; any other text is set
        // and the slot made visible.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isCancel(boolean isCancel) {
        dialog.setCancelable(isCancel);
    }

    class LoadingDialog extends Dialog {
        public LoadingDialog(Context context) {
            super(context, R.style.TransparentDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs on the dialog's first show, so it resets cancelable to false after any isCancel
            // call made before that show.
            dialog.setCancelable(false);
            // The view built in initView becomes the content, so text set through the setters
            // before showing already appears.
            setContentView(progressGroup);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow();

        }

    }

}
