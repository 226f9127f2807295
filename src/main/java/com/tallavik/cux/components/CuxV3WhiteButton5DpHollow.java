/*
 * Hollow variant of CuxV2WhiteButton3Dp; the only change is the v3 hollow_white_button5dp layout
 * it inflates.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV3WhiteButton5DpHollow extends CuxV2WhiteButton3Dp {
    public CuxV3WhiteButton5DpHollow(Context context) {
        super(context);
    }

    public CuxV3WhiteButton5DpHollow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV3WhiteButton5DpHollow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the inherited layout choice; inflate attaches the layout under this view and
     * returns this view, which is then stored in parent.
     */
    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v3_cv_hollow_white_button5dp, this);
    }
}
