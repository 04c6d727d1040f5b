// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AATools;

public enum AALinearGradientDirection {
    ToRight,
    ToTopRight
}
