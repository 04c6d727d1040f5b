// Stand-in for MPAndroidChart, which the registry does not serve: only the members this app calls.
package com.github.mikephil.charting.utils;

/** The chart's drawing area; the app only passes it on to its renderer. */
public class ViewPortHandler {
}
