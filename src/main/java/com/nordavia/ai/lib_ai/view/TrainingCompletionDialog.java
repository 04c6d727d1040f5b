/*
 * Shows a non-cancellable end-of-training dialog with the score, duration and lollipop count, plus
 * a progress button that holds back the report until it is ready. onCreateDialog inflates the
 * layout with the inflater from the data constructor, sizes the window, binds views and listeners,
 * then starts a simulated progress that climbs 10 points every 100 ms and stops at 90. The caller
 * reports the real result through setProgress, where 100 lets onClick forward to viewReport, or
 * through cancelProgress. The progress field is shared by the tick runnable, setProgress and
 * onClick, and ticks run on ContextHolder.handler, which is why dismiss removes the pending
 * runnable.
 */
package com.nordavia.ai.lib_ai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_common_utils.ContextHolder;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * 训练完成统计弹框
 */
public class TrainingCompletionDialog extends DialogFragment implements View.OnClickListener {


    /**
     * 事件监听器接口
     */
    public interface OnReportClickListener {
        /**
         * 请求生成报告时调用
         */
        void onGenerateReportRequested();
        /**
         * viewReport fires only after progress has reached PROGRESS_MAX, while rePlay fires on
         * every retry click.
         */
        void viewReport();
        void rePlay();
    }

    /**
     * Built in onCreateDialog; until then findViewById returns null for every id.
     */
    private Dialog dialog;
    /**
     * Set only by the data constructor, so null means the framework re-created this fragment
     * through the no-arg constructor, which onCreate checks.
     */
    private LayoutInflater inflater;

    private TextView tv_score_value;
    private TextView tv_duration_value;
    private TextView tv_lollipops_value;
    private Button btn_retry;
    private ProgressButton btn_view_report;

    /**
     * Written into the text views once in initViews, so changing these after the dialog is built
     * has no visible effect.
     */
    private int totalScore;
    private String totalDuration;
    private int totalLollipops;
    /**
     * Text for the retry button; null when the no-arg constructor was used.
     */
    private final String backText;
    private OnReportClickListener onReportClickListener;
    /**
     * A positive value hides the retry button until setProgress is called.
     */
    private int topicId;

    public void setOnReportClickListener(OnReportClickListener onReportClickListener) {
        this.onReportClickListener = onReportClickListener;
    }

    // 进度相关常量
    private static final int PROGRESS_MAX = 100;
    /**
     * With this interval the fast simulation reaches 90 after 9 ticks: the first is posted at once
     * (10), then one every 100 ms, so 90 arrives at about 800 ms.
     */
    private static final int PROGRESS_INTERVAL = 100; // 毫秒
    /**
     * Last shown progress; onClick reads it to decide whether viewing the report is allowed.
     */
    private int progress = 0;
    private Runnable progressRunnable;
    private boolean isReportRequested = false;

    public TrainingCompletionDialog() {
        this.backText = null;
    }

    public TrainingCompletionDialog(Context context
            , int totalScore
            , String totalDuration
            , int totalLollipops, String backText, int topicId) {
        this.inflater = LayoutInflater.from(context);
        this.totalScore = totalScore;
        this.totalDuration = totalDuration;
        this.totalLollipops = totalLollipops;
        this.backText = backText;
        this.topicId = topicId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: what the constructor set is gone, so the copy is dropped unseen.
        if (inflater == null) {
            // Turning off showsDialog keeps the fragment from building a dialog through
            // onCreateDialog, which would need the missing inflater.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.TrainingDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's layout size is ignored; initDialog sets the
        // window size instead.
        dialog.setContentView(inflater.inflate(R.layout.dialog_training_completion, null));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Returning true for KEYCODE_BACK consumes back presses, so together with the two flags
        // above only the buttons can act on the dialog.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // The order matters: initDialog needs the dialog just built, and initViews must fill the
        // button fields before the listeners and the progress start use them.
        initDialog();
        initViews();
        iniListeners();
        startProgressAfterReportRequest();
        return dialog;
    }

    public void initViews(){
        tv_score_value = (TextView) findViewById(R.id.tv_score_value);
        tv_score_value.setText(String.valueOf(totalScore));
        tv_duration_value = (TextView) findViewById(R.id.tv_duration_value);
        tv_duration_value.setText(totalDuration);
        tv_lollipops_value = (TextView) findViewById(R.id.tv_lollipops_value);
        tv_lollipops_value.setText(String.valueOf(totalLollipops));
        btn_retry = (Button) findViewById(R.id.btn_retry);
        // 初始化自定义进度按钮
        btn_view_report = (ProgressButton) findViewById(R.id.btn_view_report);
        btn_view_report.setCompletedText(getString(R.string.view_report));
        // A positive topicId hides retry here, but setProgress makes it visible again once any
        // result arrives.
        btn_retry.setVisibility(topicId > 0 ? View.GONE : View.VISIBLE);
        btn_retry.setText(backText);
        btn_view_report.setIdleState();
        // The stops hold #C8FF59 from 0 to 38.54 % and then blend to #EAFACB at the end.
        btn_view_report.setGradientColors(
                new int[]{Color.parseColor("#C8FF59"), Color.parseColor("#C8FF59"), Color.parseColor("#EAFACB")},
                new float[]{0.0f, 0.3854f, 1.0f} // 对应0%, 38.54%, 100%的位置
        );
    }

    /**
     * 禁用查看报告按钮并开始进度模拟
     */
    public void startProgressAfterReportRequest() {
        if (btn_view_report != null) {
            btn_view_report.setEnabled(false);
            // Shows the button's own progress text for 0 before the first tick lands.
            btn_view_report.setText(String.format(btn_view_report.getProgressTextFormat(), 0));
        }
        // Runs even when the button is missing; updateProgressButton then only updates the field.
        startFastProgressSimulation();
    }

    /**
     * Storing the value first keeps the runnable, setProgress and onClick reading the same number.
     */
    private void updateProgressButton(int progress) {
        this.progress = progress;
        if (btn_view_report != null) {
            btn_view_report.setProgress(progress);
        }
    }

    /**
     * 先快速到 90% 后不动；外部可在请求返回时调用 setProgress(100)
     */
    private void startFastProgressSimulation() {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run adds 10 and clamps at 90, then reposts itself only while below 90; for
                // example 80 becomes 90 and no further tick is posted, so the bar waits there for
                // setProgress.
                if (progress < 90) {
                    int progressIncrement = 10;
                    progress += progressIncrement;
                    progress = Math.min(progress, 90);
                    updateProgressButton(progress);
                    if (progress < 90) {
                        ContextHolder.handler.postDelayed(this, PROGRESS_INTERVAL);
                    } else {
                        ContextHolder.handler.removeCallbacks(this);
                    }
                }
            }
        };
        // Restarting from 0 makes a repeated call begin a fresh run instead of continuing from the
        // old value.
        progress = 0;
        updateProgressButton(progress);
        // The first tick is posted without delay, so the button shows 10 almost at once.
        ContextHolder.handler.post(progressRunnable);
    }

    /**
     * Slower random curve; if progressRunnable already exists, for example from the fast
     * simulation, that runnable is reused and this curve is not installed.
     */
    private void startProgressSimulation() {
        if (progressRunnable == null) {
            progressRunnable = new Runnable(){

                @Override
                public void run() {
                    // Once progress reaches 90 a tick does nothing and does not repost, so in
                    // practice the run ends at 90: from 75 on it adds exactly 1 per tick.
                    if (progress < 90) {
                        // 根据进度调整增长速度
                        int delay;
                        int progressIncrement;

                        if (progress < 50) {
                            // 前50%快速进行
                            progressIncrement = 2 + new Random().nextInt(3); // 2-4%
                            delay = 100; // 很快
                        } else if (progress < 75) {
                            // 中间阶段正常速度
                            progressIncrement = 1 + new Random().nextInt(2); // 1-2%
                            delay = 1100; // 正常速度
                        } else {
                            // 接近90%时变慢
                            progressIncrement = 1;
                            delay = 5100; // 变慢
                        }

                        progress += progressIncrement;
                        progress = Math.min(progress, 99);

                        updateProgressButton(progress);

                        // 如果还未到99%，继续模拟
                        if (progress < 99) {
                            ContextHolder.handler.postDelayed(this, delay);
                        }
                    }
                }
            };
        }
        progress = 0;
        updateProgressButton(progress);
        ContextHolder.handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);

    }

    /**
     * 外部调用：当报告生成完成时调用
     */
    public void setProgress(int progress){
        // The retry button is shown for any reported value, even when topicId hid it at startup.
        btn_retry.setVisibility(View.VISIBLE);
        if (btn_view_report != null
        ) {
            // A value below 100 only updates the display; a running simulation keeps ticking from
            // it, so setProgress(50) followed by a fast tick shows 60.
            this.progress = progress;
            // 设置进度
            btn_view_report.setProgress(progress);
            // 停止进度模拟
            if (progress >= PROGRESS_MAX) {
                cancelProgress();
                // 恢复按钮状态
                btn_view_report.setIdleState();
            }
        }
    }

    /**
     * 外部调用：取消进度模拟（如请求失败）
     */
    public void cancelProgress() {
        // Stops further ticks but leaves progress unchanged, so viewing stays blocked unless 100
        // had already been reached.
        if (progressRunnable != null) {
            ContextHolder.handler.removeCallbacks(progressRunnable);
        }
        if (btn_view_report != null) {
            btn_view_report.setIdleState();
        }
    }

    private void iniListeners() {
        btn_retry.setOnClickListener(this);
        btn_view_report.setOnClickListener(this);
    }

    private void initDialog() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Window window = dialog.getWindow();
        // Example: a 1080 px wide portrait display gives a window width of 864 px, or 432 px in
        // landscape.
        int windowsWidth = wm.getDefaultDisplay().getWidth();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.CENTER;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attr.width = (int) (windowsWidth * 0.4);
            } else {
                attr.width = (int) (windowsWidth * 0.8);
            }
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Lookups go to the dialog's content view, so they only work after setContentView in
     * onCreateDialog.
     */
    public View findViewById(int id) {
        if (dialog != null) {
            return dialog.findViewById(id);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            if (onReportClickListener != null) {
                onReportClickListener.rePlay();
            }
        } else if (v.getId() == R.id.btn_view_report) {
            // 只有当请求完成（进度为100%）时才允许查看报告
            if (progress >= PROGRESS_MAX) {
                if (onReportClickListener != null) {
                    onReportClickListener.viewReport();
                }
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Sets DialogFragment's private dismissed and shown-by-me flags by reflection, the
            // same state its own show would set.
            Field mDismissedField = getClass().getSuperclass().getDeclaredField("mDismissed");
            Field mShownByMeField = getClass().getSuperclass().getDeclaredField("mShownByMe");
            mDismissedField.setAccessible(true);
            mShownByMeField.setAccessible(true);
            mDismissedField.setBoolean(this, false);
            mShownByMeField.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Committing with state loss allowed means a show after the host has saved its state does
        // not throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Pending ticks are removed first so none touch the button after the dialog closes.
        ContextHolder.handler.removeCallbacks(progressRunnable);
        // The isAdded check makes dismiss before show, or a second dismiss, do nothing beyond
        // removing the ticks.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Before onCreateDialog has run, btn_retry is null, so the call has no effect and the
     * constructor's text is shown later.
     */
    public void setBackText(String text) {
        if (btn_retry != null) {
            btn_retry.setText(text);
        }
    }
}
