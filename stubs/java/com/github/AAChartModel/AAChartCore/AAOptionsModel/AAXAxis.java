// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** The x axis; AAChartView uses its categories, the other settings are taken and not kept. */
public class AAXAxis {

    public String[] categories;

    public AAXAxis tickInterval(Number tickInterval) {
        return this;
    }

    public AAXAxis lineWidth(Number lineWidth) {
        return this;
    }

    public AAXAxis lineColor(String lineColor) {
        return this;
    }

    public AAXAxis gridLineColor(String gridLineColor) {
        return this;
    }

    public AAXAxis gridLineDashStyle(String gridLineDashStyle) {
        return this;
    }

    public AAXAxis tickmarkPlacement(String tickmarkPlacement) {
        return this;
    }

    public AAXAxis categories(String[] categories) {
        this.categories = categories;
        return this;
    }

    public AAXAxis labels(AALabels labels) {
        return this;
    }
}
