/*
 * Draws each MPAndroidChart x-axis label as two lines: the first in dark gray at 12 dp, 12 dp
 * above the given position, the second in the score color at 14 dp, 8 dp below it. A label must
 * split into exactly two parts on "\n", otherwise nothing is drawn for it. The shared label
 * paint's color and size are saved before drawing and restored after, so the rest of the axis
 * drawing is unchanged.
 */
package com.nordavia.ai.lib_ai.view;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisMultiLineRenderer extends XAxisRenderer {

    private final String[] mScores;

    private final static int LABEL_COLOR = 0xFF333333;
    private final static int SCORE_COLOR = 0xFF6B0012;

    public XAxisMultiLineRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, String[] scores) {
        super(viewPortHandler, xAxis, trans);
        mScores = scores;
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        // 将标签分割成两行
        String[] lines = formattedLabel.split("\n");

        // For example, "Mon\n85" yields two lines and is drawn, while "Mon" or "a\nb\nc" draws
        // nothing; "Mon\n" also draws nothing, because split drops the trailing empty string.
        if (lines.length != 2) {
            // 格式不正确时不绘制
            return;
        }

        // The base renderer reuses this paint for every label, so its original settings are kept
        // here to restore below.
        int originalColor = mAxisLabelPaint.getColor();
        float originalSize = mAxisLabelPaint.getTextSize();

        mAxisLabelPaint.setColor(LABEL_COLOR);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(12));
        // 绘制第一行（深灰色，12dp）
         super.drawLabel(c, lines[0], x, y - Utils.convertDpToPixel(12), anchor, angleDegrees);
        // 绘制第二行（分数颜色，14dp）
        mAxisLabelPaint.setColor(SCORE_COLOR);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(14));
        // Each line goes through the base drawLabel, so anchor and rotation apply to both lines
        // separately.
        super.drawLabel(c, lines[1], x, y + Utils.convertDpToPixel(8), anchor, angleDegrees);
        // 恢复原始设置
        mAxisLabelPaint.setColor(originalColor);
        mAxisLabelPaint.setTextSize(originalSize);
    }
}
