/*
 * Shows a one-button alert built from the values newInstance stores in plain fields: the factory
 * fills title, message, caption and listener, and onCreateDialog, called later when the fragment
 * is shown, copies them into an AlertDialog.Builder.
 */
package com.velvatec.portal.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * A message with one button. A blank caption shows the system's OK; a null listener just closes.
 */
public class InfoDialog extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private String mButtonTitle;
    private DialogInterface.OnClickListener mListener;

    public static InfoDialog newInstance(String title, String message, String buttonTitle, DialogInterface.OnClickListener listener) {
        InfoDialog dialog = new InfoDialog();
        dialog.mTitle = title;
        dialog.mMessage = message;
        dialog.mButtonTitle = buttonTitle;
        dialog.mListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TextUtils.isEmpty counts both null and an empty string as blank, so either falls back to
        // the platform's OK text; any other caption, even one of spaces, is used as given.
        String caption = TextUtils.isEmpty(mButtonTitle) ? getString(android.R.string.ok) : mButtonTitle;
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(caption, mListener)
                .create();
    }
}
