// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** The disc of a polar chart; AAChartView draws no disc, so the angle is not kept. */
public class AAPane {

    public AAPane startAngle(Number startAngle) {
        return this;
    }
}
