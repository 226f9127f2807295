/*
 * White button that reuses everything from CuxV2WhiteButton3Dp and swaps in the white_button30dp
 * layout.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV2WhiteButton30Dp extends CuxV2WhiteButton3Dp {
    public CuxV2WhiteButton30Dp(Context context) {
        super(context);
    }

    public CuxV2WhiteButton30Dp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV2WhiteButton30Dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overriding again means only this layout is inflated, not the 3dp one; inflate returns this,
     * so parent is this view.
     */
    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_white_button30dp, this);
    }
}
