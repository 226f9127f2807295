/*
 * Marker subclass that the adapter shows with the sign-out footer layout.
 */
package com.tallavik.cux.activity.profile.databinding;

public class ProfileSignOut extends ProfileListItem {
}
