/*
 * A centred confirmation dialog that cannot be cancelled. Its confirm button is the only way out:
 * it dismisses the dialog and finishes the activity given through setActivity, which must be
 * called before that button is tapped.
 */
package com.nordavia.ai.view.main.mine.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nordavia.ai.R;

public class FeedBackSuccessDialog extends Dialog {

    /**
     * Finished when the user confirms; there is no null check.
     */
    private Activity activity;


    public FeedBackSuccessDialog(@NonNull Context context) {
        super(context);
        initDialog();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void initDialog() {
        setContentView(R.layout.dialog_feedback_centershow);
        TextView btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(v -> {
            // The guard keeps a tap on a dialog that is no longer showing from finishing the
            // activity.
            if (isShowing()) {
                dismiss();
                activity.finish();
            }
        });

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;//gravity坐标默认在中间
            params.width = WindowManager.LayoutParams.WRAP_CONTENT; //宽度自适应
            params.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度自适应
            // A null background removes the default window frame, so the layout's own shape shows.
            window.setBackgroundDrawable(null);
            window.setAttributes(params);
        }

        // Neither an outside tap nor cancel() closes the dialog, and onKeyDown also swallows the
        // first back press.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * 拦截返回键，不让 dialog 被关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only repeated back events reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
