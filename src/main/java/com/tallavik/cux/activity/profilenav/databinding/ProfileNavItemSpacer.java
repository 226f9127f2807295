/*
 * A ProfileNavItem with no listener that holds an observable dimension resource id for its height,
 * which ProfileNavItemSpacerBinding reads.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.ObservableField;
import android.support.annotation.DimenRes;

import com.tallavik.cux.R;

public class ProfileNavItemSpacer extends ProfileNavItem {
    public static final int DEFAULT_HEIGHT = R.dimen.profile_nav_item_spacer_default_height;
    /**
     * Every constructor sets this, using DEFAULT_HEIGHT when no height is given; a later set() is
     * picked up by a bound ProfileNavItemSpacerBinding.
     */
    public ObservableField<Integer> heightRes = new ObservableField<>();

    public ProfileNavItemSpacer() {
        super(null, 0, 0, null);
        this.heightRes.set(DEFAULT_HEIGHT);
    }

    public ProfileNavItemSpacer(@DimenRes int heightRes) {
        super(null, 0, 0, null);
        this.heightRes.set(heightRes);
    }

    public ProfileNavItemSpacer(@DimenRes int heightRes, int id) {
        super(null, 0, 0, null, id);
        this.heightRes.set(heightRes);
    }
}
