/*
 * Adds no behaviour of its own. Each constructor passes its arguments straight to TextView, so the
 * four-argument constructor needs API 21, where TextView gained it.
 */
package com.velvatec.portal.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView subclass that only forwards its constructors, like TypefacedButton.
 */
public class TypefacedTextView extends TextView {
    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TypefacedTextView(Context context) {
        super(context);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
