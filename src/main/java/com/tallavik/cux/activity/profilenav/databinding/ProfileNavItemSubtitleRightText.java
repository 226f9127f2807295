/*
 * Model for a navigation row with a title, an optional icon, a subtitle and a right-side text, all
 * in observable fields. Each constructor passes the title, icon, listener and true, plus an int in
 * one case, to ProfileNavItem. It then calls init, which stores the subtitle and right text and
 * shows the subtitle only if one was given.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemSubtitleRightText extends ProfileNavItem {
    public ObservableField<SpannableString> subtitle = new ObservableField<>();
    public ObservableField<SpannableString> rightText = new ObservableField<>();
    public ObservableField<Boolean> isSubtitleVisible = new ObservableField<>();

    public ProfileNavItemSubtitleRightText(SpannableString title, Drawable icon, SpannableString subtitle, SpannableString rightText, View.OnClickListener onClickListener) {
        super(title, icon, onClickListener, true);
        init(subtitle, rightText);
    }

    public ProfileNavItemSubtitleRightText(SpannableString title, SpannableString subtitle, SpannableString rightText, View.OnClickListener onClickListener) {
        super(title, null, onClickListener, true);
        init(subtitle, rightText);
    }

    public ProfileNavItemSubtitleRightText(SpannableString title, SpannableString subtitle, SpannableString rightText, View.OnClickListener onClickListener, int referralNumLeft) {
        // referralNumLeft goes into the superclass's int argument.
        super(title, null, onClickListener, true, referralNumLeft);
        init(subtitle, rightText);
    }

    /**
     * A null subtitle sets isSubtitleVisible to false and leaves the field at its initial null;
     * rightText is set even when null.
     */
    private void init(SpannableString subtitle, SpannableString rightText) {
        if(subtitle!=null) {
            this.subtitle.set(subtitle);
        }
        this.rightText.set(rightText);
        this.isSubtitleVisible.set(subtitle!=null);
    }
}
