/*
 * Binds a row layout of a container, a label, a plain icon and a rounded icon to a
 * ProfileNavItemRightIcon and its five observable fields. Two paths start a rebind: setData or
 * setVariable stores the item, and an ObservableField set() reaches onFieldChange through the
 * listener that executeBindings registered. Both paths only OR a bit into mDirtyFlags and request
 * a rebind. executeBindings later takes and clears those bits under the object lock, re-reads only
 * the fields whose bits are set, and pushes elevation, drawable, text and visibility to the views.
 * The static inflate and bind methods build instances.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DynamicUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ProfileNavItemRightIconBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    public final android.widget.LinearLayout profileNavItemContainer;
    @NonNull
    public final android.widget.ImageView profileNavItemIcon;
    @NonNull
    public final com.makeramen.roundedimageview.RoundedImageView profileNavItemIconRound;
    @NonNull
    public final android.widget.TextView profileNavItemLabel;
    private ProfileNavItemRightIcon mData;
    /**
     * Starts with every bit set, and the constructor's invalidateAll call replaces this with 0x40.
     * Bits 0x1 to 0x10 each mark one observable field, 0x20 marks a new data object and 0x40 marks
     * a full refresh.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ProfileNavItemRightIconBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the count of observable fields watched through updateRegistration, local ids 0
        // to 4, matching the cases in onFieldChange.
        super(bindingComponent, root, 5);
        // Collects the 4 tagged views of the layout into bindings, indexed 0 to 3 as read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.profileNavItemContainer = (android.widget.LinearLayout) bindings[0];
        // Clears the tag the layout put on this view so that mapBindings could find it.
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemIcon = (android.widget.ImageView) bindings[2];
        this.profileNavItemIcon.setTag(null);
        this.profileNavItemIconRound = (com.makeramen.roundedimageview.RoundedImageView) bindings[3];
        this.profileNavItemIconRound.setTag(null);
        this.profileNavItemLabel = (android.widget.TextView) bindings[1];
        this.profileNavItemLabel.setTag(null);
        // Stores this binding on the root view so the root can be mapped back to it.
        setRootTag(root);
        // Sets the full-refresh bit so the first pass of executeBindings writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // This is an assignment, not an OR: any pending per-field bits are replaced by 0x40, which
        // every mask in executeBindings includes.
        synchronized (this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, that is from a setData, field change or invalidateAll
        // until executeBindings next clears the flags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 3:
                setData((ProfileNavItemRightIcon) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Storing null is allowed. executeBindings then passes null to updateRegistration for all five
     * fields, sets elevation 0f, clears the drawable and text, and hides both icons.
     */
    public void setData(@Nullable ProfileNavItemRightIcon Data) {
        this.mData = Data;
        synchronized (this) {
            // Bit 0x20 is part of every field mask in executeBindings, so a new object refreshes
            // every view.
            mDirtyFlags |= 0x20L;
        }
        // Tells observers of this binding that variable 3 changed before the rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public ProfileNavItemRightIcon getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration for the field that changed, from 0
        // for elevation to 4 for isIconRound. Returning true means a bit was set and a rebind is
        // needed.
        switch (localFieldId) {
            case 0:
                return onChangeDataElevation((android.databinding.ObservableField) object, fieldId
                );
            case 1:
                return onChangeDataIconDrawable((android.databinding.ObservableField) object,
                        fieldId
                );
            case 2:
                return onChangeDataTitle((android.databinding.ObservableField) object, fieldId
                );
            case 3:
                return onChangeDataIsIconVisible((android.databinding.ObservableField) object, fieldId
                );
            case 4:
                return onChangeDataIsIconRound((android.databinding.ObservableField) object, fieldId
                );
        }
        return false;
    }

    /**
     * Each of the five handlers reacts only to fieldId 0, which ObservableField reports on set(),
     * by setting its own bit: 0x1 here, then 0x2, 0x4, 0x8 and 0x10 below.
     */
    private boolean onChangeDataElevation(android.databinding.ObservableField<java.lang.Float> DataElevation, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeDataIconDrawable(android.databinding.ObservableField<android.graphics.drawable.Drawable> DataIconDrawable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeDataTitle(android.databinding.ObservableField<android.text.SpannableString> DataTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeDataIsIconVisible(android.databinding.ObservableField<java.lang.Boolean> DataIsIconVisible, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeDataIsIconRound(android.databinding.ObservableField<java.lang.Boolean> DataIsIconRound, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the pending bits and clears them in one locked step, so a change made while the
        // views are being written sets new bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field data.elevation
        android.databinding.ObservableField<java.lang.Float> DataElevation = null;
        // field data.iconDrawable
        android.databinding.ObservableField<android.graphics.drawable.Drawable> DataIconDrawable = null;
        // field data.title
        android.databinding.ObservableField<android.text.SpannableString> DataTitle = null;
        // field data.isIconVisible
        android.databinding.ObservableField<java.lang.Boolean> DataIsIconVisible = null;
        // field data.isIconRound
        android.databinding.ObservableField<java.lang.Boolean> DataIsIconRound = null;
        // variable values
        java.lang.Float DataElevationJavaLangObjectNull = null;
        float DataElevationDataJavaLangObjectNull = 0f;
        int profileNavItemIconAndroidVisibilityDataIsIconVisibleProfileNavItemIconVISIBLEProfileNavItemIconGONE = 0;
        android.graphics.drawable.Drawable DataIconDrawableJavaLangObjectNull = null;
        int profileNavItemIconRoundAndroidVisibilityDataIsIconVisibleDataIsIconRoundProfileNavItemIconRoundVISIBLEProfileNavItemIconRoundGONE = 0;
        int profileNavItemIconAndroidVisibilityDataIsIconRoundProfileNavItemIconGONEProfileNavItemIconRoundVISIBLEProfileNavItemIconVISIBLE = 0;
        java.lang.Boolean DataIsIconVisibleJavaLangObjectNull = null;
        boolean dataIsIconRoundJavaLangObjectNullBoolean = false;
        java.lang.Boolean DataIsIconRoundJavaLangObjectNull = null;
        boolean dataIsIconVisibleJavaLangObjectNullBoolean = false;
        android.text.SpannableString DataTitleJavaLangObjectNull = null;
        com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemRightIcon data = mData;

        // 0x7f covers every input bit. Each nested mask is 0x60 plus the bit of the field it
        // reads, so a new data object or a full refresh re-reads all of them.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    if (data != null) {
                        // read data.elevation
                        DataElevation = data.elevation;
                    }
                    // Registers the current elevation field under local id 0, replacing any
                    // earlier one, so its later set() calls reach onChangeDataElevation.
                    updateRegistration(0, DataElevation);


                    // A missing field or a null value leaves the Float null, and safeUnbox turns
                    // that into 0f.
                    if (DataElevation != null) {
                        // read data.elevation.get()
                        DataElevationJavaLangObjectNull = DataElevation.get();
                    }


                    // read DynamicUtil.safeUnbox(data.elevation.get())
                    DataElevationDataJavaLangObjectNull = DynamicUtil.safeUnbox(DataElevationJavaLangObjectNull);
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (data != null) {
                        // read data.iconDrawable
                        DataIconDrawable = data.iconDrawable;
                    }
                    updateRegistration(1, DataIconDrawable);


                    if (DataIconDrawable != null) {
                        // read data.iconDrawable.get()
                        DataIconDrawableJavaLangObjectNull = DataIconDrawable.get();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (data != null) {
                        // read data.title
                        DataTitle = data.title;
                    }
                    updateRegistration(2, DataTitle);


                    if (DataTitle != null) {
                        // read data.title.get()
                        DataTitleJavaLangObjectNull = DataTitle.get();
                    }
            }
            // A change to either the round flag or the visible flag re-reads the round flag,
            // because the visibility of both icons depends on the pair.
            if ((dirtyFlags & 0x78L) != 0) {

                    if (data != null) {
                        // read data.isIconRound
                        DataIsIconRound = data.isIconRound;
                    }
                    updateRegistration(4, DataIsIconRound);


                    if (DataIsIconRound != null) {
                        // read data.isIconRound.get()
                        DataIsIconRoundJavaLangObjectNull = DataIsIconRound.get();
                    }


                    // read DynamicUtil.safeUnbox(data.isIconRound.get())
                    dataIsIconRoundJavaLangObjectNullBoolean = DynamicUtil.safeUnbox(DataIsIconRoundJavaLangObjectNull);
                // This adds either 0x80 or 0x1000, and both are in the 0x1080 mask, so
                // isIconVisible is re-read whenever this block runs.
                if((dirtyFlags & 0x78L) != 0) {
                    if(dataIsIconRoundJavaLangObjectNullBoolean) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x800L;
                    }
                }
            }
        }

        // Runs only after the round/visible block above and turns isIconVisible into VISIBLE or
        // GONE; a null field or value counts as false.
        if ((dirtyFlags & 0x1080L) != 0) {

                if (data != null) {
                    // read data.isIconVisible
                    DataIsIconVisible = data.isIconVisible;
                }
                updateRegistration(3, DataIsIconVisible);


                if (DataIsIconVisible != null) {
                    // read data.isIconVisible.get()
                    DataIsIconVisibleJavaLangObjectNull = DataIsIconVisible.get();
                }


                // read DynamicUtil.safeUnbox(data.isIconVisible.get())
                dataIsIconVisibleJavaLangObjectNullBoolean = DynamicUtil.safeUnbox(DataIsIconVisibleJavaLangObjectNull);
            if((dirtyFlags & 0x1080L) != 0) {
                if(dataIsIconVisibleJavaLangObjectNullBoolean) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read DynamicUtil.safeUnbox(data.isIconVisible.get()) ? View.VISIBLE : View.GONE
                profileNavItemIconAndroidVisibilityDataIsIconVisibleProfileNavItemIconVISIBLEProfileNavItemIconGONE = ((dataIsIconVisibleJavaLangObjectNullBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: round true and visible true leaves the plain icon GONE and the rounded icon
        // VISIBLE. Round false and visible true gives the reverse, and visible false hides both
        // whatever round is.
        if ((dirtyFlags & 0x78L) != 0) {

                // read DynamicUtil.safeUnbox(data.isIconRound.get()) ? View.GONE : (DynamicUtil.safeUnbox(data.isIconVisible.get()) ? View.VISIBLE : View.GONE)
                profileNavItemIconAndroidVisibilityDataIsIconRoundProfileNavItemIconGONEProfileNavItemIconRoundVISIBLEProfileNavItemIconVISIBLE = ((dataIsIconRoundJavaLangObjectNullBoolean) ? (android.view.View.GONE) : (profileNavItemIconAndroidVisibilityDataIsIconVisibleProfileNavItemIconVISIBLEProfileNavItemIconGONE));
                // read DynamicUtil.safeUnbox(data.isIconRound.get()) ? (DynamicUtil.safeUnbox(data.isIconVisible.get()) ? View.VISIBLE : View.GONE) : View.GONE
                profileNavItemIconRoundAndroidVisibilityDataIsIconVisibleDataIsIconRoundProfileNavItemIconRoundVISIBLEProfileNavItemIconRoundGONE = ((dataIsIconRoundJavaLangObjectNullBoolean) ? (profileNavItemIconAndroidVisibilityDataIsIconVisibleProfileNavItemIconVISIBLEProfileNavItemIconGONE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // setElevation exists only from API 21, so on older builds the elevation is read but
            // not applied.
            if (getBuildSdkInt() >= 21) {
                this.profileNavItemContainer.setElevation(DataElevationDataJavaLangObjectNull);
            }
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // Both image views get the same drawable, and the visibility step above decides which
            // one shows.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIcon, DataIconDrawableJavaLangObjectNull);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIconRound, DataIconDrawableJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x78L) != 0) {

            this.profileNavItemIcon.setVisibility(profileNavItemIconAndroidVisibilityDataIsIconRoundProfileNavItemIconGONEProfileNavItemIconRoundVISIBLEProfileNavItemIconVISIBLE);
            this.profileNavItemIconRound.setVisibility(profileNavItemIconRoundAndroidVisibilityDataIsIconVisibleDataIsIconRoundProfileNavItemIconRoundVISIBLEProfileNavItemIconRoundGONE);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // A null title, from a missing data object, field or value, is passed on as null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileNavItemLabel, DataTitleJavaLangObjectNull);
        }
    }

    @NonNull
    public static ProfileNavItemRightIconBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Overloads without a component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileNavItemRightIconBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ProfileNavItemRightIconBinding)android.databinding.DataBindingUtil.inflate(inflater, com.razer.wifi.R.layout.cux_profile_nav_item_right_icon, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ProfileNavItemRightIconBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileNavItemRightIconBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout without a parent and then checks the root tag through bind.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_profile_nav_item_right_icon, null, false), bindingComponent);
    }

    @NonNull
    public static ProfileNavItemRightIconBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileNavItemRightIconBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from another layout, or one with no tag,
        // makes this throw a RuntimeException that shows the tag it found.
        if (!"layout/cux_profile_nav_item_right_icon_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemRightIconBinding(bindingComponent, view);
    }
}
