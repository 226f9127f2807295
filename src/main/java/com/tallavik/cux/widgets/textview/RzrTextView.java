/*
 * Adds nothing to AppCompatTextView; the two constructors let it be built in code or inflated from
 * XML.
 */
package com.tallavik.cux.widgets.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The library's text view.
 */
public class RzrTextView extends AppCompatTextView {
    public RzrTextView(Context context) {
        super(context);
    }

    public RzrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
