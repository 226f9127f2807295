/*
 * Clips its own drawing to a rounded rectangle whose corner radius is half the shorter side, then
 * lets the image view draw inside that clip. The path is rebuilt on each draw, so it follows size
 * changes.
 */
package com.velvatec.portal.lionic.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose content is clipped to a circle (a rounded square when not square).
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path mClip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        // Width 200 and height 100 give radius 50, which makes a pill shape; equal sides give a
        // circle.
        mClip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(mClip);
        super.onDraw(canvas);
    }
}
