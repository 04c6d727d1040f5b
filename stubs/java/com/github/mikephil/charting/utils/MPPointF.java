// Stand-in for MPAndroidChart, which the registry does not serve: only the members this app calls.
package com.github.mikephil.charting.utils;

/** A point; for a label, the fraction of its size that sits left of and above its position. */
public class MPPointF {

    public float x;
    public float y;
}
