/*
 * Builds an item by giving the base class a null Context and zero title and drawable ids, keeping
 * only the listener and an optional itemId.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.view.View;

public class ProfileNavItemRazerIdWebsite extends ProfileNavItem
{
    public ProfileNavItemRazerIdWebsite(View.OnClickListener listener)
    {
        super(null, 0, 0, listener);
    }

    public ProfileNavItemRazerIdWebsite(View.OnClickListener listener, int itemId)
    {
        super(null, 0, 0, listener, itemId);
    }
}
