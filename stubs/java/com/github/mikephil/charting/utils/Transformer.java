// Stand-in for MPAndroidChart, which the registry does not serve: only the members this app calls.
package com.github.mikephil.charting.utils;

/** Maps values to pixels; the app only passes it (as null) to its renderer. */
public class Transformer {
}
