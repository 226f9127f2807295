/*
 * Places small DotView children around the centre of this layout and animates them. addDots
 * spreads dots evenly on a circle, and each one is moved randomly off its exact spot. startDance
 * sends each dot wandering in repeated random translations until it is dismissed. startDrawLine
 * and dismissLine grow and shrink a line from each line dot along its angle, one step per frame.
 * addDots reads getWidth and getHeight, so it needs a laid-out view, and only dots added through
 * addLineDots take part in line drawing and stopDance.
 */
package com.velvatec.portal.view.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DotsView extends RelativeLayout {
    private int mRadius = 100;
    /**
     * A colour resource id, not a colour value; DotView resolves it when it draws.
     */
    private int mDotColor = R.color.dot_default_color;
    private int mDotRadius = 8;

    private List<DotView> mLineDots = new ArrayList<>();

    public DotsView(Context context) {
        this(context, null);
    }

    public DotsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For example, number=4, radius=100 in a 400x400 view gives angles 0, π/2, π and 3π/2 and
     * points (300,200), (200,300), (100,200) and (200,100) before the random offset; number=0 adds
     * nothing.
     */
    public List<DotView> addDots(final int radius, int number) {
        float angleInterval = (float) (Math.PI * 2 / number);
        List<DotView> dotViews = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            float angle = angleInterval * i;
            int x = (int) (getWidth() / 2 + Math.cos(angle) * radius);
            int y = (int) (getHeight() / 2 + Math.sin(angle) * radius);

            DotView dotView = new DotView(getContext());
            // The radius must be set before setOriginPoint, because the random offset range there
            // is 8 × mRadius (64 px for radius 8, so ±32).
            dotView.setRadius(mDotRadius);
            dotView.setOriginPoint(new Point(x, y));
            dotView.setAngle(angle);
            dotView.setDotColor(mDotColor);
            addView(dotView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            dotViews.add(dotView);
        }

        return dotViews;
    }

    public void addLineDots(int radius, int number) {
        List<DotView> dotViews = addDots(radius, number);
        // Only these dots are remembered, which is why the line and stopDance calls reach them and
        // no other dots.
        mLineDots.addAll(dotViews);
    }

    public void startDrawLine() {
        Iterator<DotView> ite = mLineDots.iterator();
        while (ite.hasNext()) {
            ite.next().startDrawLine();
        }
    }

    public void dismissLine() {
        Iterator<DotView> ite = mLineDots.iterator();
        while (ite.hasNext()) {
            ite.next().dismissLine();
        }
    }

    /**
     * Moves every DotView child outward by step along its own angle; for example, at angle 0 with
     * step 50, x grows by 50. It then marks the dot dismissed so its dance loop ends after the
     * current leg.
     */
    public void dismiss(float step) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof DotView) {
                DotView dotView = ((DotView) view);

                int x = (int) (dotView.mOriginPoint.x + Math.cos(dotView.mAngle) * step);
                int y = (int) (dotView.mOriginPoint.y + Math.sin(dotView.mAngle) * step);

                // setOriginPoint applies a new random offset on top of the step.
                dotView.setOriginPoint(new Point(x, y));
                dotView.dismiss();
            }
        }
    }

    public void stopDance() {
        for (DotView dotView : mLineDots) {
            dotView.stopDance();
        }
    }

    public void setDotColor(int dotColor) {
        this.mDotColor = dotColor;
    }

    public void startDance(double delay) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof DotView) {
                ((DotView) view).startDance(0);
            }
        }
    }

    public class DotView extends View {
        /**
         * The centre the dot is drawn at, in the dot's own canvas; it is null until setOriginPoint
         * is called, and onDraw needs it.
         */
        private Point mOriginPoint;
        private Paint mPaint;
        private float mAngle = 0;
        private double mScale = 1.0;
        private float mRadius = 8.0f;
        /**
         * Once true, the dance loop stops starting new legs.
         */
        private boolean mDismissed = false;
        private int mDotColor = R.color.dot_default_color;

        private boolean mDrawLine = false;
        private boolean mDismissLine;
        private float mDrawXLineStep;
        private float mDrawYLineStep;
        /**
         * Counts drawn frames from 0 to 20. Each frame extends the line by 1/30 of the direction
         * vector, so a finished line covers 20/30 of it.
         */
        private int mDrawLineTimes;

        public DotView(Context context) {
            this(context, null);
        }

        public DotView(Context context, AttributeSet attrs) {
            this(context, attrs, -1);
        }

        public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            // Math.random() is in [0,1), so the scale falls in [0.7, 1.3).
            mScale = Math.random() * 0.6000000000000001 + 0.7;
        }

        public void setOriginPoint(Point originPoint) {
            this.mOriginPoint = originPoint;
            // Jitter the origin randomly within a box of 8 radii around the given point
            float range = 2 * 4 * mRadius;
            int x = (int) (mOriginPoint.x + (Math.random() * range - range / 2));
            int y = (int) (mOriginPoint.y + (Math.random() * range - range / 2));
            // Writes the offset back into the same Point the caller passed in.
            mOriginPoint.set(x, y);
        }

        public void setAngle(float angle) {
            this.mAngle = angle;
        }

        public void setDotColor(int dotColor) {
            this.mDotColor = dotColor;
            invalidate();
        }

        public void setRadius(float radius) {
            this.mRadius = radius;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The colour is resolved on each draw, so the invalidate in setDotColor shows the new
            // colour.
            mPaint.setColor(ContextCompat.getColor(getContext(), mDotColor));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(2f);
            canvas.drawCircle(mOriginPoint.x, mOriginPoint.y, mRadius, mPaint);

            if (mDrawLine) {
                int maxC = Math.max(getWidth(), getHeight()) * 2;
                // For example, in a 400x400 view with angle 0 and origin (300,200), maxC is 800, x
                // is 700 and y is 0. The vector is then (400,-200), each step is about
                // (13.3,-6.7), and after 20 frames the line ends near (566.7,66.7).
                int x = (int) (getWidth() / 2 + Math.cos(mAngle) * maxC - mOriginPoint.x);
                int y = (int) (getHeight() / 2 + Math.sin(mAngle) * maxC - mOriginPoint.y);
                float verXLen = x - mOriginPoint.x;
                float verYLen = y - mOriginPoint.y;
                if (mDrawLineTimes < 20) {
                    mDrawLineTimes++;
                }
                mDrawXLineStep = verXLen / 30;
                mDrawYLineStep = verYLen / 30;
                float tempX = mOriginPoint.x + mDrawXLineStep * mDrawLineTimes;
                float tempY = mOriginPoint.y + mDrawYLineStep * mDrawLineTimes;
                canvas.drawLine(mOriginPoint.x, mOriginPoint.y, tempX, tempY, mPaint);
                // postInvalidate schedules the next frame until 20 are drawn; after that the flag
                // clears and later redraws show only the dot.
                if (mDrawLineTimes < 20) {
                    postInvalidate();
                } else {
                    mDrawLine = false;
                }

            } else if (mDismissLine) {
                int maxC = Math.max(getWidth(), getHeight()) * 2;
                int x = (int) (getWidth() / 2 + Math.cos(mAngle) * maxC - mOriginPoint.x);
                int y = (int) (getHeight() / 2 + Math.sin(mAngle) * maxC - mOriginPoint.y);
                float verXLen = x - mOriginPoint.x;
                float verYLen = y - mOriginPoint.y;
                if (mDrawLineTimes > 0) {
                    mDrawLineTimes--;
                }
                mDrawXLineStep = verXLen / 30;
                mDrawYLineStep = verYLen / 30;
                float tempX = mOriginPoint.x + mDrawXLineStep * mDrawLineTimes;
                float tempY = mOriginPoint.y + mDrawYLineStep * mDrawLineTimes;
                canvas.drawLine(mOriginPoint.x, mOriginPoint.y, tempX, tempY, mPaint);
                if (mDrawLineTimes > 0) {
                    postInvalidate();
                } else {
                    mDismissLine = false;
                }
            }
        }

        public void startDance(double startDelay) {
            // Each leg picks a new random target within ±4 radii of the origin.
            float range = 2 * 4 * mRadius;
            int x = (int) (mOriginPoint.x + (Math.random() * range - range / 2));
            int y = (int) (mOriginPoint.y + (Math.random() * range - range / 2));

            // A positive delay is used as given; otherwise a random 0–500 ms delay is used, which
            // is the case for every restart from onAnimationEnd.
            int time = (int) (startDelay > 0 ? startDelay : Math.random() * 0.5 * 1000);
            // The translation moves the whole view by the target's offset from the origin, so the
            // dot's drawn centre lands on the random target.
            animate().translationX(x - mOriginPoint.x).translationY(y - mOriginPoint.y)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Restarts the loop, so a dot dances indefinitely until dismiss or
                            // detachment sets mDismissed.
                            if (!mDismissed) {
                                startDance(0);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).setStartDelay(time);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Stops the dance loop once the view leaves the window.
            mDismissed = true;
            clearAnimation();
        }

        public void startDrawLine() {
            mDrawLine = true;
            // Starts the line from zero length; an earlier line's progress is discarded.
            mDrawLineTimes = 0;
            invalidate();
        }

        public void dismissLine() {
            mDrawLine = false;
            // Starts the shrink from full length (20 frames), whatever length the line had
            // reached.
            mDrawLineTimes = 20;
            mDismissLine = true;
            invalidate();
        }

        public void dismiss() {
            mDismissed = true;
            clearAnimation();
        }

        public void stopDance() {
            // Cancels the leg now running; unlike dismiss, it does not set mDismissed.
            animate().cancel();
            clearAnimation();
        }
    }
}
