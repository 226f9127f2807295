/* Stand-in for the SpeedView library; not that library. A gauge drawn as a 270-degree arc, filled up to the
 * current speed, with a round pointer at the needle and five tick labels from 0 to the maximum speed. */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.anastr.speedviewlib.util.OnPrintTickLabel;

import java.util.Locale;

public class PointerSpeedometer extends Gauge {

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int TICKS = 5;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private OnPrintTickLabel onPrintTickLabel;

    public PointerSpeedometer(Context context) {
        this(context, null);
    }

    /**
     * The colours are fixed here, and attrs sets none of them, unlike the library, which reads the
     * gauge's styled attributes from XML.
     */
    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFD0D0D0);
        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setColor(0xFF2E7D32);
        pointerPaint.setColor(0xFF1B5E20);
        textPaint.setColor(0xFF424242);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnPrintTickLabel(OnPrintTickLabel onPrintTickLabel) {
        this.onPrintTickLabel = onPrintTickLabel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14;
        float radius = size / 2 - stroke;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        trackPaint.setStrokeWidth(stroke);
        speedPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(stroke);
        arc.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float fraction = getMaxSpeed() > 0 ? Math.min(getCurrentSpeed() / getMaxSpeed(), 1) : 0;
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE * fraction, false, speedPaint);
        double pointer = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        canvas.drawCircle(centerX + radius * (float) Math.cos(pointer), centerY + radius * (float) Math.sin(pointer),
                stroke, pointerPaint);
        for (int i = 0; i < TICKS; i++) {
            float tick = getMaxSpeed() * i / (TICKS - 1);
            CharSequence label = onPrintTickLabel != null ? onPrintTickLabel.getTickLabel(i, tick)
                    : String.format(Locale.getDefault(), "%.0f", tick);
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / (TICKS - 1));
            float labelRadius = radius - 2 * stroke;
            canvas.drawText(label.toString(), centerX + labelRadius * (float) Math.cos(angle),
                    centerY + labelRadius * (float) Math.sin(angle) + stroke / 3, textPaint);
        }
    }
}
