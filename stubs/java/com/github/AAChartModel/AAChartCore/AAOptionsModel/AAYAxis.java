// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

public class AAYAxis {

    public Number max;
    public String gridLineInterpolation;
    public Number lineWidth;
    public Number tickLength;
    public Number gridLineWidth;
    public String gridLineColor;
    public String gridLineDashStyle;
    public String tickColor;
    public Number[] tickPositions;
    public AALabels labels;
    public AAPlotBandsElement[] plotBands;

    public AAYAxis gridLineInterpolation(String gridLineInterpolation) {
        this.gridLineInterpolation = gridLineInterpolation;
        return this;
    }

    public AAYAxis lineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public AAYAxis tickLength(Number tickLength) {
        this.tickLength = tickLength;
        return this;
    }

    public AAYAxis gridLineColor(String gridLineColor) {
        this.gridLineColor = gridLineColor;
        return this;
    }

    public AAYAxis gridLineDashStyle(String gridLineDashStyle) {
        this.gridLineDashStyle = gridLineDashStyle;
        return this;
    }

    public AAYAxis tickColor(String tickColor) {
        this.tickColor = tickColor;
        return this;
    }

    public AAYAxis tickPositions(Number[] tickPositions) {
        this.tickPositions = tickPositions;
        return this;
    }

    public AAYAxis labels(AALabels labels) {
        this.labels = labels;
        return this;
    }
}
