/*
 * LinearLayout that adds a data-binding adapter for android:minHeight, so a float bound in a
 * layout expression sets a view's minimum height; the constructors only pass their arguments
 * through to LinearLayout.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BindableLinearLayout extends LinearLayout {
    /**
     * Static and typed on View, so the adapter applies to any view using this attribute, not only
     * this class; the cast truncates, so 48.7 becomes 48 pixels.
     */
    @BindingAdapter("android:minHeight")
    public static void setMinHeight(View view, float value) {
        view.setMinimumHeight((int)value);
    }

    public BindableLinearLayout(Context context) {
        super(context);
    }

    public BindableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BindableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BindableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
