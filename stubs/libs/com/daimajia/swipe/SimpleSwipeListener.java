/* Stand-in for daimajia's AndroidSwipeLayout; not that library. Override what is wanted. */
package com.daimajia.swipe;

public class SimpleSwipeListener {

    /** The layout starts to open, by a swipe or by open(). */
    public void onStartOpen(SwipeLayout layout) {
    }

    /** The layout starts to close, by a swipe or by close(). */
    public void onStartClose(SwipeLayout layout) {
    }
}
