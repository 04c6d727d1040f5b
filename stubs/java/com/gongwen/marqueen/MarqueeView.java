// Stand-in for gongwen MarqueeView, which the registry does not serve: only the members this app calls.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

import com.gongwen.marqueen.util.OnItemClickListener;

/**
 * Shows its factory's item views one at a time: after startFlipping it moves to the next item every
 * 3 s while attached, until stopFlipping. A tap reports the item shown.
 */
public class MarqueeView<T extends View, E> extends ViewAnimator {

    private static final int INTERVAL_MS = 3000;

    private MarqueeFactory<T, E> factory;
    private OnItemClickListener<T, E> onItemClickListener;
    private boolean flipping;
    private final Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL_MS);
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            int index = getDisplayedChild();
            if (onItemClickListener != null && factory != null && index < factory.getData().size()) {
                onItemClickListener.onItemClickListener(factory.getMarqueeViews().get(index), factory.getData().get(index), index);
            }
        });
    }

    public void setMarqueeFactory(MarqueeFactory<T, E> factory) {
        this.factory = factory;
        removeAllViews();
        for (T view : factory.getMarqueeViews()) {
            addView(view);
        }
        if (flipping) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T, E> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void startFlipping() {
        flipping = true;
        removeCallbacks(flipTask);
        postDelayed(flipTask, INTERVAL_MS);
    }

    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flipTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (flipping) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flipTask);
        super.onDetachedFromWindow();
    }
}
