/*
 * Binds an AccountItem to a long-text row: the item's observable main text fills the TextView, and
 * its observable elevation is applied to the enclosing LinearLayout. Calling setData, or a change
 * in either watched field, sets a bit in mDirtyFlags and requests a rebind. executeBindings then
 * snapshots and clears the bits under the object lock, reads only what those bits cover,
 * re-registers listeners on the item's current fields, and writes the two views. The inflate and
 * bind factories create instances, and bind checks the root view's layout tag first.
 */
package com.tallavik.cux.activity.account.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.razer.wifi.R;

public class AccountItemLongBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    /**
     * No views are found by id alone and no layouts are included, so mapBindings relies only on
     * layout tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds =
            null;
    // views
    public final android.widget.LinearLayout accountItemContainer;
    public final android.widget.TextView accountItemMaintext;
    // variables
    private AccountItem mData;

    public AccountItemLongBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 passed to the superclass is the count of listenable fields, with local ids 0
        // (elevation) and 1 (main text). The 2 passed to mapBindings is the count of views: the
        // container at index 0 and the text at index 1.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.accountItemContainer = (android.widget.LinearLayout) bindings[0];
        this.accountItemContainer.setTag(null);
        this.accountItemMaintext = (android.widget.TextView) bindings[1];
        this.accountItemMaintext.setTag(null);
        setRootTag(root);
        // The constructor schedules a full first pass so the views are filled whatever setData
        // does later.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the full-refresh bit. It lies in 0xd and in 0xe, so both the elevation and
            // the text branches run.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the all-ones value that mDirtyFlags starts
            // with.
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
            // Only variable id 3 is accepted; other ids return false.
            case 3:
                setData((AccountItem) variable);
                return true;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setData(AccountItem Data) {
        this.mData = Data;
        synchronized (this) {
            // Setting 0x4 matches both masks (0x4 & 0xd = 0x4, 0x4 & 0xe = 0x4), so the next pass
            // reads both fields of the new item.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public AccountItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These ids are the ones executeBindings passes to updateRegistration.
        switch (localFieldId) {
            case 0:
                return onChangeDataElevation((android.databinding.ObservableField<Float>) object, fieldId);
            case 1:
                return onChangeDataMainText((android.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeDataElevation(android.databinding.ObservableField<Float> DataElevation, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, a whole-value change, marks the binding dirty and returns true.
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeDataMainText(android.databinding.ObservableField<String> DataMainText, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are read and reset in one locked step, so changes made during view updates
            // survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Float dataElevationGet = null;
        float safeUnboxDataElevationGet = 0f;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        android.databinding.ObservableField<java.lang.String> dataMainText = null;
        com.tallavik.cux.activity.account.databinding.AccountItem data = mData;
        java.lang.String dataMainTextGet = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x1 | 0x4 | 0x8, so this runs for an elevation change, a new item or a full
            // refresh, but not for a text-only change.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (data != null) {
                        // read Data.elevation
                        dataElevation = data.elevation;
                    }
                    // When the item is null, registering null removes the listener from the old
                    // elevation field.
                    updateRegistration(0, dataElevation);


                if (dataElevation != null) {
                    // read Data.elevation.get()
                    dataElevationGet = dataElevation.get();
                }
                // read DynamicUtil.safeUnbox(Data.elevation.get())
                safeUnboxDataElevationGet = DynamicUtil.safeUnbox(dataElevationGet);
            }
            // 0xe is 0x2 | 0x4 | 0x8, so an elevation-only change skips this block.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (data != null) {
                        // read Data.mainText
                        dataMainText = data.mainText;
                    }
                    updateRegistration(1, dataMainText);


                if (dataMainText != null) {
                    // read Data.mainText.get()
                    dataMainTextGet = dataMainText.get();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Elevation is applied only on API level 21 and above, where View.setElevation exists.
            if (getBuildSdkInt() >= 21) {

                this.accountItemContainer.setElevation(safeUnboxDataElevationGet);
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // dataMainTextGet is null when there is no item or the field is empty.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemMaintext, dataMainTextGet);
        }
    }

    public static AccountItemLongBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemLongBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AccountItemLongBinding>inflate(inflater, R.layout.cux_account_item_long_text, root, attachToRoot, bindingComponent);
    }

    public static AccountItemLongBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemLongBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated detached and without a parent, so it has no parent layout params
        // until the caller adds it.
        return bind(inflater.inflate(R.layout.cux_account_item_long_text, null, false), bindingComponent);
    }

    public static AccountItemLongBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemLongBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root view whose tag is not this layout's tag string is rejected with a
        // RuntimeException.
        if (!"layout/cux_account_item_long_text_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountItemLongBinding(bindingComponent, view);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.elevation
        flag 1 (0x2L): data.mainText
        flag 2 (0x4L): data
        flag 3 (0x8L): null
    flag mapping end*/
}
