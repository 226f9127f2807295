/*
 * Hosts an RzrDialog and keeps its title and custom content in fields. onCreateDialog applies them
 * to each newly created dialog, and the setters also push them at once to a dialog that already
 * exists. The fragment dismisses itself whenever it pauses.
 */
package com.tallavik.cux.widgets.rzrdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

public class RzrDialogFragment extends DialogFragment {

    View mCustomContent;
    String mTitle;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RzrDialog dialog = new RzrDialog(getContext());
        // Detaches the view from any previous parent, such as the frame of an earlier dialog,
        // because a view can have only one parent.
        if (mCustomContent != null && mCustomContent.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCustomContent.getParent()).removeView(mCustomContent);
        }
        dialog.setCustomContent(mCustomContent);
        dialog.setDialogTitle(mTitle);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    public void setCustomContent(View customContent){
        mCustomContent = customContent;
        if (getDialog() != null){
            ((RzrDialog) getDialog()).setCustomContent(customContent);
        }
    }

    public void setTitle(String title){
        mTitle = title;
        if (getDialog() != null){
            ((RzrDialog) getDialog()).setDialogTitle(title);
        }
    }
}
