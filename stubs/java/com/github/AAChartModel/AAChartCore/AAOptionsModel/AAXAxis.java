// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

public class AAXAxis {

    public Number tickInterval;
    public Number lineWidth;
    public String lineColor;
    public Number gridLineWidth;
    public String gridLineColor;
    public String gridLineDashStyle;
    public String tickmarkPlacement;
    public String[] categories;
    public AALabels labels;

    public AAXAxis tickInterval(Number tickInterval) {
        this.tickInterval = tickInterval;
        return this;
    }

    public AAXAxis lineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public AAXAxis lineColor(String lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public AAXAxis gridLineColor(String gridLineColor) {
        this.gridLineColor = gridLineColor;
        return this;
    }

    public AAXAxis gridLineDashStyle(String gridLineDashStyle) {
        this.gridLineDashStyle = gridLineDashStyle;
        return this;
    }

    public AAXAxis tickmarkPlacement(String tickmarkPlacement) {
        this.tickmarkPlacement = tickmarkPlacement;
        return this;
    }

    public AAXAxis categories(String[] categories) {
        this.categories = categories;
        return this;
    }

    public AAXAxis labels(AALabels labels) {
        this.labels = labels;
        return this;
    }
}
