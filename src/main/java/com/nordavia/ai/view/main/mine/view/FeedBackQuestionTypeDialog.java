/*
 * A dialog offering five feedback question types, placed beside a chosen view on screen. Tapping
 * an option maps its view id to an index from 0 to 4 and passes that index, with the option's
 * label, to the listener; the dialog then closes. Callers must call setTargetView before
 * showDiaLogLocation, and setDialogOnClickListener before the user can pick an option, because
 * both fields are dereferenced without checks.
 */
package com.nordavia.ai.view.main.mine.view;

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

/*
 * 用户反馈问题类型选择框
 */
public class FeedBackQuestionTypeDialog extends Dialog implements View.OnClickListener {

    private TextView tv_question_function,
                     tv_question_suggestion,
                     tv_question_content,
                     tv_question_pay,
                     tv_question_other;
    /**
     * View whose screen position anchors the dialog.
     */
    private View targetView;
    private DialogOnClickListener clickListener;
    /**
     * Stays -1 until an option is chosen; clickDone then stores the chosen index.
     */
    private int questionType = -1;

    public FeedBackQuestionTypeDialog(@NonNull Context context) {
        super(context);
        // Views are looked up in the constructor, so the listeners are in place before the first
        // show.
        initDialog();
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    private void initDialog() {
        setContentView(R.layout.dialog_feedback_question_type);
        tv_question_function = findViewById(R.id.tv_question_function);
        tv_question_suggestion = findViewById(R.id.tv_question_suggestion);
        tv_question_content = findViewById(R.id.tv_question_content);
        tv_question_pay = findViewById(R.id.tv_question_pay);
        tv_question_other = findViewById(R.id.tv_question_other);

        tv_question_function.setOnClickListener(this);
        tv_question_suggestion.setOnClickListener(this);
        tv_question_content.setOnClickListener(this);
        tv_question_pay.setOnClickListener(this);
        tv_question_other.setOnClickListener(this);

        // Tapping outside closes the dialog, but onKeyDown below swallows the back key. That
        // leaves an outside tap or a choice as the ways to close it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Pixels added to the target's x position.
     */
    private static final int xOffset = 5;  //向右偏移量
    private static final int yOffset = 20; //向下偏移量

    //以左上角为原点，在目标控件所在位置显示
    public void showDiaLogLocation() {
        int[] location = new int[2];
        // Screen coordinates of the target's top-left corner. A target at (100, 400) puts the
        // dialog at x 105, y 400.
        targetView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int viewWidth = targetView.getWidth();
        int viewHeight = targetView.getHeight();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // With LEFT|TOP gravity, params.x and params.y become offsets from the screen's
            // top-left corner rather than from its centre.
            params.gravity = Gravity.LEFT | Gravity.TOP;//gravity坐标默认在中间，这里指定左上角
            window.getDecorView().measure(0,0);
            int w = window.getDecorView().getMeasuredWidth();
            x = x + xOffset;
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
        // Shown only after the window attributes are set, so the dialog opens at the computed
        // spot.
        show();
    }

    /**
     * 拦截返回键，不让dialog被关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is consumed; repeated events fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The indexes 0 to 4 follow the order of the five options in the layout lookups above.
        switch (v.getId()){
            case R.id.tv_question_function://功能优化
                clickDone(0, tv_question_function.getText().toString());
                break;

            case R.id.tv_question_suggestion://产品建议
                clickDone(1, tv_question_suggestion.getText().toString());
                break;

            case R.id.tv_question_content://内容相关
                clickDone(2, tv_question_content.getText().toString());
                break;

            case R.id.tv_question_pay://支付流程
                clickDone(3, tv_question_pay.getText().toString());
                break;

            case R.id.tv_question_other://其他相关
                clickDone(4, tv_question_other.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Records the index, notifies the listener and then dismisses; the listener must already be
     * set.
     */
    public void clickDone(int position, String content) {
        questionType = position;
        clickListener.clickItemPositionMsg(position, content);
        dismiss();
    }

    public void setDialogOnClickListener(FeedBackQuestionTypeDialog.DialogOnClickListener listener) {
        clickListener = listener;
    }

    public interface DialogOnClickListener {
        void clickItemPositionMsg(int position, String content);
    }
}
