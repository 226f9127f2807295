/*
 * Plain holder for one row of a compatibility-mode list: a title, subtitle, image resource id,
 * mode string and enabled and checked flags, with mType telling header rows from mode rows.
 */
package com.velvatec.portal.data;

public class CompatibilityModeObject {
    /**
     * Values for mType. Since mType defaults to 0, a new object counts as HEADER_TYPE until
     * setType(MODE_TYPE) is called.
     */
    public static final int HEADER_TYPE = 0;
    public static final int MODE_TYPE = 1;
    
    public boolean isChecked() {
        return mChecked;
    }
    public void setChecked(boolean checked) {
        mChecked = checked;
    }
    
    public boolean isEnabled() {
        return mEnabled;
    }
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
    
    public int getModeImageBackgroundDrawble() {
        return mModeImageBackgroundDrawble;
    }
    public void setModeImageBackgroundDrawble(int mModeImageBackgroundDrawble) {
        this.mModeImageBackgroundDrawble = mModeImageBackgroundDrawble;
    }
    
    public CharSequence getSubTitle() {
        return mSubTitle;
    }
    public void setSubTitle(CharSequence mSubTitle) {
        this.mSubTitle = mSubTitle;
    }
    
    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    
    public int getType() {
        return mType;
    }
    public void setType(int mType) {
        this.mType = mType;
    }
    
    private String mTitle;
    private CharSequence mSubTitle;
    private int mModeImageBackgroundDrawble;
    /**
     * Rows start enabled and unchecked.
     */
    private boolean mEnabled = true;
    private boolean mChecked;
    private int mType;
    private String mMode;
    
    public String getMode() {
        return mMode;
    }
    public void setMode(String mMode) {
        this.mMode = mMode;
    }
    
}
