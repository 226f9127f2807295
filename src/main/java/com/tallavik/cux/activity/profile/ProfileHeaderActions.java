package com.tallavik.cux.activity.profile;

import android.view.View;

/**
 * Callbacks from the profile header to the screen hosting it.
 */
public interface ProfileHeaderActions {


    /**
     * Reports whether the header offers picture editing.
     */
    boolean isEditable();

    /**
     * Called when the user asks to edit the profile picture.
     */
    void onEditProfilePicture(View v);

    /**
     * Called when the profile picture is clicked.
     */
    void onProfilePictureClick(View v);
}
