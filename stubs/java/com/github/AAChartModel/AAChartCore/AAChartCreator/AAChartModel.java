// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAChartCreator;

import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAChart;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAOptions;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAXAxis;
import com.github.AAChartModel.AAChartCore.AAOptionsModel.AAYAxis;

/** The chart in short form; aa_toAAOptions expands it into full options. */
public class AAChartModel {

    public String chartType;
    public Number[] margin;
    public Object backgroundColor;
    public Number markerRadius;
    public Number yAxisMax;
    public Boolean polar;
    public Boolean legendEnabled;
    public Boolean tooltipEnabled;
    public Number xAxisGridLineWidth;
    public Number yAxisGridLineWidth;
    public Boolean dataLabelsEnabled;
    public Object[] series;

    public AAChartModel chartType(String chartType) {
        this.chartType = chartType;
        return this;
    }

    public AAChartModel margin(Number[] margin) {
        this.margin = margin;
        return this;
    }

    public AAChartModel backgroundColor(Object backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AAChartModel markerRadius(Number markerRadius) {
        this.markerRadius = markerRadius;
        return this;
    }

    public AAChartModel yAxisMax(Number yAxisMax) {
        this.yAxisMax = yAxisMax;
        return this;
    }

    public AAChartModel polar(Boolean polar) {
        this.polar = polar;
        return this;
    }

    public AAChartModel legendEnabled(Boolean legendEnabled) {
        this.legendEnabled = legendEnabled;
        return this;
    }

    public AAChartModel tooltipEnabled(Boolean tooltipEnabled) {
        this.tooltipEnabled = tooltipEnabled;
        return this;
    }

    public AAChartModel xAxisGridLineWidth(Number xAxisGridLineWidth) {
        this.xAxisGridLineWidth = xAxisGridLineWidth;
        return this;
    }

    public AAChartModel yAxisGridLineWidth(Number yAxisGridLineWidth) {
        this.yAxisGridLineWidth = yAxisGridLineWidth;
        return this;
    }

    public AAChartModel dataLabelsEnabled(Boolean dataLabelsEnabled) {
        this.dataLabelsEnabled = dataLabelsEnabled;
        return this;
    }

    public AAChartModel series(Object[] series) {
        this.series = series;
        return this;
    }

    public AAOptions aa_toAAOptions() {
        AAOptions options = new AAOptions();
        options.chart = new AAChart();
        options.chart.type = chartType;
        options.chart.backgroundColor = backgroundColor;
        options.chart.polar = polar;
        options.chart.margin = margin;
        options.xAxis = new AAXAxis();
        options.xAxis.gridLineWidth = xAxisGridLineWidth;
        options.yAxis = new AAYAxis();
        options.yAxis.gridLineWidth = yAxisGridLineWidth;
        options.yAxis.max = yAxisMax;
        options.series = series;
        return options;
    }
}
