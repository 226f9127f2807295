/*
 * Model for a profile navigation row with a title, an icon and a subtitle, held in observable
 * fields that ProfileNavItemSubtitleBinding reads. Every constructor first hands the title, icon,
 * click listener and sometimes an int to ProfileNavItem, then calls init, which stores the
 * subtitle and the subtitle visibility flag. The constructors that take resource ids resolve the
 * subtitle string through the Context. With a null Context the subtitle field keeps its initial
 * value.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.content.Context;
import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemSubtitle extends ProfileNavItem {
    /**
     * Keeps ObservableField's initial null when init receives null, so the bound subtitle TextView
     * is given null text.
     */
    public ObservableField<SpannableString> subtitle = new ObservableField<>();
    /**
     * Switches the subtitle view between VISIBLE and GONE in the binding; init fills it from its
     * isIconVisible argument, so each constructor's isIconVisible parameter (or the fixed true)
     * controls this flag.
     */
    public ObservableField<Boolean> isSubtitleVisible = new ObservableField<>();

    /**
     * The only constructor that passes false as the fourth superclass argument; every other
     * constructor passes true.
     */
    public ProfileNavItemSubtitle(Drawable icon, SpannableString title, SpannableString subtitle, View.OnClickListener onClickListener, boolean isIconVisible, int image) {
        super(title, icon, onClickListener, false, image);
        init(subtitle, isIconVisible);
    }

    /**
     * Uses the four-argument superclass constructor, with no int, and always makes the subtitle
     * visible.
     */
    public ProfileNavItemSubtitle(SpannableString title, Drawable icon, SpannableString subtitle, View.OnClickListener listener) {
        super(title, icon, listener, true);
        init(subtitle, true);
    }

    public ProfileNavItemSubtitle(SpannableString title, SpannableString subtitle, View.OnClickListener listener, int image) {
        super(title, null, listener, true, image);
        init(subtitle, true);
    }

    public ProfileNavItemSubtitle(SpannableString title, SpannableString subtitle, View.OnClickListener listener, boolean isIconVisible, int image) {
        super(title, null, listener, true, image);
        init(subtitle, isIconVisible);
    }

    /**
     * Same as the constructor above but without the int, and with the boolean placed before the
     * listener.
     */
    public ProfileNavItemSubtitle(SpannableString title, SpannableString subtitle, boolean isIconVisible, View.OnClickListener listener) {
        super(title, null, listener, true);
        init(subtitle, isIconVisible);
    }

    /**
     * A subtitle id of 0 skips getString, e.g. subtitle 0 stores an empty SpannableString; a null
     * Context skips the lookup entirely and leaves the field null.
     */
    public ProfileNavItemSubtitle(Context context, @StringRes int title, @DrawableRes int icon, @StringRes int subtitle, View.OnClickListener listener) {
        super(context, title, icon, listener, true);
        if(context!=null) {
            init(SpannableString.valueOf(subtitle == 0 ? "" : context.getString(subtitle)), true);
        } else {
            init(null, true);
        }
    }

    /**
     * Resolves the subtitle as above, but takes visibility from isIconVisible instead of a fixed
     * true.
     */
    public ProfileNavItemSubtitle(Context context, @StringRes int title, @DrawableRes int icon, @StringRes int subtitle, boolean isIconVisible, View.OnClickListener listener) {
        super(context, title, icon, listener, true);
        if(context!=null) {
            init(SpannableString.valueOf(subtitle == 0 ? "" : context.getString(subtitle)), isIconVisible);
        } else {
            init(null, isIconVisible);
        }
    }

    public ProfileNavItemSubtitle(Context context, @StringRes int title, @DrawableRes int icon, @StringRes int subtitle, View.OnClickListener listener, int image) {
        super(context, title, icon, listener, true, image);
        if(context!=null) {
            init(SpannableString.valueOf(subtitle==0 ? "" : context.getString(subtitle)), true);
        } else {
            init(null, true);
        }
    }

    public ProfileNavItemSubtitle(Context context, @StringRes int title, @DrawableRes int icon, @StringRes int subtitle, View.OnClickListener listener, boolean isIconVisible, int image) {
        super(context, title, icon, listener, true, image);
        if(context!=null) {
            init(SpannableString.valueOf(subtitle==0 ? "" : context.getString(subtitle)), isIconVisible);
        } else {
            init(null, isIconVisible);
        }
    }

    /**
     * Same arguments as the previous constructor in a different order, with the boolean ahead of
     * the listener.
     */
    public ProfileNavItemSubtitle(Context context, @StringRes int title, @DrawableRes int icon, @StringRes int subtitle, boolean isIconVisible, View.OnClickListener listener, int image) {
        super(context, title, icon, listener, true, image);
        if(context!=null) {
            init(SpannableString.valueOf(subtitle==0 ? "" : context.getString(subtitle)), isIconVisible);
        } else {
            init(null, isIconVisible);
        }
    }

    /**
     * The null check keeps a null subtitle from overwriting the field; the visibility flag is set
     * on every call, whatever the subtitle.
     */
    private void init(SpannableString subtitle, boolean isIconVisible) {
        if(subtitle!=null) {
            this.subtitle.set(subtitle);
        }
        this.isSubtitleVisible.set(isIconVisible);
    }
}
