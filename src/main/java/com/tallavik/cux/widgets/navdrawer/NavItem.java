/*
 * Holds a drawer item's id, its label and icon values, and a focusable flag that defaults to true.
 * There are no setters, so the values are fixed once the object is built.
 */
package com.tallavik.cux.widgets.navdrawer;

/**
 * A data container for navigation drawer items
 */
public class NavItem {
    private int mId;
    private int mLabel;
    private int mIcon;

    /**
     * When false, clicks are still reported, but the adapter does not move the highlight to this
     * item.
     */
    private boolean mFocusable = true;

    public NavItem(int id, int label, int icon) {
        mId = id;
        mLabel = label;
        mIcon = icon;
    }

    public NavItem(int id, int label, int icon, boolean focusable) {
        this(id, label, icon);
        mFocusable = focusable;
    }

    public int getId() {
        return mId;
    }

    public int getLabel() {
        return mLabel;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean isFocusable() {
        return mFocusable;
    }
}
