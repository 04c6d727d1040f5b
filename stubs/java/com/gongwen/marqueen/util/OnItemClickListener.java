// Stand-in for gongwen MarqueeView, which the registry does not serve: only the members this app calls.
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V mView, E mData, int mPosition);
}
