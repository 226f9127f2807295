/*
 * Subclass of CuxV2AccentedButton whose only change is the white_button3dp layout; other white
 * button classes extend it.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV2WhiteButton3Dp extends CuxV2AccentedButton {
    public CuxV2WhiteButton3Dp(Context context) {
        super(context);
    }

    public CuxV2WhiteButton3Dp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV2WhiteButton3Dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflating into this with a non-null root returns this view, so the cast to ViewGroup always
     * succeeds for this FrameLayout-based hierarchy.
     */
    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_white_button3dp, this);
    }
}
