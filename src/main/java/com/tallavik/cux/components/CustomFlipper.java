/*
 * Cycles through the layout's children on a timer, sliding each next child in from the right edge.
 * startFlipping snapshots the children into an array once, keeps only the current one attached,
 * and posts showNextRunnable. Each flip attaches the next child, animates it in over 200 ms,
 * detaches the old child when the animation ends, and reposts itself every mDuration ms until
 * stopFlipping removes it. mRunnable is a second cycle that keeps all children attached and only
 * toggles their visibility.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class CustomFlipper extends FrameLayout{

    private int mCurrentIndex = 0;
    /**
     * Delay between flips in milliseconds, 3000 by default; a new value from setDuration is used
     * from the next posting on.
     */
    private long mDuration = 3000;

    public CustomFlipper(@NonNull Context context) {
        super(context);
    }

    public CustomFlipper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFlipper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with three children: index 2 goes to 3, wraps to 0, so child 2 is hidden and
            // child 0 slides in.
            final int lastIndex = mCurrentIndex;
            mCurrentIndex++;
            if(mCurrentIndex > getChildCount()-1){
                mCurrentIndex = 0;
            }


            final View toHide = getChildAt(lastIndex);
            final View toShow = getChildAt(mCurrentIndex);
            toShow.setVisibility(View.VISIBLE);

            // Starts a full width to the right and ends at offset 0, so the child slides in from
            // the right edge.
            TranslateAnimation slideInAnimation = new TranslateAnimation(getWidth(),0,0,0);
            slideInAnimation.setDuration(300);
            toShow.startAnimation(slideInAnimation);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toHide.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Reposts itself every mDuration ms, so once started it keeps running until it is
            // removed from the handler.
            postDelayed(this,mDuration);
        }
    };

    public Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            // With fewer than two children there is nothing to flip, and returning here also ends
            // the rescheduling.
            if(children.length < 2){
                return;
            }
            final int lastIndex = mCurrentIndex;
            mCurrentIndex++;
            if(mCurrentIndex >=children.length){
                mCurrentIndex = 0;
            }
            // If this child still has a parent, addView throws IllegalStateException, and the
            // exception is ignored.
            try{addView(children[mCurrentIndex]); }catch (IllegalStateException e){}


            // The outgoing child is at index 0 and the new one at index 1, because startFlipping
            // leaves one child attached and each flip removes the old child when its animation
            // ends.
            final View toHide = getChildAt(0);
            final View toShow = getChildAt(1);
            toShow.setVisibility(View.VISIBLE);

            TranslateAnimation slideInAnimation = new TranslateAnimation(getWidth(),0,0,0);
            slideInAnimation.setInterpolator(new DecelerateInterpolator());
            slideInAnimation.setDuration(200);
            toShow.startAnimation(slideInAnimation);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toHide.setVisibility(View.INVISIBLE);
                    // Removing the outgoing child leaves a single child attached, so on the next
                    // flip indexes 0 and 1 again mean old and new.
                    removeView(toHide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            postDelayed(this,mDuration);
        }
    };

    public void setDuration(long duration){
        mDuration = duration;
    }

    private View[] children;
    /**
     * The snapshot is taken only on the first call, since later calls would find just the one
     * attached child; mCurrentIndex is kept, so a restart resumes at the same child.
     */
    public void startFlipping(){
        if(children == null){
            children = new View[getChildCount()];
            for(int ctr = 0; ctr < getChildCount(); ctr++){
                children[ctr] = getChildAt(ctr);
            }
        }
        removeAllViews();
        addView(children[mCurrentIndex]);
        postDelayed(showNextRunnable,mDuration);
    }

    public void stopFlipping(){
        removeCallbacks(showNextRunnable);
    }
}
