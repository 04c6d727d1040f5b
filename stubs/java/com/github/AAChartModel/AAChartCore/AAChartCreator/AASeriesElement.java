// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAChartCreator;

/** One data series of a chart. */
public class AASeriesElement {

    public String type;
    /** A colour string or a gradient from AAGradientColor. */
    public Object color;
    public Number lineWidth;
    public Object[] data;

    public AASeriesElement type(String type) {
        this.type = type;
        return this;
    }

    public AASeriesElement color(Object color) {
        this.color = color;
        return this;
    }

    public AASeriesElement lineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        return this;
    }
}
