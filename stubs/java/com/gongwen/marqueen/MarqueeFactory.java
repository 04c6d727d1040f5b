// Stand-in for gongwen MarqueeView, which the registry does not serve: only the members this app calls.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Turns each data item into one marquee item view; a MarqueeView shows them in turn. */
public abstract class MarqueeFactory<T extends View, E> {

    protected Context mContext;
    private final List<E> data = new ArrayList<>();
    private final List<T> views = new ArrayList<>();

    public MarqueeFactory(Context mContext) {
        this.mContext = mContext;
    }

    public abstract T generateMarqueeItemView(E data);

    /** Builds a view for each item. */
    public void setData(List<E> datas) {
        for (E item : datas) {
            data.add(item);
            views.add(generateMarqueeItemView(item));
        }
    }

    List<T> getMarqueeViews() {
        return views;
    }

    List<E> getData() {
        return data;
    }
}
