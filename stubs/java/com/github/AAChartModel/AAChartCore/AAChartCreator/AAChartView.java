// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAChartCreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAOptions;

import java.util.Map;

/**
 * Draws a chart's options plainly, without the web chart engine: on the chart's background colour,
 * one row a data point of each series, with its category and value as text and a bar in the
 * series' colour whose length is the value's share of the y axis maximum.
 */
public class AAChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AAOptions options;

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's AAChartView renders these options in a web view through the Highcharts engine;
     * here they are only stored and the plain View is redrawn.
     */
    public void aa_drawChartWithChartOptions(AAOptions options) {
        this.options = options;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (options == null || options.series == null) {
            return;
        }
        if (options.chart != null) {
            canvas.drawColor(parseColor(options.chart.backgroundColor, Color.TRANSPARENT));
        }
        String[] categories = options.xAxis == null ? null : options.xAxis.categories;
        float max = options.yAxis != null && options.yAxis.max != null ? options.yAxis.max.floatValue() : 0;
        int rows = 0;
        for (Object series : options.series) {
            if (series instanceof AASeriesElement && ((AASeriesElement) series).data != null) {
                for (Object value : ((AASeriesElement) series).data) {
                    rows++;
                    if (value instanceof Number) {
                        max = Math.max(max, ((Number) value).floatValue());
                    }
                }
            }
        }
        if (rows == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float rowHeight = Math.min(getHeight() / (float) rows, 28 * density);
        float labelWidth = getWidth() / 3f;
        paint.setTextSize(Math.min(12 * density, rowHeight * 0.6f));
        float top = 0;
        for (Object series : options.series) {
            if (!(series instanceof AASeriesElement) || ((AASeriesElement) series).data == null) {
                continue;
            }
            AASeriesElement element = (AASeriesElement) series;
            for (int i = 0; i < element.data.length; i++) {
                Object value = element.data[i];
                String category = categories != null && i < categories.length ? categories[i] : String.valueOf(i + 1);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(category + " " + value, 0, top + rowHeight * 0.7f, paint);
                if (value instanceof Number && max > 0) {
                    paint.setColor(parseColor(element.color, Color.GRAY));
                    float length = (getWidth() - labelWidth) * ((Number) value).floatValue() / max;
                    canvas.drawRect(labelWidth, top + rowHeight * 0.2f, labelWidth + length, top + rowHeight * 0.8f, paint);
                }
                top += rowHeight;
            }
        }
    }

    /** A "#rrggbb" or "rgba(r,g,b,a)" string, or a gradient's first stop; otherwise fallback. */
    private static int parseColor(Object color, int fallback) {
        try {
            if (color instanceof Map) {
                Object[][] stops = (Object[][]) ((Map<?, ?>) color).get("stops");
                return parseColor(stops[0][1], fallback);
            }
            if (color instanceof String) {
                String text = ((String) color).trim();
                if (text.startsWith("rgba(")) {
                    String[] parts = text.substring(5, text.length() - 1).split(",");
                    return Color.argb(Math.round(Float.parseFloat(parts[3].trim()) * 255),
                            Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
                }
                return Color.parseColor(text);
            }
        } catch (RuntimeException ignored) {
            // an unreadable colour falls back
        }
        return fallback;
    }
}
