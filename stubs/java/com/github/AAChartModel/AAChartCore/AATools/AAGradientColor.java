// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AATools;

import java.util.Collections;
import java.util.Map;

public final class AAGradientColor {

    private AAGradientColor() {
    }

    /**
     * A linear gradient as its two colour stops; AAChartView draws it in the first colour, so the
     * direction is not kept.
     */
    public static Map<String, Object> linearGradient(AALinearGradientDirection direction, String startColor, String endColor) {
        return Collections.singletonMap("stops", new Object[][]{{0, startColor}, {1, endColor}});
    }
}
