/*
 * Gives a spacer row its height: the main and sub text are empty, and the only content is
 * heightRes, a dimension resource id that defaults to DEFAULT_HEIGHT.
 */
package com.tallavik.cux.activity.account.databinding;

import android.databinding.ObservableField;
import android.support.annotation.DimenRes;

import com.tallavik.cux.R;

/**
 * This model represents a spacer in between nav bar items.
 */
public class AccountItemSpacer
            extends AccountItem
{
    public static final int DEFAULT_HEIGHT = R.dimen.profile_nav_item_spacer_default_height;

    /**
     * Holds a dimension resource id rather than a size; the binding passes it on as it stands.
     */
    public ObservableField<Integer> heightRes = new ObservableField<>();

    public AccountItemSpacer()
    {
        super("", "");
        heightRes.set(DEFAULT_HEIGHT);
    }

    public AccountItemSpacer(@DimenRes int spacerHeightRes) {
        super("", "");
        heightRes.set(spacerHeightRes);
    }

    public AccountItemSpacer(@DimenRes int spacerHeightRes, int itemId) {
        super("", "");
        heightRes.set(spacerHeightRes);
    }
}
