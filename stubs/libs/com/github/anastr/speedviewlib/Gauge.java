/* Stand-in for the SpeedView library; not that library. A gauge holds a speed (its target, from 0 to its maximum)
 * and the current speed that its needle shows: setSpeedAt moves the needle at once, speedTo moves it there over
 * two seconds, and while trembling is on the needle wanders up to the tremble degree around the speed, once a
 * second. The listener hears of each move. */
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.util.OnSpeedChangeListener;

import java.util.Random;

public abstract class Gauge extends View {

    private static final long SPEED_TO_MILLIS = 2000;
    private static final long TREMBLE_MILLIS = 1000;

    private final Random random = new Random();
    private float speed;
    private float currentSpeed;
    private float maxSpeed = 100;
    private float trembleDegree = 4;
    private boolean withTremble;
    private ValueAnimator speedAnimator;
    private OnSpeedChangeListener onSpeedChangeListener;

    private final Runnable tremble = new Runnable() {
        @Override
        public void run() {
            if (speedAnimator == null) {
                float offset = (random.nextFloat() * 2 - 1) * trembleDegree;
                // The needle jumps straight to the new offset here, whereas the library animates
                // each tremble move.
                moveTo(inRange(speed + offset), true);
            }
            postDelayed(this, TREMBLE_MILLIS);
        }
    };

    protected Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSpeed() {
        return speed;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    protected float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener onSpeedChangeListener) {
        this.onSpeedChangeListener = onSpeedChangeListener;
    }

    public void setTrembleDegree(float trembleDegree) {
        this.trembleDegree = trembleDegree;
    }

    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
        removeCallbacks(tremble);
        if (withTremble) {
            postDelayed(tremble, TREMBLE_MILLIS);
        }
    }

    public void setSpeedAt(float speed) {
        stopSpeedAnimator();
        this.speed = inRange(speed);
        moveTo(this.speed, false);
    }

    public void speedTo(float speed) {
        stopSpeedAnimator();
        this.speed = inRange(speed);
        speedAnimator = ValueAnimator.ofFloat(currentSpeed, this.speed).setDuration(SPEED_TO_MILLIS);
        speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue(), false);
                if (animation.getAnimatedFraction() == 1) {
                    speedAnimator = null;
                }
            }
        });
        speedAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWithTremble(withTremble);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tremble);
        if (speedAnimator != null) {
            speedAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    private void stopSpeedAnimator() {
        if (speedAnimator != null) {
            speedAnimator.cancel();
            speedAnimator = null;
        }
    }

    private float inRange(float speed) {
        return Math.max(0, Math.min(maxSpeed, speed));
    }

    private void moveTo(float speed, boolean byTremble) {
        boolean isSpeedUp = speed > currentSpeed;
        currentSpeed = speed;
        invalidate();
        if (onSpeedChangeListener != null) {
            onSpeedChangeListener.onSpeedChange(this, isSpeedUp, byTremble);
        }
    }
}
