/*
 * Keeps its position as currentItem plus scrollingOffset, the pixel shift of the rows from rest.
 * Drags reach doScroll through the GestureDetector; a fling starts the Scroller, and the
 * scrollStep runnable feeds its movement into doScroll each animation frame, then calls justify,
 * which runs the Scroller again to snap to the nearest row. The scrollingPerformed flag makes the
 * start and finish listeners fire once per gesture. Touch scrolling and setCurrentItem read the
 * adapter, so one must be set before they run.
 */
package com.nordavia.ai.lib_commin_ui.Wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示当前项和上下相邻的项，手指拖动或甩动滚动，停下后对齐到最近的一项。
 * OnWheelScrollListener hears when a touch scroll starts and when it has settled on an item.
 */
public class WheelView extends View {

    /** Items shown at once: the current one and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int CENTER_COLOR = 0xFFEEEEEE;
    private static final int SHADOW_COLOR = 0xEEFFFFFF;
    private static final int JUSTIFY_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    /** How far (px) the items are moved down from their rest position; under one item's height. */
    private int scrollingOffset;

    private boolean drawShadow = true;
    private int selectedTextColor = 0xFF333333;
    private int centerDrawableAlpha = 0xFF;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    /**
     * Colours are ARGB; masking with 0x00FFFFFF keeps the shadow's RGB and clears its alpha, so
     * each gradient fades from near-opaque white at the outer edge to transparent at the band.
     */
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{SHADOW_COLOR, SHADOW_COLOR & 0x00FFFFFF});
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{SHADOW_COLOR, SHADOW_COLOR & 0x00FFFFFF});
    private final int itemHeight;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private boolean justifying;
    private boolean scrollingPerformed;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(CENTER_COLOR);
        // Row height is 2.5 times the text size: 16sp at a density of 3 gives 48px text and 120px
        // rows.
        itemHeight = Math.round(textPaint.getTextSize() * 2.5f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture so the detector goes on to report scroll and
                // fling for it.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous minus the current finger position, so negating it
                // makes a downward drag a positive delta, the direction doScroll treats as moving
                // items down.
                doScroll(Math.round(-distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts at y 0 with lastScrollY reset, so scrollStep measures deltas
                // from this fling alone; the huge bounds leave stopping at the list ends to
                // doScroll.
                lastScrollY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, Math.round(velocityY), 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(scrollStep);
                return true;
            }
        });
        // With long press on, the detector stops reporting scrolls once a press is held, which
        // would freeze a slow drag.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps to the item (kept within the list) at once, without scrolling and without the scroll
     * listeners.
     */
    public void setCurrentItem(int index) {
        // With 5 items, index 10 becomes 4 and -3 becomes 0; with an empty adapter the upper bound
        // is -1 and the outer max still gives 0.
        currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        scrollingOffset = 0;
        invalidate();
    }

    /** Whether the items above and below fade out towards the edges. */
    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
        invalidate();
    }

    /** Text colour of the item in the middle. */
    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        invalidate();
    }

    /** Alpha (0-255) of the band behind the item in the middle. */
    public void setCenterDrawableAlpha(int alpha) {
        this.centerDrawableAlpha = alpha;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void startScrolling() {
        // This flag pairs the two calls: started fires once per gesture however many scroll events
        // arrive, and finished fires only if started did.
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves the items by delta px (down when positive): each full item height passed makes the
     * neighbour the current item. Nothing moves past the first or the last item.
     */
    private void doScroll(int delta) {
        int count = adapter.getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates towards zero, keeping the remaining offset within one row
        // height: with 120px rows, item 3 and offset 50, a delta of 100 gives offset 150, new item
        // 2 and offset 30.
        int newItem = currentItem - scrollingOffset / itemHeight;
        newItem = Math.max(0, Math.min(newItem, count - 1));
        scrollingOffset -= (currentItem - newItem) * itemHeight;
        currentItem = newItem;
        // At the first item shifted down, or the last shifted up, the shift is dropped and any
        // fling stopped, so the list cannot be pulled past its ends; item 0 with offset 300 clamps
        // to item 0, then offset 0.
        if ((newItem == 0 && scrollingOffset > 0) || (newItem == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /** Scrolls to the nearest item; the scroll listeners hear the end once it is there. */
    private void justify() {
        int distance = -scrollingOffset;
        // With 120px rows an offset of 70 is past half a row, so the snap moves 50 more and
        // doScroll makes the item above current at offset 0; an offset of 40 moves back 40 to the
        // same item. The currentItem tests stop a snap towards a row that does not exist.
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
            distance = -itemHeight - scrollingOffset;
        }
        if (distance == 0) {
            justifying = false;
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postOnAnimation(scrollStep);
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // isFinished also catches doScroll having stopped the Scroller at a list end, which
            // ends the loop even though computeScrollOffset returned true.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (justifying) {
                justifying = false;
                scrollingOffset = 0;
                invalidate();
                finishScrolling();
            } else {
                // A fling has ended, by running out or at a list end, so snap to the nearest item
                // next.
                justify();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled wheel still consumes every event, so the touch is used up here without
            // scrolling.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch stops a running fling or snap; the item settles again when it ends.
            removeCallbacks(scrollStep);
            scroller.forceFinished(true);
            justifying = false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // If the release started a fling, scrollStep snaps once it ends; otherwise, as after a
        // slow drag or a tap, snap now.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollStep);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Width allows at least two characters of text size each, plus one row height of margin: 4
        // characters at 48px text and 120px rows give 312px before padding.
        int width = Math.round(Math.max(maxLength, 2) * textPaint.getTextSize()) + itemHeight
                + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2;
        int bandTop = centerY - itemHeight / 2;
        int bandBottom = bandTop + itemHeight;

        if (centerDrawableAlpha > 0) {
            centerPaint.setAlpha(centerDrawableAlpha);
            canvas.drawRect(0, bandTop, width, bandBottom, centerPaint);
        }

        if (adapter != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so this offset puts the midpoint of the glyphs on the row's y
            // rather than the baseline.
            float baseline = -(fm.ascent + fm.descent) / 2f;
            int count = adapter.getItemsCount();
            // Covers the rows that fit in half the height plus two spare for rows entering during
            // a scroll: a 600px view with 120px rows gives 4.
            int range = height / itemHeight / 2 + 2;
            for (int i = -range; i <= range; i++) {
                int index = currentItem + i;
                String text = index < 0 || index >= count ? null : adapter.getItem(index);
                if (text == null) {
                    continue;
                }
                float y = centerY + i * itemHeight + scrollingOffset;
                // The highlight goes to whichever row lies within half a row of the centre, so it
                // moves as rows pass the middle.
                boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
                textPaint.setColor(selected ? selectedTextColor : TEXT_COLOR);
                canvas.drawText(text, width / 2f, y + baseline, textPaint);
            }
        }

        if (drawShadow) {
            topShadow.setBounds(0, 0, width, bandTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, bandBottom, width, height);
            bottomShadow.draw(canvas);
        }
    }
}
