// Stand-in for AAChartCore, which the registry does not serve: only the members this app calls.
package com.github.AAChartModel.AAChartCore.AATools;

/** Colours as the chart's CSS colour strings. */
public final class AAColor {

    public static final String White = "#ffffff";
    public static final String Clear = "rgba(0,0,0,0)";

    private AAColor() {
    }

    public static String rgbaColor(int red, int green, int blue, float alpha) {
        return "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
    }
}
