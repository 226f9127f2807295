/*
 * Binds a ProfileNavItem's observable elevation and title to a header row, a container whose
 * elevation follows the item and a label that shows the title. Callers get an instance from
 * inflate or bind and pass the item to setData, or to setVariable with id 3. Field-change
 * callbacks set bits 0x1 and 0x2 in mDirtyFlags, setData sets 0x4 and invalidateAll sets 0x8,
 * always under the instance lock. executeBindings then takes and clears those bits and re-reads
 * only the values they cover.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.view.View;

public class ProfileNavItemHeaderBinding extends android.databinding.ViewDataBinding {

    /**
     * Both are null, so mapBindings locates the two views only through their binding tags.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.TextView profileNavItemLabel;
    /**
     * Only executeBindings uses the container, to set its elevation; callers reach just the label.
     */
    private final android.widget.LinearLayout profileNavItemContainer;
    // variables
    private com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem mData;

    /**
     * Starting at -1 marks every bit dirty until the constructor's invalidateAll narrows it to
     * 0x8.
     */
    private long mDirtyFlags = -1;

    public ProfileNavItemHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 reserves two observed-field slots, matching local field ids 0 (elevation) and 1
        // (title) in onFieldChange.
        super(bindingComponent, root, 2);
        // Two views are mapped: index 0 is the container and index 1 is the label.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.profileNavItemContainer = (android.widget.LinearLayout) bindings[0];
        // Clearing the binding tag keeps it from lingering on the view once it has been mapped.
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemLabel = (android.widget.TextView) bindings[1];
        this.profileNavItemLabel.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the views show the item's values as soon as data is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
            synchronized (this) {
                    // Bit 0x8 lies inside both masks used by executeBindings (0xd and 0xe), so the
                    // next pass refreshes both elevation and title.
                    mDirtyFlags = 0x8L;
            }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
            synchronized (this) {
                    if (mDirtyFlags != 0) {
                        return true;
                    }
            }
            return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            switch (variableId) {
                // variable id of "data"
                case 3 :
                    // Passing any type other than ProfileNavItem throws ClassCastException.
                    setData((com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem) variable);
                    break;
                default :
                    variableSet = false;
                    break;
            }
            return variableSet;
    }

    public void setData(com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem Data) {
        // A null item is accepted; the next pass then sets elevation 0f and a null title.
        this.mData = Data;
        synchronized(this) {
            // Bit 0x4 lies in both masks, so a new item refreshes every view and moves both field
            // listeners to the new item's fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 for
        // elevation, 1 for title.
        switch (localFieldId) {
            case 0 :
                return onChangeDataElevation((android.databinding.ObservableField<java.lang.Float>) object, fieldId);
            case 1 :
                return onChangeDataTitle((android.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataElevation(android.databinding.ObservableField<java.lang.Float> Data, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the whole-value change an ObservableField reports on set; any other id
            // returns false and schedules no rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataTitle(android.databinding.ObservableField<android.text.SpannableString> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and triggers a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float elevationUnboxed = 0f;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        java.lang.Float dataElevationGet = null;
        android.databinding.ObservableField<android.text.SpannableString> dataTitle = null;
        android.text.SpannableString dataTitleGet = null;
        com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem data = mData;

        // 0xf covers all four flag bits.
        if ((dirtyFlags & 0xfL) != 0) {


                // Example: title.set(...) sets only 0x2, and 0x2 & 0xd is 0, so elevation is
                // neither re-read nor re-applied.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (data != null) {
                            // read data.elevation
                            dataElevation = data.elevation;
                        }
                        // Re-registering slot 0 moves the listener to the current item's field; a
                        // null field just clears the slot.
                        updateRegistration(0, dataElevation);


                        // If the item, the field or its value is null, safeUnbox turns the null
                        // into 0f.
                        if (dataElevation != null) {
                            // read data.elevation.get()
                            dataElevationGet = dataElevation.get();
                        }


                        // read safeUnbox(data.elevation.get())
                        elevationUnboxed = android.databinding.DynamicUtil.safeUnbox(dataElevationGet);
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        if (data != null) {
                            // read data.title
                            dataTitle = data.title;
                        }
                        // Slot 1 follows the title field in the same way slot 0 follows elevation.
                        updateRegistration(1, dataTitle);


                        if (dataTitle != null) {
                            // read data.title.get()
                            dataTitleGet = dataTitle.get();
                        }
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // View.setElevation exists only from API 21, so on older builds the elevation is
            // skipped.
            if (getBuildSdkInt() >= 21) {

                this.profileNavItemContainer.setElevation(elevationUnboxed);
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A null title is passed through to the label unchanged.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileNavItemLabel, dataTitleGet);
        }
    }
    /* flag mapping
        flag 0 (0x1L): data.elevation
        flag 1 (0x2L): data.title
        flag 2 (0x4L): data
        flag 3 (0x8L): null
    flag mapping end*/

    public static ProfileNavItemHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ProfileNavItemHeaderBinding>inflate(inflater, com.razer.wifi.R.layout.cux_profile_nav_item_header, root, attachToRoot, bindingComponent);
    }
    public static ProfileNavItemHeaderBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemHeaderBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks the root's tag in bind.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_profile_nav_item_header, null, false), bindingComponent);
    }
    public static ProfileNavItemHeaderBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemHeaderBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any view not inflated from cux_profile_nav_item_header has a different tag and gets a
        // RuntimeException.
        if (!"layout/cux_profile_nav_item_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemHeaderBinding(bindingComponent, view);
    }
}
