/*
 * Holds the data for one row of a parental-control list. The type value picks the kind of row, and
 * the other fields give its title, subtitle, enabled state, icon, duration and an optional device
 * and rule. It has only getters and setters and does no checks.
 */
package com.velvatec.portal.data;

import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.service.cloud.response.ParentalControlRule;

public class ParentalControlListObject{
    /**
     * Row kinds stored in mType; setType does not check that a value is one of these.
     */
    public static final int SWITCH_TYPE = 0;
    public static final int SECTION_HEADER_TYPE = 1;
    public static final int NO_RULE_TYPE= 2;
    public static final int RULE_TYPE = 3;

    private int mType;
    private boolean mEnabled;
    /**
     * Kept as a CharSequence rather than a String, so a styled Spanned text can also be stored.
     */
    private CharSequence mSubTitle;
    private String mTitle;
    private int mTypeIcon;
    private String  mDuration;

    private ItemDevice mItemDevice;
    private ParentalControlRule mRule;

    public ParentalControlListObject() {

    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public CharSequence getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTypeIcon() {
        return mTypeIcon;
    }

    public void setTypeIcon(int typeIconRes) {
        mTypeIcon = typeIconRes;
    }

    public String getDuration() { return mDuration; }

    public void setDuration(String duration) { mDuration = duration; }

    public ItemDevice getItemDevice() {
        return mItemDevice;
    }

    public void setItemDevice(ItemDevice itemDevice) {
        mItemDevice = itemDevice;
    }

    public ParentalControlRule getRule() {
        return mRule;
    }

    public void setRule(ParentalControlRule rule) {
        mRule = rule;
    }

}
