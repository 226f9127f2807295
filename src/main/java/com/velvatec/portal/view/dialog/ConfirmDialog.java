/*
 * newInstance copies the title, message, captions and listeners into fields, and onCreateDialog
 * reads them when the fragment shows. The fields must therefore be set before the dialog is
 * created.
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
 * A question with a positive and a negative button. Blank captions show the system's OK and
 * Cancel; a null listener just closes.
 */
public class ConfirmDialog extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private String mPosTitle;
    private String mNegTitle;
    private DialogInterface.OnClickListener mPosListener;
    private DialogInterface.OnClickListener mNegListener;

    public static ConfirmDialog newInstance(String title, String message,
                                            String posTitle, DialogInterface.OnClickListener posListener,
                                            String negTitle, DialogInterface.OnClickListener negListener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.mTitle = title;
        dialog.mMessage = message;
        dialog.mPosTitle = posTitle;
        dialog.mPosListener = posListener;
        dialog.mNegTitle = negTitle;
        dialog.mNegListener = negListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TextUtils.isEmpty treats null and an empty string alike, so either one shows the
        // platform's OK caption. The negative caption falls back to Cancel the same way.
        String pos = TextUtils.isEmpty(mPosTitle) ? getString(android.R.string.ok) : mPosTitle;
        String neg = TextUtils.isEmpty(mNegTitle) ? getString(android.R.string.cancel) : mNegTitle;
        // The dialog is built from the current field values on each onCreateDialog call, with
        // getActivity as its context, so the fragment must be attached when this runs.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(pos, mPosListener)
                .setNegativeButton(neg, mNegListener)
                .create();
    }
}
