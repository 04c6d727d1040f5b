// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AATools;

import java.util.HashMap;
import java.util.Map;

public final class AAGradientColor {

    private AAGradientColor() {
    }

    /**
     * A linear gradient in the chart's colour format: the direction as x1/y1/x2/y2 fractions and
     * the two colour stops.
     */
    public static Map<String, Object> linearGradient(AALinearGradientDirection direction, String startColor, String endColor) {
        Map<String, Object> line = new HashMap<>();
        line.put("x1", 0);
        line.put("y1", direction == AALinearGradientDirection.ToTopRight ? 1 : 0);
        line.put("x2", 1);
        line.put("y2", 0);
        Map<String, Object> gradient = new HashMap<>();
        gradient.put("linearGradient", line);
        gradient.put("stops", new Object[][]{{0, startColor}, {1, endColor}});
        return gradient;
    }
}
