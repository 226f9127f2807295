/*
 * Offers the same eight constructors as ProfileNavItemLeftIcon, each passing its arguments
 * unchanged to the matching ProfileNavItem constructor with no added state. Because it is a
 * separate subclass, code can tell the two kinds of item apart by type.
 * ProfileNavItemLeftIconBinding's setData cast rejects it with ClassCastException. Title and icon
 * come either as resource ids with a Context or as a ready SpannableString and Drawable.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemRightIcon extends ProfileNavItem
{
    /**
     * The annotations let lint flag a resource id of the wrong kind passed as the title or the
     * icon.
     */
    public ProfileNavItemRightIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener)
    {
        super(context, titleResourceId, drawableResourceId, listener);
    }

    public ProfileNavItemRightIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener, boolean isIconRound)
    {
        super(context, titleResourceId, drawableResourceId, listener, isIconRound);
    }

    public ProfileNavItemRightIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener, int itemId)
    {
        super(context, titleResourceId, drawableResourceId, listener, itemId);
    }

    public ProfileNavItemRightIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener, boolean isIconRound, int itemId)
    {
        super(context, titleResourceId, drawableResourceId, listener, isIconRound, itemId);
    }

    /**
     * Takes the title and drawable directly instead of resource ids, so no Context is passed.
     */
    public ProfileNavItemRightIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener)
    {
        super(title, iconDrawable, listener);
    }

    public ProfileNavItemRightIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, boolean isIconRound)
    {
        super(title, iconDrawable, listener, isIconRound);
    }

    public ProfileNavItemRightIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, int itemId)
    {
        super(title, iconDrawable, listener, itemId);
    }

    public ProfileNavItemRightIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, boolean isIconRound, int itemId)
    {
        super(title, iconDrawable, listener, isIconRound, itemId);
    }
}
