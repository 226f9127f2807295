/*
 * Data-binding adapters for layout attributes: "spacerHeight" sets a view's layout height from a
 * dimension resource, and "font" applies a typeface fetched from FontCache by file name.
 */
package com.tallavik.cux.activity.base;

import android.databinding.BindingAdapter;
import android.support.annotation.DimenRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.widgets.FontCache;

public class BindingAdapters {
    @BindingAdapter("spacerHeight")
    public static void setSpacerHeight(View spacerView, @DimenRes int dimenHeight) {
        int height = 0;
        // A resource id of 0 means none was given, so the default spacer dimension is used;
        // getDimension returns pixels, which are truncated to int.
        if (dimenHeight != 0) {
            height = (int) spacerView.getResources().getDimension(dimenHeight);
        } else {
            height = (int) spacerView.getResources().getDimension(R.dimen.profile_nav_item_spacer_default_height);
        }

        // The view must already have layout params. They are changed and then set back, which
        // makes the view request a new layout.
        ViewGroup.LayoutParams params = spacerView.getLayoutParams();
        params.height = height;
        spacerView.setLayoutParams(params);

    }

    @BindingAdapter("font")
    public static void setFont(TextView textView, String fontFileName) {
        // A null name leaves the current typeface unchanged.
        if (fontFileName != null) {
            textView.setTypeface(FontCache.getFont(textView.getContext(), fontFileName));
        }

    }
}
