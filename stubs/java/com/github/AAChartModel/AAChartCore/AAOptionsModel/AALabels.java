// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** Axis labels; AAChartView draws its own, so the settings are taken and not kept. */
public class AALabels {

    public AALabels enabled(Boolean enabled) {
        return this;
    }

    public AALabels useHTML(Boolean useHTML) {
        return this;
    }

    public AALabels formatter(String formatter) {
        return this;
    }
}
