package com.tallavik.cux.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the background video: it covers its parent while keeping the video's aspect ratio
 * (the overflow is cropped), and with parallax it is made wider on both sides by the largest
 * sideways shift, so that moving it never uncovers an edge.
 */
public class AspectFrameLayout extends FrameLayout {
    private static final int PARALLAX_MARGIN = 250;
    private double mAspectRatio = -1;
    private boolean mParallax;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoDimension(int width, int height, boolean parallax) {
        if (width > 0 && height > 0) {
            mAspectRatio = (double) width / height;
        }
        mParallax = parallax;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec) + (mParallax ? 2 * PARALLAX_MARGIN : 0);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width < height * mAspectRatio) {
                width = (int) (height * mAspectRatio);
            } else {
                height = (int) (width / mAspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
