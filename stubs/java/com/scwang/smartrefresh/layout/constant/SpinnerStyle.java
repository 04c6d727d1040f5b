// Stand-in for SmartRefreshLayout 1.x, which the registry does not serve: only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** How a header or footer moves with the content; the stand-in's layout keeps it beside the content. */
public enum SpinnerStyle {
    FixedBehind
}
