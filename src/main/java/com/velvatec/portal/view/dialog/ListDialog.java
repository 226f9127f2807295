/*
 * Shows a titled list of strings: newInstance keeps the title, items and listener in fields, and
 * onCreateDialog hands them to an AlertDialog.Builder when the fragment is shown.
 */
package com.velvatec.portal.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A titled list; the listener hears the index of the item picked.
 */
public class ListDialog extends DialogFragment {

    private String mTitle;
    private String[] mItems;
    private DialogInterface.OnClickListener mListener;

    public static ListDialog newInstance(String title, String[] items, DialogInterface.OnClickListener listener) {
        ListDialog dialog = new ListDialog();
        dialog.mTitle = title;
        dialog.mItems = items;
        dialog.mListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setItems calls the listener with the tapped item's position in mItems as its which
        // argument, and the dialog closes after the tap.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setItems(mItems, mListener)
                .create();
    }
}
