/*
 * Carries the codes in the fragment arguments, shows them one per line in an alert with a single
 * OK button, and on dismissal calls back the activity when it implements OnBackupCodeListener.
 */
package com.tallavik.cux.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.tallavik.cux.R;

import java.util.ArrayList;

/**
 * Shows the new backup codes of two-factor sign-in. The hosting activity hears when it closes.
 */
public class BackupCodeFragment extends DialogFragment {
    private static final String ARG_CODES = "codes";

    public interface OnBackupCodeListener {
        void onDialogDismised();
    }

    public static BackupCodeFragment newInstance(ArrayList<String> codes) {
        BackupCodeFragment fragment = new BackupCodeFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the list survives the fragment being
        // recreated.
        args.putStringArrayList(ARG_CODES, codes);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> codes = getArguments().getStringArrayList(ARG_CODES);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cux_backup_codes)
                .setMessage(codes == null ? "" : TextUtils.join("\n", codes))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Activities without the interface are simply not told.
        if (getActivity() instanceof OnBackupCodeListener) {
            ((OnBackupCodeListener) getActivity()).onDialogDismised();
        }
    }
}
