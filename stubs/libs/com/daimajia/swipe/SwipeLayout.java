/* Stand-in for daimajia's AndroidSwipeLayout; not that library. A frame whose drag view waits beyond its right
 * edge: a swipe to the left, or open(), slides every child left by the drag view's width to pull it in; a swipe to
 * the right, or close(), slides them back. Listeners hear when it starts to open or to close. */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /** How the drag view shows: it is pulled out beside the sliding surface. */
    public enum ShowMode { PullOut }

    /** The edge the drag view is pulled from. */
    public enum DragEdge { Right }

    private final List<SimpleSwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private View dragView;
    private boolean swipeEnabled = true;
    private boolean open;
    private float downX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
    }

    public void addDrag(DragEdge dragEdge, View dragView) {
        this.dragView = dragView;
        requestLayout();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void open(boolean smooth) {
        if (!open) {
            open = true;
            for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
                listener.onStartOpen(this);
            }
        }
        slide(smooth);
    }

    public void close() {
        if (open) {
            open = false;
            for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
                listener.onStartClose(this);
            }
        }
        slide(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragView != null) {
            int width = right - left;
            dragView.layout(width, dragView.getTop(), width + dragView.getMeasuredWidth(), dragView.getBottom());
        }
        slide(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && dragView != null && swiped(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled && dragView != null) {
            swiped(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Opens on a move left past the touch slop and closes on one right; true once it has. */
    private boolean swiped(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            if (event.getX() < downX) {
                open(true);
            } else {
                close();
            }
            downX = event.getX();
            return true;
        }
        return false;
    }

    private void slide(boolean smooth) {
        float x = open && dragView != null ? -dragView.getWidth() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            if (smooth) {
                child.animate().translationX(x);
            } else {
                child.setTranslationX(x);
            }
        }
    }
}
