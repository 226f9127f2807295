/*
 * Binds a single spacer view to a ProfileNavItemSpacer and passes its heightRes value to
 * BindingAdapters.setSpacerHeight. setData or setVariable stores the item and marks bit 0x2, a
 * set() on the watched heightRes field marks 0x1 through onFieldChange, and invalidateAll marks
 * 0x4. Each path requests a rebind. executeBindings then takes and clears the bits under the
 * object lock, re-registers the listener on heightRes and writes the height. The static inflate
 * and bind methods build instances, and bind checks the root's tag first.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DynamicUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ProfileNavItemSpacerBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.view.View spacerView;
    private ProfileNavItemSpacer mData;
    /**
     * Starts with every bit set, and the constructor's invalidateAll replaces this with 0x4; any
     * set bit makes hasPendingBindings return true.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ProfileNavItemSpacerBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable field, heightRes, is watched under local id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        // The spacer view is the only entry in bindings and is kept private, so it is reached only
        // through this binding.
        this.spacerView = (android.view.View) bindings[0];
        this.spacerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR: 0x4 stands for a full refresh and lies within the
            // 0x7 mask that every step of executeBindings tests.
            mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 3 is accepted and sent to setData; other ids return false.
        boolean variableSet = true;
        switch (variableId) {
            case 3:
                setData((ProfileNavItemSpacer) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * With null data, the height passed on is 0 and the heightRes listener is dropped by
     * registering null.
     */
    public void setData(@Nullable ProfileNavItemSpacer Data) {
        this.mData = Data;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public ProfileNavItemSpacer getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeDataHeightRes((android.databinding.ObservableField) object, fieldId
                );
        }
        return false;
    }

    /**
     * Reacts only to fieldId 0, which ObservableField reports on set(); any other id returns false
     * and leaves the flags unchanged.
     */
    private boolean onChangeDataHeightRes(android.databinding.ObservableField<java.lang.Integer> DataHeightRes, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step, so a change made during the pass sets
        // fresh bits for another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field data.heightRes
        android.databinding.ObservableField<java.lang.Integer> DataHeightRes = null;
        boolean dataJavaLangObjectNull = false;
        java.lang.Integer DataHeightResJavaLangObjectNull = null;
        int dataHeightRes = 0;
        com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSpacer data = mData;

        // Every input bit lies within 0x7, so any change recomputes the whole chain below.
        if ((dirtyFlags & 0x7L) != 0) {


            // read data != null
            dataJavaLangObjectNull = (data) != (null);
        if((dirtyFlags & 0x7L) != 0) {
            // 0x10 only records that data is present. 0x8 only records that data is null.
            if(dataJavaLangObjectNull) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        }
        if ((dirtyFlags & 0x7L) != 0) {

                if (data != null) {
                    // read data.heightRes
                    DataHeightRes = data.heightRes;
                }
                // Registers the current heightRes field under local id 0, replacing any field
                // watched before, so its set() calls reach onChangeDataHeightRes.
                updateRegistration(0, DataHeightRes);


                if (DataHeightRes != null) {
                    // read data.heightRes.get()
                    DataHeightResJavaLangObjectNull = DataHeightRes.get();
                }
        }
        // Example: data built with the no-argument constructor yields DEFAULT_HEIGHT's resource
        // id, while null data yields 0 without reading heightRes.
        if ((dirtyFlags & 0x7L) != 0) {

            // read DynamicUtil.safeUnbox(data != null ? data.heightRes.get() : 0)
            dataHeightRes = DynamicUtil.safeUnbox(java.lang.Integer.valueOf((dataJavaLangObjectNull) ? (DataHeightResJavaLangObjectNull.intValue()) : (0)));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The value passed is a dimension resource id, or 0 when there is no data, not a size
            // in pixels.
            com.tallavik.cux.activity.base.BindingAdapters.setSpacerHeight(this.spacerView, dataHeightRes);
        }
    }

    @NonNull
    public static ProfileNavItemSpacerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileNavItemSpacerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ProfileNavItemSpacerBinding)android.databinding.DataBindingUtil.inflate(inflater, com.razer.wifi.R.layout.cux_profile_nav_item_spacer, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ProfileNavItemSpacerBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileNavItemSpacerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout without a parent, then checks it through bind.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_profile_nav_item_spacer, null, false), bindingComponent);
    }

    @NonNull
    public static ProfileNavItemSpacerBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileNavItemSpacerBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise a RuntimeException showing the tag it
        // found is thrown before any binding is built.
        if (!"layout/cux_profile_nav_item_spacer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemSpacerBinding(bindingComponent, view);
    }
}
