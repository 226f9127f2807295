/*
 * A ViewDragHelper moves the first child. The layout takes a gesture only when an edge is set and
 * a child exists, and it drives the slide-back animation through computeScroll.
 */
package com.tallavik.cux.components;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets the user drag the screen's content away from one edge; let go past a third of the way,
 * the hosting activity finishes, otherwise the content slides back. A null edge turns dragging
 * off.
 */
public class SwipeBackLayoutMod extends FrameLayout {
    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private DragEdge mDragEdge;
    private final ViewDragHelper mDragHelper;

    public SwipeBackLayoutMod(Context context) {
        this(context, null);
    }

    public SwipeBackLayoutMod(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mDragEdge != null && getChildCount() > 0 && mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragEdge == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the slide-back by one frame; while it returns true, another
        // frame is asked for.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the first child is draggable; any others stay in place.
            return mDragEdge != null && child == getChildAt(0);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // TOP allows 0 to height (downward), BOTTOM -height to 0 (upward); e.g. with height
            // 1200, a TOP drag to 1500 is held at 1200. Any other edge holds the vertical position
            // at 0.
            if (mDragEdge == DragEdge.TOP) return Math.max(0, Math.min(top, getHeight()));
            if (mDragEdge == DragEdge.BOTTOM) return Math.min(0, Math.max(top, -getHeight()));
            return 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The same on the horizontal axis: LEFT moves right by up to the width, RIGHT moves
            // left by up to it.
            if (mDragEdge == DragEdge.LEFT) return Math.max(0, Math.min(left, getWidth()));
            if (mDragEdge == DragEdge.RIGHT) return Math.min(0, Math.max(left, -getWidth()));
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range on both axes lets the helper start a drag either way; the clamps
            // above hold the other axis at 0.
            return getHeight();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // Thirds use integer division: height 1200 gives 400, so a child let go at top 401
            // dismisses, while at 400 it slides back.
            boolean dismiss = Math.abs(child.getTop()) > getHeight() / 3 || Math.abs(child.getLeft()) > getWidth() / 3;
            // If the context is not an Activity, a drag past a third slides back like a short one.
            if (dismiss && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            } else if (mDragHelper.settleCapturedViewAt(0, 0)) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayoutMod.this);
            }
        }
    }
}
