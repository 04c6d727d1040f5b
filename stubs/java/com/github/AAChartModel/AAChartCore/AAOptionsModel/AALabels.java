// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AAOptionsModel;

public class AALabels {

    public Boolean enabled;
    public Boolean useHTML;
    /** A JavaScript function, as text. */
    public String formatter;

    public AALabels enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AALabels useHTML(Boolean useHTML) {
        this.useHTML = useHTML;
        return this;
    }

    public AALabels formatter(String formatter) {
        this.formatter = formatter;
        return this;
    }
}
