/*
 * Binds an AccountItemSpacer to a single spacer View, passing the item's observable height
 * resource id to BindingAdapters.setSpacerHeight. setData, or a change in heightRes, sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings then snapshots and clears those bits and
 * decides whether there is an item. It reads and listens to heightRes only when there is one,
 * otherwise it uses 0. The value goes to the view on every pass where any input bit is set.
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
import com.tallavik.cux.activity.base.BindingAdapters;

public class AccountItemSpacerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final android.util.SparseIntArray sViewsWithIds =
            null;
    // views
    private final android.view.View spacerView;
    // variables
    private AccountItemSpacer mData;

    public AccountItemSpacerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable field (heightRes, local id 0) and one view (index 0).
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.spacerView = (android.view.View) bindings[0];
        this.spacerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-refresh bit inside the 0x7 mask, so every part of executeBindings
            // runs.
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 3:
                setData((AccountItemSpacer) variable);
                return true;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setData(AccountItemSpacer Data) {
        this.mData = Data;
        synchronized (this) {
            // 0x2 marks a new item and also falls in 0x7.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public AccountItemSpacer getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeDataHeightRes((android.databinding.ObservableField<Integer>) object, fieldId);
        }
        return false;
    }

    /**
     * A whole-value change (fieldId 0) sets 0x1 and returns true so a rebind follows.
     */
    private boolean onChangeDataHeightRes(android.databinding.ObservableField<Integer> DataHeightRes, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The snapshot and reset happen under the lock, so changes made while the view updates
            // set bits for a later pass.
            mDirtyFlags = 0;
        }
        java.lang.Integer dataHeightResGet = null;
        int dataHeightResUnboxJavaLangIntegerDataHeightResGet = 0;
        android.databinding.ObservableField<java.lang.Integer> dataHeightRes = null;
        boolean dataJavaLangObjectNull = false;
        com.tallavik.cux.activity.account.databinding.AccountItemSpacer data = mData;

        // 0x7 covers heightRes (0x1), the item (0x2) and full refresh (0x4).
        if ((dirtyFlags & 0x7L) != 0) {


                // read Data != null
                dataJavaLangObjectNull = (data) != (null);
            if ((dirtyFlags & 0x7L) != 0) {
                if (dataJavaLangObjectNull) {
                        // 0x10 and 0x8 are set only in the local copy. They record which branch of
                        // the null check was taken, so later blocks can test for it.
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // Example: setData with a spacer gives 0x2, and since the item is not null the local flags
        // become 0x12. 0x12 & 0x10 is not 0, so heightRes is read and listened to under id 0.
        if ((dirtyFlags & 0x10L) != 0) {

                if (data != null) {
                    // read Data.heightRes
                    dataHeightRes = data.heightRes;
                }
                updateRegistration(0, dataHeightRes);


                if (dataHeightRes != null) {
                    // read Data.heightRes.get()
                    dataHeightResGet = dataHeightRes.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

                // read DynamicUtil.safeUnbox((Data != null) ? Data.heightRes.get() : 0)
                dataHeightResUnboxJavaLangIntegerDataHeightResGet = DynamicUtil.safeUnbox(Integer.valueOf(dataJavaLangObjectNull ? dataHeightResGet.intValue() : 0));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The resource id, or 0, goes to BindingAdapters.setSpacerHeight.
            BindingAdapters.setSpacerHeight(this.spacerView, dataHeightResUnboxJavaLangIntegerDataHeightResGet);
        }
    }

    public static AccountItemSpacerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemSpacerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AccountItemSpacerBinding>inflate(inflater, R.layout.cux_account_item_spacer, root, attachToRoot, bindingComponent);
    }

    public static AccountItemSpacerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemSpacerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cux_account_item_spacer, null, false), bindingComponent);
    }

    public static AccountItemSpacerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemSpacerBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag string, or this throws.
        if (!"layout/cux_account_item_spacer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountItemSpacerBinding(bindingComponent, view);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.heightRes
        flag 1 (0x2L): data
        flag 2 (0x4L): null
        flag 3 (0x8L): data != null ? data.heightRes.get() : 0, data == null
        flag 4 (0x10L): data != null ? data.heightRes.get() : 0, data != null
    flag mapping end*/
}
