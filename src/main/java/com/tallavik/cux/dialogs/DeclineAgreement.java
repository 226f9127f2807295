/*
 * Shows the terms-not-accepted message with two buttons and routes each to the hosting activity
 * through DeclineDialogListener: the positive (not now) button calls decline, the negative
 * (cancel) button calls dimiss.
 */
package com.tallavik.cux.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.tallavik.cux.R;

/**
 * Asks whether the user really declines the terms, and tells the hosting activity the answer.
 */
public class DeclineAgreement extends DialogFragment {

    /**
     * The hosting activity implements this; the fragment keeps no reference and looks the activity
     * up through getActivity on each click.
     */
    public interface DeclineDialogListener {
        void dimiss();

        void decline();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cux_toast_text_error_tos_not_checked_activity_create_account)
                .setPositiveButton(R.string.cux_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An activity without the interface gets no callback, and the dialog still
                        // closes as an AlertDialog button does.
                        if (getActivity() instanceof DeclineDialogListener) {
                            ((DeclineDialogListener) getActivity()).decline();
                        }
                    }
                })
                .setNegativeButton(R.string.account_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof DeclineDialogListener) {
                            ((DeclineDialogListener) getActivity()).dimiss();
                        }
                    }
                })
                .create();
    }
}
