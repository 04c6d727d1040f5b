// Stand-in for gongwen MarqueeView, which the registry does not serve: only the members this app calls.
package com.gongwen.marqueen;

import android.content.Context;
import android.widget.TextView;

/** One single-line TextView an item, showing the item's text. */
public class SimpleMF<E> extends MarqueeFactory<TextView, E> {

    public SimpleMF(Context mContext) {
        super(mContext);
    }

    @Override
    public TextView generateMarqueeItemView(E data) {
        TextView textView = new TextView(mContext);
        textView.setSingleLine(true);
        textView.setText(String.valueOf(data));
        return textView;
    }
}
