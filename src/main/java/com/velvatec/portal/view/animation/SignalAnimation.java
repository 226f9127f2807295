/*
 * Draws a pulsing signal indicator: a filled dot plus three arcs that grow from 0.2 to full scale
 * while fading out, staggered so they ripple outward, and a check icon that replaces the arcs when
 * finished. init builds the child views and one AnimatorSet holding nine repeating animators.
 * startSignalAnimation, stopSignalAnimation and doneSignalAnimation drive that set and share the
 * mAnimationRunning flag, so a repeated start does nothing, and stop or done act only after a
 * start. Every child view draws with the one Paint owned by the layout, so each onDraw sets its
 * own style first.
 */
package com.velvatec.portal.view.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class SignalAnimation extends RelativeLayout {
    /**
     * Shared by ArcView and PointView; its color is set once in init, while style and stroke width
     * are reset on every draw.
     */
    private Paint mPaint;
    private List<ArcView> mArcViews;
    private List<Animator> mAnimatorList;
    private AnimatorSet mAnimatorSet;
    /**
     * Set only by start and cleared only by stop or done; the running state comes from this flag,
     * not from the AnimatorSet.
     */
    private boolean mAnimationRunning = false;
    /**
     * Created by the first done call and afterwards only switched between visible and gone.
     */
    private ImageView mDoneImageView;
    /**
     * Stagger between arcs, 1500 / 3 = 500 ms; used both as animator start delay and as the delay
     * before each arc is revealed.
     */
    private int mDelayTime;

    public SignalAnimation(Context context) {
        this(context, null);
    }

    public SignalAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SignalAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor preview nothing is built, so the lists and paint stay null and
        // nothing is drawn.
        if (isInEditMode()) {
            return;
        }

        // The one-argument constructor passes null attrs, so outside edit mode that constructor
        // always throws; the view has to be inflated from XML.
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.green_1));

        //---------- Add center point ------------
        PointView pointView = new PointView(getContext());
        // The dot is added before the arcs, so the arcs stack above it.
        this.addView(pointView);

        //---------- Add arc ------------
        mAnimatorSet = new AnimatorSet();
        // An interpolator set on the AnimatorSet is applied to every child animator.
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        int durationTime = 1500;
        int arcViewCount = 3;
        mAnimatorList = new ArrayList<Animator>();
        mArcViews = new ArrayList<ArcView>();
        mDelayTime = durationTime / 3;
        for (int i = 0; i < arcViewCount; i++) {
            ArcView arcView = new ArcView(getContext());
            this.addView(arcView);
            mArcViews.add(arcView);

            // Three animators per arc (X scale, Y scale, alpha) share one delay, so arc i starts i
            // * 500 ms late (0, 500, 1000) and each restarts from its start value forever, keeping
            // the rings a third of a cycle apart. ObjectAnimator capitalizes the property name to
            // find the setter, so "ScaleX" resolves to setScaleX.
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(arcView, "ScaleX", 0.2f, 1.0f);
            scaleUpX.setStartDelay(mDelayTime * i);
            scaleUpX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleUpX.setRepeatMode(ObjectAnimator.RESTART);
            mAnimatorList.add(scaleUpX);

            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(arcView, "ScaleY", 0.2f, 1.0f);
            scaleUpY.setStartDelay(mDelayTime * i);
            scaleUpY.setRepeatCount(ObjectAnimator.INFINITE);
            scaleUpY.setRepeatMode(ObjectAnimator.RESTART);
            mAnimatorList.add(scaleUpY);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(arcView, "Alpha", 1f, 0.0f);
            alpha.setStartDelay(mDelayTime * i);
            alpha.setRepeatCount(ObjectAnimator.INFINITE);
            alpha.setRepeatMode(ObjectAnimator.RESTART);
            mAnimatorList.add(alpha);
        }

        // The set's duration overrides each child's, so every pulse lasts 1500 ms; with infinite
        // repeats the set never finishes by itself.
        mAnimatorSet.setDuration(durationTime);
        mAnimatorSet.playTogether(mAnimatorList);
    }

    public void startSignalAnimation() {
        // Without this guard a second start would post duplicate reveal runnables and restart the
        // set.
        if (isSignalAnimationRunning()) {
            return;
        }
        if (mDoneImageView != null) {
            mDoneImageView.setVisibility(GONE);
        }
        // Arcs begin INVISIBLE; each is shown after the same delay as its animators (0, 500, 1000
        // ms), so it appears when its pulse begins.
        for (int i = 0; i < mArcViews.size(); i++) {
            final ArcView arcView = mArcViews.get(i);
            arcView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arcView.setVisibility(VISIBLE);
                }
            }, mDelayTime * i);
        }
        mAnimatorSet.start();
        mAnimationRunning = true;
    }

    public void stopSignalAnimation() {
        if (isSignalAnimationRunning()) {
            // Unlike done, this leaves the arcs visible and shows no check icon.
            mAnimatorSet.end();
            mAnimationRunning = false;
        }
    }

    /**
     * Does nothing unless running, so a done call after stop or before any start has no effect.
     */
    public void doneSignalAnimation() {
        if (isSignalAnimationRunning()) {
            mAnimatorSet.end();
            mAnimationRunning = false;
            for (int i = 0; i < mArcViews.size(); i++) {
                ArcView arcView = mArcViews.get(i);
                arcView.setVisibility(GONE);
            }

            // The first done adds a centered check icon; later calls re-show it, and start hides
            // it again.
            if (mDoneImageView == null) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mDoneImageView = new ImageView(getContext());
                mDoneImageView.setImageResource(R.mipmap.permission_check_icon);
                this.addView(mDoneImageView, layoutParams);
            } else {
                mDoneImageView.setVisibility(VISIBLE);
            }
        }
    }

    public boolean isSignalAnimationRunning() {
        return mAnimationRunning;
    }

    /**
     * Inner, non-static class, so it can draw with the outer layout's shared paint.
     */
    private class ArcView extends View {

        public ArcView(Context context) {
            super(context);
            // Starts hidden and at the animators' 0.2 start scale until start reveals it.
            this.setVisibility(INVISIBLE);
            this.setScaleX(0.2f);
            this.setScaleY(0.2f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Stroke of 8 px; the oval's top is moved down by the same amount.
            int strokeWidth = 8;
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);
            RectF rectF = new RectF();
            rectF.left = getLeft();
            rectF.top = getTop() + strokeWidth;
            rectF.right = getRight();
            rectF.bottom = getBottom();
            // A 90 degree sweep from 225 covers 225 to 315; angles run clockwise from 3 o'clock,
            // so 270 is straight up and this is the top quarter of the oval. The oval's bounds
            // come from the view's position in its parent.
            canvas.drawArc(rectF, 225, 90, false, mPaint);
        }
    }

    private class PointView extends View {

        public PointView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(1);
            // Radius 8 px, centered horizontally and two thirds down; integer division runs first,
            // so a height of 100 gives 100 / 3 * 2 = 66.
            canvas.drawCircle(getWidth() / 2, getHeight() / 3 * 2, 8, mPaint);
        }
    }
}
