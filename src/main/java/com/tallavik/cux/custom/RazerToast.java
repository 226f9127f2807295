/*
 * Builds a toast whose view is a plain TextView with white text on the dark grey colour, padded
 * and placed at the bottom centre.
 */
package com.tallavik.cux.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.cux.R;

/**
 * A toast in the library's colours: light text on the dark background.
 */
public class RazerToast extends Toast {
    public RazerToast(Context context, String text, int duration) {
        super(context);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(context.getResources().getColor(R.color.dark_grey));
        // 16 dp in pixels: at density 2 this gives 32 px at the sides, 16 px top and bottom, and a
        // 128 px lift from the bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        setView(view);
        setDuration(duration);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, padding * 4);
    }
}
