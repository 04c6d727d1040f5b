// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** A band of an axis; AAChartView draws no bands, so the settings are taken and not kept. */
public class AAPlotBandsElement {

    public AAPlotBandsElement from(Number from) {
        return this;
    }

    public AAPlotBandsElement to(Number to) {
        return this;
    }

    public AAPlotBandsElement color(String color) {
        return this;
    }

    public AAPlotBandsElement borderWidth(Number borderWidth) {
        return this;
    }

    public AAPlotBandsElement borderColor(String borderColor) {
        return this;
    }
}
