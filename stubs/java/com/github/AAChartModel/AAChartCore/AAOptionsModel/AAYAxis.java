// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** The y axis; AAChartView uses its maximum, the other settings are taken and not kept. */
public class AAYAxis {

    public Number max;
    public AAPlotBandsElement[] plotBands;

    public AAYAxis gridLineInterpolation(String gridLineInterpolation) {
        return this;
    }

    public AAYAxis lineWidth(Number lineWidth) {
        return this;
    }

    public AAYAxis tickLength(Number tickLength) {
        return this;
    }

    public AAYAxis gridLineColor(String gridLineColor) {
        return this;
    }

    public AAYAxis gridLineDashStyle(String gridLineDashStyle) {
        return this;
    }

    public AAYAxis tickColor(String tickColor) {
        return this;
    }

    public AAYAxis tickPositions(Number[] tickPositions) {
        return this;
    }

    public AAYAxis labels(AALabels labels) {
        return this;
    }
}
