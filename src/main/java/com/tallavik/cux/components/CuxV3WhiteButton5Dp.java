/*
 * Subclass of CuxV2WhiteButton3Dp that keeps its behaviour and inflates the v3 white_button5dp
 * layout in its place.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV3WhiteButton5Dp extends CuxV2WhiteButton3Dp{
    public CuxV3WhiteButton5Dp(Context context) {
        super(context);
    }

    public CuxV3WhiteButton5Dp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV3WhiteButton5Dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overrides the parent's initView so only this layout is used; inflate returns this view
     * because this is passed as the root.
     */
    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v3_cv_white_button5dp, this);
    }
}
