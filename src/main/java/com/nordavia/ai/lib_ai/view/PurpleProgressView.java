/*
 * A LinearLayout that inflates a progress bar, an indicator image and a percentage label into
 * itself. It shows a percentage and shifts the label so that the label's center sits over the
 * bar's current fill position. The only update runs once, from init, with 50.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordavia.ai.lib_ai.R;

public class PurpleProgressView extends LinearLayout {
    private ProgressBar progressBar;
    private ImageView indicator;
    private TextView progressText;

    public PurpleProgressView(Context context) {
        super(context);
        init();
    }

    public PurpleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurpleProgressView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Treats progress as a percent in 0..100; it is written both to the bar and, with a "%"
     * suffix, to the label.
     */
    private void updateProgressUI(int progress) {
        // 更新进度条
        progressBar.setProgress(progress);

        // 更新百分比文字
        progressText.setText(progress + "%");

        // 更新指示条位置
        float progressPercent = progress / 100f;
        // For bar width 400 and label width 120 at 50: 400 * 0.5 - 60 = 140 px. Called from init
        // before layout, both widths are 0, so the shift is 0.
        float indicatorX = progressBar.getWidth() * progressPercent -
                           progressText.getWidth() / 2f;
        progressText.setTranslationX(indicatorX);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_purple_progress,
                this);
        progressBar = findViewById(R.id.progressBar);
        indicator = findViewById(R.id.indicator);
        progressText = findViewById(R.id.progressText);

        // 初始化进度为50%
        updateProgressUI(50);

    }
}
