/*
 * A ProfileNavItem that carries only a click listener, plus an id in the second constructor, and
 * passes null and zeros for the other arguments.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.support.annotation.Nullable;
import android.view.View;

public class ProfileNavItemSignout extends ProfileNavItem {
    public ProfileNavItemSignout(@Nullable View.OnClickListener onClickListener) {
        super(null, 0, 0, onClickListener);
    }

    public ProfileNavItemSignout(@Nullable View.OnClickListener onClickListener, int id) {
        super(null, 0, 0, onClickListener, id);
    }
}
