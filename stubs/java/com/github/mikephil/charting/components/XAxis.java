// Stand-in for MPAndroidChart, which the registry does not serve: only the members this app calls.
package com.github.mikephil.charting.components;

/** A chart's x axis; the app only passes it on to its renderer. */
public class XAxis {
}
