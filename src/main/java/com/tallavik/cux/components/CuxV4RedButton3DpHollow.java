/*
 * Subclass of CuxV2AccentedButton that only changes the layout, inflating the red_button3dp one.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV4RedButton3DpHollow extends CuxV2AccentedButton {
    public CuxV4RedButton3DpHollow(Context context) {
        super(context);
    }

    public CuxV4RedButton3DpHollow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV4RedButton3DpHollow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflating into this with a non-null root attaches the layout and returns this view, so
     * parent refers to this component itself.
     */
    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_red_button3dp, this);
    }
}
