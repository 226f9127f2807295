/*
 * Marker subclass that the adapter shows with the email row layout.
 */
package com.tallavik.cux.activity.profile.databinding;

public class ProfileEmailItem extends ProfileListItem {
}
