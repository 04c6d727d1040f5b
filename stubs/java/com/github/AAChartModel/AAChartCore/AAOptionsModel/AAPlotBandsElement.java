// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** A band of an axis, from one value to another. */
public class AAPlotBandsElement {

    public Number from;
    public Number to;
    public String color;
    public Number borderWidth;
    public String borderColor;

    public AAPlotBandsElement from(Number from) {
        this.from = from;
        return this;
    }

    public AAPlotBandsElement to(Number to) {
        this.to = to;
        return this;
    }

    public AAPlotBandsElement color(String color) {
        this.color = color;
        return this;
    }

    public AAPlotBandsElement borderWidth(Number borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public AAPlotBandsElement borderColor(String borderColor) {
        this.borderColor = borderColor;
        return this;
    }
}
