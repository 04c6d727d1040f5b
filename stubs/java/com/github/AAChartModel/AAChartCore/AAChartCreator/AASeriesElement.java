// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAChartCreator;

/** One data series of a chart; AAChartView draws its data in its colour. */
public class AASeriesElement {

    /** A colour string or a gradient from AAGradientColor. */
    Object color;
    Object[] data;

    public AASeriesElement type(String type) {
        return this;
    }

    public AASeriesElement color(Object color) {
        this.color = color;
        return this;
    }

    public AASeriesElement lineWidth(Number lineWidth) {
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        return this;
    }
}
