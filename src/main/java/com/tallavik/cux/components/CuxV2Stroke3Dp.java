/*
 * Variant of CuxV2AccentedButton that differs only in the layout it inflates, the stroke3dp
 * layout.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV2Stroke3Dp extends CuxV2AccentedButton {
    public CuxV2Stroke3Dp(Context context) {
        super(context);
    }

    public CuxV2Stroke3Dp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV2Stroke3Dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflating into this with a non-null root attaches the layout and returns this view, so
     * parent is this component itself.
     */
    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_stroke3dp, this);
    }
}
