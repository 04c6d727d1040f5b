// Stand-in for SmartRefreshLayout 1.x, which the registry does not serve: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts one content child and stacks a refresh header above it and the load-more footer (its own
 * ClassicsFooter child, or a plain one) below it. Pulling down while the content is at its top
 * starts a refresh; pulling up while it is at its end starts a load. autoRefresh starts a refresh
 * from code. Each runs its listener and shows its bar until the matching finish call.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final TextView header;
    private ClassicsFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private final int touchSlop;
    private final int pullDistance;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (48 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setText("正在刷新...");
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    private void findParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
            } else if (content == null && child != header) {
                content = child;
            }
        }
        if (header.getParent() == null) {
            addView(header);
        }
        if (footer == null) {
            footer = new ClassicsFooter(getContext());
            addView(footer);
        }
        updateBars();
    }

    /**
     * Bars show and hide at once in this stub, with no spinner animation, and the content never
     * follows the finger, unlike SmartRefreshLayout, which drags the content and animates the
     * header and footer open and closed.
     */
    private void updateBars() {
        header.setVisibility(refreshing ? VISIBLE : GONE);
        footer.setVisibility(enableLoadMore && (loading || noMoreData) ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int bars = 0;
        for (View bar : new View[]{header, footer}) {
            if (bar != null && bar.getParent() == this && bar.getVisibility() != GONE) {
                bar.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                bars += bar.getMeasuredHeight();
            }
        }
        int total = bars;
        if (content != null && content.getVisibility() != GONE) {
            int contentSpec = heightMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, height - bars), heightMode);
            content.measure(childWidthSpec, contentSpec);
            total += content.getMeasuredHeight();
        }
        if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && total > height)) {
            total = height;
        }
        setMeasuredDimension(width, total);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (View child : new View[]{header, content, footer}) {
            if (child != null && child.getParent() == this && child.getVisibility() != GONE) {
                child.layout(0, top, r - l, top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return pullDirection(event.getY() - downY, touchSlop) != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int direction = pullDirection(event.getY() - downY, pullDistance);
            if (direction > 0) {
                startRefresh();
            } else if (direction < 0) {
                startLoadMore();
            }
        }
        return true;
    }

    /** 1 for a pull down that can refresh, -1 for a pull up that can load more, else 0. */
    private int pullDirection(float dy, int threshold) {
        if (refreshing || loading || content == null) {
            return 0;
        }
        if (dy > threshold && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -threshold && enableLoadMore && !noMoreData && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    private void startRefresh() {
        refreshing = true;
        updateBars();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadMore() {
        loading = true;
        updateBars();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore(true);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        updateBars();
        return this;
    }

    /** The listener runs from the looper, as after the header's pull animation. */
    @Override
    public void autoRefresh() {
        if (!refreshing && !loading) {
            refreshing = true;
            updateBars();
            post(this::startRefresh);
        }
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        updateBars();
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success flag is ignored in this stub, unlike SmartRefreshLayout, which uses it to
        // pick the header's finished or failed state before closing.
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // The success flag is ignored in this stub, unlike SmartRefreshLayout, which uses it to
        // pick the footer's finished or failed state.
        loading = false;
        updateBars();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        footer.setNoMoreData(true);
        updateBars();
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        footer.setNoMoreData(false);
        updateBars();
        return this;
    }
}
