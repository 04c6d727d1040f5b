// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** The full chart options, built by AAChartModel.aa_toAAOptions and drawn by AAChartView. */
public class AAOptions {

    public AAChart chart;
    public AAXAxis xAxis;
    public AAYAxis yAxis;
    public AAPane pane;
    /** AASeriesElement items. */
    public Object[] series;
}
