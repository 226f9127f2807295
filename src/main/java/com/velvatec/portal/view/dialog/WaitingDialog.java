package com.velvatec.portal.view.dialog;

import android.support.v4.app.DialogFragment;

/**
 * The waiting dialog slot that DialogUtils closes; waiting is shown with a ProgressDialog, so
 * nothing creates one.
 */
public class WaitingDialog extends DialogFragment {
}
