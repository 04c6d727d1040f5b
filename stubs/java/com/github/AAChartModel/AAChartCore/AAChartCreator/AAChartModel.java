// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAChartCreator;

import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAChart;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAOptions;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAXAxis;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAYAxis;

/**
 * The chart in short form; aa_toAAOptions expands it into full options. AAChartView draws only the
 * background colour, the y axis maximum and the series; the other settings are taken and not kept.
 */
public class AAChartModel {

    private Object backgroundColor;
    private Number yAxisMax;
    private Object[] series;

    public AAChartModel chartType(String chartType) {
        return this;
    }

    public AAChartModel margin(Number[] margin) {
        return this;
    }

    public AAChartModel backgroundColor(Object backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AAChartModel markerRadius(Number markerRadius) {
        return this;
    }

    public AAChartModel yAxisMax(Number yAxisMax) {
        this.yAxisMax = yAxisMax;
        return this;
    }

    public AAChartModel polar(Boolean polar) {
        return this;
    }

    public AAChartModel legendEnabled(Boolean legendEnabled) {
        return this;
    }

    public AAChartModel tooltipEnabled(Boolean tooltipEnabled) {
        return this;
    }

    public AAChartModel xAxisGridLineWidth(Number xAxisGridLineWidth) {
        return this;
    }

    public AAChartModel yAxisGridLineWidth(Number yAxisGridLineWidth) {
        return this;
    }

    public AAChartModel dataLabelsEnabled(Boolean dataLabelsEnabled) {
        return this;
    }

    public AAChartModel series(Object[] series) {
        this.series = series;
        return this;
    }

    public AAOptions aa_toAAOptions() {
        AAOptions options = new AAOptions();
        options.chart = new AAChart();
        options.chart.backgroundColor = backgroundColor;
        options.xAxis = new AAXAxis();
        options.yAxis = new AAYAxis();
        options.yAxis.max = yAxisMax;
        options.series = series;
        return options;
    }
}
