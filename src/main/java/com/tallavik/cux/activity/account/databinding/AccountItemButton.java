/*
 * An AccountItem for a button row, adding only an optional click listener. The button text becomes
 * the item's main text and the hint its subtext, which AccountItemButtonBinding shows on the
 * button and in the label. Constructors come in resource-id and plain-string forms.
 */
package com.tallavik.cux.activity.account.databinding;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;

public class AccountItemButton extends AccountItem {
    /**
     * Null unless a constructor taking a listener is used; getListener returns it unchanged.
     */
    private View.OnClickListener mListener;

    public AccountItemButton(Context context, @StringRes int buttonTextResId) {
        // Passes 0 as the subtext resource id when no hint resource is given.
        super(context, buttonTextResId, 0);
    }

    public AccountItemButton(Context context, @StringRes int buttonTextResId, View.OnClickListener listener) {
        super(context, buttonTextResId, 0);
        mListener = listener;
    }

    public AccountItemButton(Context context, @StringRes int buttonTextResId, @StringRes int hintTextResId) {
        super(context, buttonTextResId, hintTextResId);
    }

    public AccountItemButton(Context context, @StringRes int buttonTextResId, @StringRes int hintTextResId, View.OnClickListener listener) {
        super(context, buttonTextResId, hintTextResId);
        mListener = listener;
    }

    public AccountItemButton(String buttonText) {
        // The string forms pass an empty string as subtext when no hint is given.
        super(buttonText, "");
    }

    public AccountItemButton(String buttonText, View.OnClickListener listener) {
        super(buttonText, "");
        mListener = listener;
    }

    public AccountItemButton(String buttonText, String hintText) {
        super(buttonText, hintText);
    }

    public AccountItemButton(String buttonText, String hintText, View.OnClickListener listener) {
        super(buttonText, hintText);
        mListener = listener;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }
}
