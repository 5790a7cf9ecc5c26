/*
 * Holds a content view and a menu view side by side, with the menu laid out just past the
 * content's right edge, and reveals the menu by scrolling the whole row left.
 * onInterceptTouchEvent watches each gesture and takes it over once it turns into a horizontal
 * drag. onTouchEvent then moves the scroll offset with the finger and, on release, starts a
 * Scroller animation that computeScroll advances frame by frame.
 */
package com.ixreno.ewrite.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

/**
 * A list row whose content slides left under a finger to reveal a menu on its right; it snaps open
 * or shut on release, and a tap on an open row shuts it.
 */
public class DragDelItem extends ViewGroup {
    private final View content;
    private final View menu;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * downX and downY are where the gesture began and feed the slop test; lastX is the previous
     * move, used for the per-move delta.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public DragDelItem(View content, View menu) {
        super(content.getContext());
        this.content = content;
        this.menu = menu;
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row takes the width it is given and the content's own height, and the menu is then
        // forced to that height so it fills the row.
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = content.getMeasuredHeight();
        menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(content.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        content.layout(0, 0, width, height);
        // Off screen at scrollX 0; a scrollX equal to the menu width shows it fully.
        menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Only a drag that passes the slop and is more horizontal than vertical is taken.
                // Returning true then sends the rest of the gesture to onTouchEvent, and the
                // parent list is stopped from claiming it as a vertical scroll.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving left raises the offset: with a 200 px menu, offset 150 and
                    // an 80 px move give 230, clamped to 200.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menu.getMeasuredWidth(), x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens only past half the menu width (over 100 of 200 px); a release that never
                // became a drag closes the row.
                boolean open = dragging && getScrollX() > menu.getMeasuredWidth() / 2;
                smoothTo(open ? menu.getMeasuredWidth() : 0);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothTo(int x) {
        // Animates from the current offset to x over 200 ms, driven by computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
