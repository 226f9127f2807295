package com.tallavik.android.synapsesdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The v1 profile: named items plus an optional avatar to upload.
 */
public class UserProfile {
    private final List<UserProfileItem> m_items = new ArrayList<UserProfileItem>();
    private Bitmap m_avatar;

    public List<UserProfileItem> GetProfileItems() {
        return m_items;
    }

    public Bitmap GetAvatar() {
        return m_avatar;
    }
}
