// Stand-in for MPAndroidChart, which the registry does not serve: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x axis labels with mAxisLabelPaint. */
public class XAxisRenderer {

    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10));
    }

    /** Draws one label at (x, y), placed by the anchor's fractions and turned by angleDegrees. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        float left = x;
        float baseline = y - mAxisLabelPaint.ascent();
        if (anchor != null) {
            left -= mAxisLabelPaint.measureText(formattedLabel) * anchor.x;
            baseline -= (mAxisLabelPaint.descent() - mAxisLabelPaint.ascent()) * anchor.y;
        }
        c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(formattedLabel, left, baseline, mAxisLabelPaint);
        c.restore();
    }
}
