// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

public class AAChart {

    public Object backgroundColor;
    public String zoomType;
}
