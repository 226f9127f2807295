/*
 * Declares two click callbacks, for yes and no, each receiving the clicked View.
 */
package com.tallavik.cux.dialogs.databinding;

import android.view.View;

public interface LogoutActions
{
    void onYesClicked(View view);

    void onNoClicked(View view);
}
