/*
 * Holds one profile row's display data as observable fields, so bound layouts update when a field
 * is set after binding. Constructors set only the values they take and leave the rest null.
 */
package com.tallavik.cux.activity.profile.databinding;

import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;

public class ProfileListItem {

    public ObservableField<String> title = new ObservableField<>();
    public ObservableField<String> subTitle = new ObservableField<>();
    public ObservableField<Drawable> drawable = new ObservableField<>();
    /**
     * A plain field rather than an observable one, so changing it after binding does not notify
     * the layout.
     */
    public boolean isTitle;

    /**
     * Leaves title, subtitle and drawable null; the marker subclasses rely on this constructor.
     */
    public ProfileListItem () {}
    public ProfileListItem(String mTitle, String mSubTitle, Drawable mDrawable, boolean isTitle) {
        title.set(mTitle);
        subTitle.set(mSubTitle);
        drawable.set(mDrawable);
        this.isTitle = isTitle;
    }

    public ProfileListItem(String mTitle, String mSubTitle, boolean isTitle) {
        title.set(mTitle);
        subTitle.set(mSubTitle);
        this.isTitle = isTitle;
    }

    /**
     * Subtitle and drawable stay null for title-only rows.
     */
    public ProfileListItem(String mTitle, boolean isTitle) {
        title.set(mTitle);
        this.isTitle = isTitle;
    }
}
