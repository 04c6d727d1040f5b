// Stand-in for BannerViewPager (zhpan), which the registry does not serve: only the members this app calls.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * A ViewPager2 of banner pages. The options are set first and create(list) then builds the pages
 * from the adapter. With auto play on (the default) it moves to the next page every 3 s while
 * attached and its lifecycle is resumed; with looping on (the default) the last page is followed
 * by the first. Positions are the list's indexes. The indicator setters are kept for the callers
 * and draw nothing, and the page style keeps pages at full size.
 */
public class BannerViewPager<T> extends RelativeLayout implements LifecycleEventObserver {

    private static final int INTERVAL_MS = 3000;

    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener onPageClickListener;
    private ViewPager2.PageTransformer pageTransformer;
    private boolean autoPlay = true;
    private boolean canLoop = true;
    private boolean created;
    private int pageMargin;
    private int revealLeft;
    private int revealRight;
    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            nextPage();
            postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    /** Builds the pages for data with the options set so far and shows the first one. */
    public BannerViewPager<T> create(List<T> data) {
        if (adapter == null) {
            throw new IllegalStateException("setAdapter must come before create");
        }
        adapter.onPageClickListener = onPageClickListener;
        adapter.setData(data);
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        }
        RecyclerView pages = (RecyclerView) viewPager.getChildAt(0);
        pages.setPadding(revealLeft + pageMargin, 0, revealRight + pageMargin, 0);
        pages.setClipToPadding(false);
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(pageMargin));
        if (pageTransformer != null) {
            transformer.addTransformer(pageTransformer);
        }
        viewPager.setPageTransformer(transformer);
        viewPager.setCurrentItem(0, false);
        created = true;
        startLoop();
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
        if (adapter != null) {
            adapter.onPageClickListener = listener;
        }
        return this;
    }

    /** The flag changes nothing in the stand-in. */
    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener, boolean flag) {
        return setOnPageClickListener(listener);
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            stopLoop();
        }
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** Space between neighbouring pages, in px. */
    public BannerViewPager<T> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    /** How much of each neighbouring page shows beside the current one, in px. */
    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        return setRevealWidth(revealWidth, revealWidth);
    }

    public BannerViewPager<T> setRevealWidth(int left, int right) {
        revealLeft = left;
        revealRight = right;
        return this;
    }

    public BannerViewPager<T> setPageStyle(int pageStyle) {
        return this;
    }

    public BannerViewPager<T> setPageStyle(int pageStyle, float pageScale) {
        return this;
    }

    public BannerViewPager<T> setPageTransformer(ViewPager2.PageTransformer transformer) {
        pageTransformer = transformer;
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
        return this;
    }

    /** Auto play follows the lifecycle: it runs while resumed and stops on pause and destroy. */
    public BannerViewPager<T> registerLifecycleObserver(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        return registerLifecycleObserver(lifecycle);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            stopLoop();
        }
    }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int gap) {
        return this;
    }

    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        return this;
    }

    public BannerViewPager<T> setIndicatorStyle(int style) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        return this;
    }

    public BannerViewPager<T> setIndicatorHeight(int height) {
        return this;
    }

    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) {
        return this;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public void previousPage() {
        int count = pageCount();
        int current = viewPager.getCurrentItem();
        if (current > 0) {
            viewPager.setCurrentItem(current - 1);
        } else if (canLoop && count > 1) {
            viewPager.setCurrentItem(count - 1);
        }
    }

    public void nextPage() {
        int count = pageCount();
        int current = viewPager.getCurrentItem();
        if (current + 1 < count) {
            viewPager.setCurrentItem(current + 1);
        } else if (canLoop && count > 1) {
            viewPager.setCurrentItem(0);
        }
    }

    /** Starts auto play when it is on and there is more than one page. */
    public void startLoop() {
        removeCallbacks(loopTask);
        if (autoPlay && created && pageCount() > 1) {
            postDelayed(loopTask, INTERVAL_MS);
        }
    }

    public void stopLoop() {
        removeCallbacks(loopTask);
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
