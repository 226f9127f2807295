/*
 * Variant of the accented button that inflates a stroke layout by overriding initView, which the
 * base init calls during construction. The layout must give the textView and progress ids, which
 * the base looks up right after inflating. reset enables the button a second time after the base
 * reset, and showProgress only defers to the base.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class CuxV2AccentedStroke3Dp extends CuxV2AccentedButton {

    public CuxV2AccentedStroke3Dp(Context context) {
        super(context);
    }

    public CuxV2AccentedStroke3Dp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV2AccentedStroke3Dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void reset() {
        super.reset();
        setEnabled(true);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void initView() {
        // Runs inside the base constructor, before this class's constructor body, so it may use
        // only the inherited parent field.
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_accented_stroke3dp,this);
    }
}
