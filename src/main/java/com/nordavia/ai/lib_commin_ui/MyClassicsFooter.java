/*
 * Adjusts the refresh library's classic footer: both constructors replace its no-more-data text
 * with an app string, and the arrow image stays visible whenever no more data is flagged.
 */
package com.nordavia.ai.lib_commin_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class MyClassicsFooter extends ClassicsFooter {

    public MyClassicsFooter(Context context) {
        super(context);
        mTextNothing = getContext().getString(R.string.txt_no_more_messages);
        // Only this constructor swaps the arrow image; a footer inflated from XML keeps the
        // default arrow.
        mArrowView.setImageResource(R.drawable.icon_small_logo);
    }

    public MyClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextNothing = getContext().getString(R.string.txt_no_more_messages);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        boolean result = super.setNoMoreData(noMoreData);
        if (noMoreData) {
            // Overrides whatever visibility the superclass set; passing false leaves it unchanged.
            mArrowView.setVisibility(View.VISIBLE);
        }
        return result;
    }
}
