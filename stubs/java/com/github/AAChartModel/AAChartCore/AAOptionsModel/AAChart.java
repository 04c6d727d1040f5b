// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

public class AAChart {

    public String type;
    public Object backgroundColor;
    public Boolean polar;
    public Number[] margin;
    public String zoomType;
}
