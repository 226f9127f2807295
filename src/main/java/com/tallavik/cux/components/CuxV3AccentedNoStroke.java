/*
 * Extends CuxV2WhiteButton3Dp but inflates the accented_button_no_stroke layout instead, keeping
 * all other behaviour of its parent classes.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV3AccentedNoStroke extends CuxV2WhiteButton3Dp {
    public CuxV3AccentedNoStroke(Context context) {
        super(context);
    }

    public CuxV3AccentedNoStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV3AccentedNoStroke(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the parent's layout choice; inflate attaches the layout to this view and returns
     * this view, which is stored in parent.
     */
    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_accented_button_no_stroke, this);
    }
}
