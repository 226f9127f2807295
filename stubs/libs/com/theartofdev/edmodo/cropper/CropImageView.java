/* Stand-in for Android-Image-Cropper; not that library. Shows an image with its crop frame: the largest centred
 * rectangle of the aspect ratio (the whole image when there is none), split in thirds when guidelines are on. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines { ON }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int aspectRatioX;
    private int aspectRatioY;
    private Guidelines guidelines;

    CropImageView(Context context, int aspectRatioX, int aspectRatioY, Guidelines guidelines) {
        super(context);
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.guidelines = guidelines;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(0xFFFFEB3B);
    }

    /** The crop frame within an image of this size. */
    Rect cropRect(int width, int height) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = Math.min(width, height * aspectRatioX / aspectRatioY);
        int cropHeight = Math.min(height, cropWidth * aspectRatioY / aspectRatioX);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF frame = new RectF(cropRect(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()));
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
                canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            }
        }
    }
}
