/*
 * Binds an AccountItem to a list-row header layout. The item's observable main text goes into the
 * label TextView, and its observable elevation goes onto the LinearLayout that holds the label.
 * Calling setData, or a change in either observable field, only sets a bit in mDirtyFlags and asks
 * for a rebind. executeBindings later takes and clears those bits under the object lock, re-reads
 * only the values whose bits are set, moves its listeners to the current item's fields, and writes
 * the views. The static inflate and bind methods build an instance, and bind refuses any view that
 * lacks this layout's tag.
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

public class AccountItemHeaderBinding extends ViewDataBinding {
    /**
     * Both are null, so mapBindings collects only the views tagged in the layout, with no included
     * layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final android.util.SparseIntArray sViewsWithIds =
            null;
    // views
    public final android.widget.TextView accountItemHeaderLabel;
    private final android.widget.LinearLayout accountItemHeaderContainer;
    // variables
    private AccountItem mData;

    public AccountItemHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 given to the superclass is the number of observable fields this binding can listen
        // to: local id 0 for elevation and 1 for main text. The 2 given to mapBindings is the
        // number of views, with the container at index 0 and the label at index 1.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.accountItemHeaderLabel = (android.widget.TextView) bindings[1];
        this.accountItemHeaderLabel.setTag(null);
        this.accountItemHeaderContainer = (android.widget.LinearLayout) bindings[0];
        this.accountItemHeaderContainer.setTag(null);
        setRootTag(root);
        // Starting fully invalid makes the first pass fill both views even before setData is
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the full-refresh bit, and both masks used in executeBindings contain it: 0x8
            // & 0xd = 0x8 and 0x8 & 0xe = 0x8. So elevation and text are both re-read.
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
            // Only variable id 3 is handled; any other id returns false and changes nothing. A
            // value of the wrong type fails in the cast.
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
            // 0x4 lies in both 0xd and 0xe, so a new item makes the next pass read both fields and
            // re-register listeners on the new item's observables.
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
            // fieldId 0 is the whole-value change an ObservableField reports. Returning true tells
            // the base class to rebind, and other ids are ignored.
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
            // Copying and zeroing the flags in one locked step means a change that arrives while
            // the views are being written sets fresh bits for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Float dataElevationGet = null;
        float safeUnboxDataElevationGet = 0f;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        android.databinding.ObservableField<java.lang.String> dataMainText = null;
        java.lang.String dataMainTextGet = null;
        com.tallavik.cux.activity.account.databinding.AccountItem data = mData;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd covers elevation (0x1), the item (0x4) and full refresh (0x8); a main-text
            // change alone (0x2) skips this block.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (data != null) {
                        // read Data.elevation
                        dataElevation = data.elevation;
                    }
                    // This is called even with null, so moving to a null item drops the listener
                    // on the previous item's elevation field.
                    updateRegistration(0, dataElevation);


                if (dataElevation != null) {
                    // read Data.elevation.get()
                    dataElevationGet = dataElevation.get();
                }
                // read DynamicUtil.safeUnbox(Data.elevation.get())
                safeUnboxDataElevationGet = DynamicUtil.safeUnbox(dataElevationGet);
            }
            // 0xe covers main text (0x2), the item (0x4) and full refresh (0x8); an elevation
            // change alone skips this block.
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
        if ((dirtyFlags & 0xeL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemHeaderLabel, dataMainTextGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // View.setElevation exists only from API level 21, so on older builds the container
            // keeps its elevation.
            if (getBuildSdkInt() >= 21) {

                this.accountItemHeaderContainer.setElevation(safeUnboxDataElevationGet);
            }
        }
    }

    public static AccountItemHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AccountItemHeaderBinding>inflate(inflater, R.layout.cux_account_item_header, root, attachToRoot, bindingComponent);
    }

    public static AccountItemHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and is not attached, so the caller must add the
        // root view to a hierarchy.
        return bind(inflater.inflate(R.layout.cux_account_item_header, null, false), bindingComponent);
    }

    public static AccountItemHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view must carry exactly this layout's tag string, otherwise this throws.
        if (!"layout/cux_account_item_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountItemHeaderBinding(bindingComponent, view);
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
