/* Stand-in for the AnimateHorizontalProgressBar library; not that library. A horizontal framework ProgressBar that
 * animates its progress to a new value and tells its listener when an animation starts and when it runs to its
 * end (a cancelled one reports no end). */
package com.daasuu.ahp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Each setProgressWithAnim call cancels any running animation first, then drives setProgress from
 * the current progress to the new value over the set duration (500 ms unless changed), with the
 * set interpolator if there is one.
 */
public class AnimateHorizontalProgressBar extends ProgressBar {

    public interface AnimateProgressListener {

        void onAnimationStart(int startValue, int endValue);

        void onAnimationEnd(int startValue, int endValue);
    }

    private ValueAnimator animator;
    private TimeInterpolator interpolator;
    private long duration = 500;
    private AnimateProgressListener listener;

    public AnimateHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public AnimateHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setAnimInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAnimDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimateProgressListener(AnimateProgressListener listener) {
        this.listener = listener;
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void setProgressWithAnim(int progress) {
        cancelAnimation();
        final int start = getProgress();
        final int end = progress;
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(start, end);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onAnimationEnd(start, end);
                }
            }
        });
        animator.start();
    }
}
