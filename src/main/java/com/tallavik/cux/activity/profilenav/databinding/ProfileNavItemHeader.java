/*
 * Builds title-only rows: every constructor forwards to ProfileNavItem with no icon, so
 * isIconVisible is false and the icon is not rounded.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemHeader extends ProfileNavItem {
    private static final String TAG = "ProfileNavItemHeader";

    /**
     * Icon resource 0 becomes a null drawable, which hides the icon. A title id of 0 still yields
     * an empty but visible title.
     */
    public ProfileNavItemHeader(Context context, @StringRes int titleResId, View.OnClickListener listener) {
        super(context, titleResId, 0, listener);
    }

    public ProfileNavItemHeader(Context context, @StringRes int titleResId, View.OnClickListener listener, int itemId) {
        super(context, titleResId, 0, listener, itemId);
    }

    public ProfileNavItemHeader(SpannableString title, View.OnClickListener listener) {
        super(title, null, listener);
    }

    public ProfileNavItemHeader(SpannableString title, View.OnClickListener listener, int itemId) {
        super(title, null, listener, itemId);
    }
}
