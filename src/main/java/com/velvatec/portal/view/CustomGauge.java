/*
 * Draws a 270-degree track with a value arc over it, taken from the last shown value. setValue
 * stores the target and shows it at once. With tremble on, a self-reposting runnable shows the
 * target plus a random offset every 100 ms until tremble is switched off or the view leaves its
 * window. Switching tremble off shows the exact target again.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Speed gauge: an arc from 0 to the end value, filled up to the current value. With tremble on,
 * the shown value jitters around the set value while a test runs. The listener hears every value
 * that is shown.
 */
public class CustomGauge extends View {

    public interface OnValueChangeListener {
        void onValueUpdate(float value);
    }

    private static final long TREMBLE_PERIOD_MS = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final Random mRandom = new Random();

    private OnValueChangeListener mListener;
    private int mEndValue = 100;
    private float mValue;
    /**
     * mValue is the set value and mShownValue is what onDraw draws; the two differ only while
     * trembling.
     */
    private float mShownValue;
    private boolean mWithTremble;

    private final Runnable mTremble = new Runnable() {
        @Override
        public void run() {
            if (!mWithTremble) {
                return;
            }
            // The offset spans a twentieth of the end value, centred on zero. With an end of 100
            // it lies between -2.5 and +2.5, and the result is clamped to 0..end.
            float jitter = (mRandom.nextFloat() - 0.5f) * mEndValue / 20f;
            show(Math.max(0f, Math.min(mEndValue, mValue + jitter)));
            postDelayed(this, TREMBLE_PERIOD_MS);
        }
    };

    public CustomGauge(Context context) {
        this(context, null);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(12f);
        mTrackPaint.setColor(Color.LTGRAY);
        mValuePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setStrokeWidth(12f);
        mValuePaint.setColor(Color.rgb(0x44, 0xd6, 0x2c));
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public void setEndValue(int endValue) {
        mEndValue = endValue;
        invalidate();
    }

    public void setValue(float value) {
        mValue = value;
        show(value);
    }

    public float getValue() {
        return mValue;
    }

    public void setWithTremble(boolean withTremble) {
        mWithTremble = withTremble;
        // Removing the pending runnable first keeps repeated calls from starting two jitter loops.
        removeCallbacks(mTremble);
        if (withTremble) {
            postDelayed(mTremble, TREMBLE_PERIOD_MS);
        } else {
            show(mValue);
        }
    }

    private void show(float value) {
        mShownValue = value;
        if (mListener != null) {
            mListener.onValueUpdate(value);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTremble);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mTrackPaint.getStrokeWidth();
        mArcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mArcBounds, 135, 270, false, mTrackPaint);
        // Starting at 135 degrees and sweeping 270 leaves the gap at the bottom; a value of 50 out
        // of 100 sweeps 135. Values above the end fill the whole arc, and an end of zero or less
        // draws no fill instead of dividing by zero.
        float sweep = mEndValue > 0 ? 270f * Math.min(mShownValue, mEndValue) / mEndValue : 0f;
        canvas.drawArc(mArcBounds, 135, sweep, false, mValuePaint);
    }
}
