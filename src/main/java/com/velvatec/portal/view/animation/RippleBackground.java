/*
 * Animates rings by posting a frame runnable every 40 ms that advances a step counter and triggers
 * a redraw. onDraw paints three circles at evenly spaced phases of that counter. Start and stop
 * toggle one flag, which both the runnable and onDraw check, so stopping removes the rings on the
 * next draw.
 */
package com.velvatec.portal.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container that draws rings growing out of its centre behind its children while the ripple
 * animation runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final int FRAME_MS = 40;
    private static final int STEPS = 75;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAnimating;
    private int mStep;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // The step wraps at 75, so each ring takes 75 frames of 40 ms, which is 3 seconds, to
            // grow from the centre to the edge.
            mStep = (mStep + 1) % STEPS;
            invalidate();
            if (mAnimating) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(0x44, 0xd6, 0x2c));
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        // The flag stops a second start from posting a second runnable, which would double the
        // frame rate.
        if (!mAnimating) {
            mAnimating = true;
            postDelayed(mFrame, FRAME_MS);
        }
    }

    public void stopRippleAnimation() {
        mAnimating = false;
        removeCallbacks(mFrame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mAnimating) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The rings are offset by 75 / 3 = 25 steps. At step 10, the fractions are 10/75,
            // 35/75 and 60/75. Alpha starts at 127 when a ring's fraction is 0 and falls towards 0
            // as the ring grows.
            float fraction = ((mStep + i * STEPS / RIPPLE_COUNT) % STEPS) / (float) STEPS;
            mPaint.setAlpha((int) (255 * (1f - fraction) / 2));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
        }
    }
}
