/*
 * Variant of the accented button that inflates a filled red layout by overriding initView, which
 * the base init calls during construction. The layout must provide the textView and progress ids
 * that init then looks up.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV2RedButton3Dp extends CuxV2AccentedButton {

    public CuxV2RedButton3Dp(Context context) {
        super(context);
    }

    public CuxV2RedButton3Dp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV2RedButton3Dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_red_buttonfilled3dp,this);
    }
}
