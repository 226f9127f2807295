/*
 * Provides the ProfileNavItem subtype that ProfileNavItemLeftIconBinding requires, because that
 * binding's setData and setVariable cast to this class. Each constructor hands its arguments
 * unchanged to the matching ProfileNavItem constructor and adds no state of its own. The two
 * constructor families differ only in how the title and icon arrive: as resource ids with a
 * Context, or as a ready SpannableString and Drawable.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemLeftIcon extends ProfileNavItem
{
    /**
     * The annotations let lint flag a resource id of the wrong kind passed as the title or the
     * icon.
     */
    public ProfileNavItemLeftIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener)
    {
        super(context, titleResourceId, drawableResourceId, listener);
    }

    public ProfileNavItemLeftIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener, boolean isIconRound)
    {
        super(context, titleResourceId, drawableResourceId, listener, isIconRound);
    }

    public ProfileNavItemLeftIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener, int itemId)
    {
        super(context, titleResourceId, drawableResourceId, listener, itemId);
    }

    public ProfileNavItemLeftIcon(Context context, @StringRes int titleResourceId, @DrawableRes int drawableResourceId, View.OnClickListener listener, boolean isIconRound, int itemId)
    {
        super(context, titleResourceId, drawableResourceId, listener, isIconRound, itemId);
    }

    /**
     * Takes the title and drawable directly instead of resource ids, so no Context is passed.
     */
    public ProfileNavItemLeftIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener)
    {
        super(title, iconDrawable, listener);
    }

    public ProfileNavItemLeftIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, boolean isIconRound)
    {
        super(title, iconDrawable, listener, isIconRound);
    }

    public ProfileNavItemLeftIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, int itemId)
    {
        super(title, iconDrawable, listener, itemId);
    }

    public ProfileNavItemLeftIcon(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, boolean isIconRound, int itemId)
    {
        super(title, iconDrawable, listener, isIconRound, itemId);
    }
}
