// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

/** The disc of a polar chart. */
public class AAPane {

    public Number startAngle;

    public AAPane startAngle(Number startAngle) {
        this.startAngle = startAngle;
        return this;
    }
}
