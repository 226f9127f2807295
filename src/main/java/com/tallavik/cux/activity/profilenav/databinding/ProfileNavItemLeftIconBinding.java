/*
 * Binds a ProfileNavItemLeftIcon to a row made of a container, a plain icon, a rounded icon and a
 * label. The container takes the item's elevation, both icon views get the same drawable, the
 * label gets the title, and isIconRound together with isIconVisible decide which icon view, if
 * either, is visible. Callers create it through inflate or bind and pass the item to setData, or
 * to setVariable with id 3. Observed-field callbacks and setData set bits in mDirtyFlags under the
 * instance lock; executeBindings takes and clears them and re-applies only the affected values.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.view.View;

public class ProfileNavItemLeftIconBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.ImageView profileNavItemIcon;
    /**
     * Holds the same drawable as profileNavItemIcon, and each pass that updates visibility leaves
     * at most one of the two visible.
     */
    public final com.makeramen.roundedimageview.RoundedImageView profileNavItemIconRound;
    public final android.widget.TextView profileNavItemLabel;
    public final android.widget.LinearLayout profileNavItemContainer;
    // variables
    private com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIcon mData;

    /**
     * Starting at -1 marks every bit dirty until the constructor's invalidateAll narrows it to
     * 0x40.
     */
    private long mDirtyFlags = -1;

    public ProfileNavItemLeftIconBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 5 reserves observed-field slots 0 to 4, the same ids that onFieldChange dispatches
        // on.
        super(bindingComponent, root, 5);
        // Four views are mapped: index 0 is the container, 1 the plain icon, 2 the rounded icon
        // and 3 the label.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.profileNavItemContainer = (android.widget.LinearLayout) bindings[0];
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemIcon = (android.widget.ImageView) bindings[1];
        this.profileNavItemIcon.setTag(null);
        this.profileNavItemIconRound = (com.makeramen.roundedimageview.RoundedImageView) bindings[2];
        this.profileNavItemIconRound.setTag(null);
        this.profileNavItemLabel = (android.widget.TextView) bindings[3];
        this.profileNavItemLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
            synchronized (this) {
                    // 0x40 lies in every per-value mask (0x61, 0x62, 0x64, 0x78), so the next pass
                    // rebuilds all views.
                    mDirtyFlags = 0x40L;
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
                    // Any other type throws ClassCastException, including a
                    // ProfileNavItemRightIcon.
                    setData((com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIcon) variable);
                    break;
                default :
                    variableSet = false;
                    break;
            }
            return variableSet;
    }

    public void setData(com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIcon Data) {
        // A null item is accepted; the next pass gives elevation 0f, a null drawable and title,
        // and hides both icons.
        this.mData = Data;
        synchronized(this) {
            // 0x20 is also in every mask, so a new item refreshes all views and moves every field
            // listener to the new item's fields.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIcon getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 elevation, 1 icon drawable, 2
        // title, 3 isIconVisible, 4 isIconRound.
        switch (localFieldId) {
            case 0 :
                return onChangeDataElevation((android.databinding.ObservableField<java.lang.Float>) object, fieldId);
            case 1 :
                return onChangeDataIconDrawable((android.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
            case 2 :
                return onChangeDataTitle((android.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
            case 3 :
                return onChangeDataIsIconVisible((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeDataIsIconRound((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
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
    private boolean onChangeDataIconDrawable(android.databinding.ObservableField<android.graphics.drawable.Drawable> Data, int fieldId) {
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
    private boolean onChangeDataTitle(android.databinding.ObservableField<android.text.SpannableString> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataIsIconVisible(android.databinding.ObservableField<java.lang.Boolean> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Bit 0x8 falls only within mask 0x78, so a visibility change recomputes
                        // both icon visibilities and nothing else.
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataIsIconRound(android.databinding.ObservableField<java.lang.Boolean> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Bit 0x10 also falls only within mask 0x78, with the same effect as an
                        // isIconVisible change.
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
        // Taking and clearing the flags under the lock lets a change made during this pass set
        // fresh bits for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int iconVisibility = 0;
        int iconRoundVisibility = 0;
        int isIconVisibleVisibility = 0;
        float elevationUnboxed = 0f;
        boolean dataIsIconRoundUnboxed = false;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        java.lang.Float dataElevationGet = null;
        android.databinding.ObservableField<android.graphics.drawable.Drawable> dataIconDrawable = null;
        android.graphics.drawable.Drawable dataIconDrawableGet = null;
        android.databinding.ObservableField<android.text.SpannableString> dataTitle = null;
        android.text.SpannableString dataTitleGet = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsIconVisible = null;
        java.lang.Boolean dataIsIconVisibleGet = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsIconRound = null;
        java.lang.Boolean dataIsIconRoundGet = null;
        com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIcon data = mData;

        // 0x7f covers the seven bits that callbacks, setData and invalidateAll can set.
        if ((dirtyFlags & 0x7fL) != 0) {


                // Example: elevation.set(...) sets only 0x1, which is inside 0x61 but no other
                // mask, so only the container's elevation is touched.
                if ((dirtyFlags & 0x61L) != 0) {

                        if (data != null) {
                            // read data.elevation
                            dataElevation = data.elevation;
                        }
                        // Re-registering slot 0 moves the listener to the current item's field; a
                        // null field just clears the slot.
                        updateRegistration(0, dataElevation);


                        // A null item, field or value unboxes to 0f.
                        if (dataElevation != null) {
                            // read data.elevation.get()
                            dataElevationGet = dataElevation.get();
                        }


                        // read safeUnbox(data.elevation.get())
                        elevationUnboxed = android.databinding.DynamicUtil.safeUnbox(dataElevationGet);
                }
                if ((dirtyFlags & 0x62L) != 0) {

                        if (data != null) {
                            // read data.iconDrawable
                            dataIconDrawable = data.iconDrawable;
                        }
                        // Slot 1 follows the icon drawable field.
                        updateRegistration(1, dataIconDrawable);


                        if (dataIconDrawable != null) {
                            // read data.iconDrawable.get()
                            dataIconDrawableGet = dataIconDrawable.get();
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {

                        if (data != null) {
                            // read data.title
                            dataTitle = data.title;
                        }
                        // Slot 2 follows the title field.
                        updateRegistration(2, dataTitle);


                        if (dataTitle != null) {
                            // read data.title.get()
                            dataTitleGet = dataTitle.get();
                        }
                }
                // The mask includes isIconVisible's bit 0x8 even though this block reads
                // isIconRound, because both visibilities depend on the two flags together.
                if ((dirtyFlags & 0x78L) != 0) {

                        if (data != null) {
                            // read data.isIconRound
                            dataIsIconRound = data.isIconRound;
                        }
                        updateRegistration(4, dataIsIconRound);


                        // A null item, field or value unboxes to false, which counts as not round.
                        if (dataIsIconRound != null) {
                            // read data.isIconRound.get()
                            dataIsIconRoundGet = dataIsIconRound.get();
                        }


                        // read safeUnbox(data.isIconRound.get())
                        dataIsIconRoundUnboxed = android.databinding.DynamicUtil.safeUnbox(dataIsIconRoundGet);
                    if((dirtyFlags & 0x78L) != 0) {
                        // Whichever branch runs sets one bit of mask 0x1080, 0x1000 when round and
                        // 0x80 when not, so isIconVisible is always read after this block.
                        if(dataIsIconRoundUnboxed) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x1000L;
                        } else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x800L;
                        }
                    }
                }
        }

        // Reached only after the 0x78 block has set a branch bit, so a change to just the title,
        // drawable or elevation leaves isIconVisible unread.
        if ((dirtyFlags & 0x1080L) != 0) {

                        if (data != null) {
                            // read data.isIconVisible
                            dataIsIconVisible = data.isIconVisible;
                        }
                        // Slot 3 is registered here rather than with the other fields because this
                        // block runs only on the visibility path.
                        updateRegistration(3, dataIsIconVisible);


                        // A null item, field or value unboxes to false, which maps to GONE.
                        if (dataIsIconVisible != null) {
                            // read data.isIconVisible.get()
                            dataIsIconVisibleGet = dataIsIconVisible.get();
                        }


                        // read safeUnbox(data.isIconVisible.get())
                        boolean dataIsIconVisibleUnboxed = android.databinding.DynamicUtil.safeUnbox(dataIsIconVisibleGet);
                    if((dirtyFlags & 0x1080L) != 0) {
                        if(dataIsIconVisibleUnboxed) {
                                dirtyFlags |= 0x400L;
                        } else {
                                dirtyFlags |= 0x200L;
                        }
                    }
                    // read (safeUnbox(data.isIconVisible.get())) ? (View.VISIBLE) : (View.GONE)
                    isIconVisibleVisibility = ((dataIsIconVisibleUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Uses dataIsIconRoundUnboxed and isIconVisibleVisibility, which are both computed
        // whenever this mask is dirty.
        if ((dirtyFlags & 0x78L) != 0) {

                        // the plain icon shows only when the icon is not round, the round one only when it is
                        iconVisibility = ((dataIsIconRoundUnboxed) ? (android.view.View.GONE) : (isIconVisibleVisibility));
                        // Example: round true and visible true give GONE for the plain icon and
                        // VISIBLE for the round one; visible false hides both whatever the round
                        // flag is.
                        iconRoundVisibility = ((dataIsIconRoundUnboxed) ? (isIconVisibleVisibility) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // View.setElevation exists only from API 21, so on older builds the elevation is
            // skipped.
            if (getBuildSdkInt() >= 21) {

                this.profileNavItemContainer.setElevation(elevationUnboxed);
            }
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // Both views receive the drawable on every change, and visibility alone decides which
            // one is seen.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIcon, dataIconDrawableGet);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIconRound, dataIconDrawableGet);
        }
        if ((dirtyFlags & 0x78L) != 0) {

            // Applied together so that the two icon views never drift apart within one pass.
            this.profileNavItemIcon.setVisibility(iconVisibility);
            this.profileNavItemIconRound.setVisibility(iconRoundVisibility);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // A null title is passed through to the label unchanged.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileNavItemLabel, dataTitleGet);
        }
    }
    /* flag mapping
        flag 0 (0x1L): data.elevation
        flag 1 (0x2L): data.iconDrawable
        flag 2 (0x4L): data.title
        flag 3 (0x8L): data.isIconVisible
        flag 4 (0x10L): data.isIconRound
        flag 5 (0x20L): data
        flag 6 (0x40L): null
        flag 7 (0x80L): !safeUnbox(data.isIconRound.get())
        flag 8 (0x100L): safeUnbox(data.isIconRound.get())
        flag 9 (0x200L): !safeUnbox(data.isIconVisible.get())
        flag 10 (0x400L): safeUnbox(data.isIconVisible.get())
        flag 11 (0x800L): !safeUnbox(data.isIconRound.get())
        flag 12 (0x1000L): safeUnbox(data.isIconRound.get())
    flag mapping end*/

    public static ProfileNavItemLeftIconBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemLeftIconBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ProfileNavItemLeftIconBinding>inflate(inflater, com.razer.wifi.R.layout.cux_profile_nav_item_left_small_icon, root, attachToRoot, bindingComponent);
    }
    public static ProfileNavItemLeftIconBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemLeftIconBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks the root's tag in bind.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_profile_nav_item_left_small_icon, null, false), bindingComponent);
    }
    public static ProfileNavItemLeftIconBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemLeftIconBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any view not inflated from cux_profile_nav_item_left_small_icon has a different tag and
        // gets a RuntimeException.
        if (!"layout/cux_profile_nav_item_left_small_icon_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemLeftIconBinding(bindingComponent, view);
    }
}
