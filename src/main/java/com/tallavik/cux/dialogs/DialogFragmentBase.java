/*
 * Base dialog fragment that requires each instance to carry a custom id string in its arguments.
 * It forwards dismiss and click events to the hosting activity, but only when that activity
 * implements the matching nested listener interface. Subclasses call the protected helpers to send
 * these events.
 */
package com.tallavik.cux.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogFragmentBase extends DialogFragment {

    public static final String ARG_CUSTOM_ID = "custom_id";

    /**
     * Returns the custom id stored in this dialog's arguments.
     *
     * @return the custom id
     */
    public String getCustomId() {
        // setArguments below throws when the id is missing, so once arguments are set this lookup
        // returns a non-null id.
        return getArguments().getString(ARG_CUSTOM_ID);
    }

    @Override
    public void setArguments(Bundle args) {
        // this dialog fragment needs an id
        if (args.getString(ARG_CUSTOM_ID) == null) {
            throw new IllegalArgumentException(
                    "Arguments must contain a custom ID");
        }
        super.setArguments(args);
    }

    protected void callDismissListener() {
        Activity parent = getActivity();
        if (parent instanceof OnDismissListener)
            ((OnDismissListener) parent).onDismiss(this);
    }

    protected void callClickListener(int which) {
        Activity parent = getActivity();
        if (parent instanceof OnClickListener)
            ((OnClickListener) parent).onClick(this, which);

    }

    public interface OnDismissListener {
        void onDismiss(DialogFragmentBase fragment);
    }

    public interface OnClickListener {
        void onClick(DialogFragmentBase dialog, int which);
    }

}
