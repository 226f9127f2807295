/*
 * Binds an AccountItem's observable fields to a row layout: a container whose elevation and
 * visibility follow the item, a main text, a subtext with its own visibility, and a continue
 * image. Setting the item, or a change in any of its five registered observable fields, ORs a bit
 * into mDirtyFlags and requests a rebind. executeBindings then takes and clears the flags under
 * the object lock, re-reads only the fields whose bits are set, re-registers listeners on them and
 * pushes the values to the views. The static inflate and bind methods create instances, and bind
 * requires the root view to carry this layout's tag.
 */
package com.tallavik.cux.activity.account.databinding;

import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.tallavik.cux.R;

public class AccountItemBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the continue image's id to slot 3 of the array mapBindings returns so the constructor
     * can find it by id; slots 0 to 2 hold the container and the two text views, whose tags the
     * constructor clears after mapping.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.account_item_continue, 3);
    }
    // views
    public final android.widget.LinearLayout accountItemContainer;
    public final android.widget.ImageView accountItemContinue;
    public final android.widget.TextView accountItemMaintext;
    public final android.widget.TextView accountItemSubtext;
    // variables
    private AccountItem mData;

    /**
     * Bits: 0x1 elevation, 0x2 main text, 0x4 visibility, 0x8 subtext visibility, 0x10 subtext,
     * 0x20 data variable, 0x40 full invalidate. Starting at -1L marks everything dirty until the
     * constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    public AccountItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 5 is the number of observable-field slots that updateRegistration uses in
        // executeBindings (0 to 4), matching the cases in onFieldChange.
        super(bindingComponent, root, 5);
        // 4 is the number of view slots, bindings[0] to bindings[3].
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.accountItemContainer = (android.widget.LinearLayout) bindings[0];
        this.accountItemContainer.setTag(null);
        this.accountItemContinue = (android.widget.ImageView) bindings[3];
        this.accountItemMaintext = (android.widget.TextView) bindings[1];
        this.accountItemMaintext.setTag(null);
        this.accountItemSubtext = (android.widget.TextView) bindings[2];
        this.accountItemSubtext.setTag(null);
        setRootTag(root);
        // Guarantees the first executeBindings reads every field, even before setData has been
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x40 is part of every section mask in executeBindings
                // (0x61, 0x62, 0x64, 0x68, 0x70), so this bit alone forces every field to be
                // re-read and any other pending bits add nothing.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags, and again
            // after any setData or observed field change.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 3 is the only one this binding accepts; any other id returns false so the
        // caller can tell nothing was set. The cast throws ClassCastException if the object is not
        // an AccountItem.
        if (3 == variableId) {
            setData((AccountItem) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    /**
     * Sets bit 0x20, which every section mask includes, so swapping the item re-reads all five
     * fields and moves the listener registrations from the old item's fields to the new one's.
     */
    public void setData(@Nullable AccountItem Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public AccountItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 elevation, 1
        // main text, 2 visibility, 3 subtext visibility, 4 subtext. A true return asks for a
        // rebind; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeDataElevation((android.databinding.ObservableField<java.lang.Float>) object, fieldId);
            case 1 :
                return onChangeDataMainText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataIsVisible((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeDataIsSubTextVisible((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeDataSubText((android.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataElevation(android.databinding.ObservableField<java.lang.Float> DataElevation, int fieldId) {
        // Only fieldId 0 (the whole observable value changed) marks the bit and returns true; any
        // other field id is ignored. The four handlers below follow the same rule, each with its
        // own bit.
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeDataMainText(android.databinding.ObservableField<java.lang.String> DataMainText, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeDataIsVisible(android.databinding.ObservableField<java.lang.Boolean> DataIsVisible, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeDataIsSubTextVisible(android.databinding.ObservableField<java.lang.Boolean> DataIsSubTextVisible, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeDataSubText(android.databinding.ObservableField<android.text.SpannableString> DataSubText, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot-and-clear under the lock, so a field change arriving while the rest of this
        // method runs sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float dataElevationGetUnboxed = 0f;
        java.lang.Float dataElevationGet = null;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        java.lang.String dataMainTextGet = null;
        android.databinding.ObservableField<java.lang.String> dataMainText = null;
        java.lang.Boolean dataIsVisibleGet = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsVisible = null;
        int DataIsVisibleViewVISIBLEViewGONE = 0;
        java.lang.Boolean dataIsSubTextVisibleGet = null;
        android.databinding.ObservableField<java.lang.Boolean> DataIsSubTextVisible = null;
        int DataIsSubTextVisibleViewVISIBLEViewINVISIBLE = 0;
        android.text.SpannableString dataSubTextGet = null;
        android.databinding.ObservableField<android.text.SpannableString> dataSubText = null;
        com.tallavik.cux.activity.account.databinding.AccountItem Data = mData;

        // 0x7f covers bits 0x1 to 0x40; if none is set nothing is read or written.
        if ((dirtyFlags & 0x7fL) != 0) {

                // Example: after only the elevation field changes, dirtyFlags is 0x1; 0x1 & 0x61
                // is nonzero so elevation is re-read, while 0x1 masked with 0x62, 0x64, 0x68 and
                // 0x70 is zero, so the other views are left alone.
                if ((dirtyFlags & 0x61L) != 0) {

                        if (Data != null) {
                            // read Data.elevation
                            dataElevation = Data.elevation;
                        }
                        // Runs even when dataElevation is null, so a listener on a previous item's
                        // field is dropped; a null item leaves every field here null.
                        updateRegistration(0, dataElevation);

                        if (dataElevation != null) {
                            // read Data.elevation.get()
                            dataElevationGet = dataElevation.get();
                        }

                        // safeUnbox turns a null Float into 0f, so a missing item or value gives
                        // zero elevation instead of a NullPointerException.
                        dataElevationGetUnboxed = DynamicUtil.safeUnbox(dataElevationGet);
                }
                if ((dirtyFlags & 0x62L) != 0) {

                        if (Data != null) {
                            // read Data.mainText
                            dataMainText = Data.mainText;
                        }
                        updateRegistration(1, dataMainText);

                        if (dataMainText != null) {
                            // read Data.mainText.get()
                            dataMainTextGet = dataMainText.get();
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {

                        if (Data != null) {
                            // read Data.isVisible
                            dataIsVisible = Data.isVisible;
                        }
                        updateRegistration(2, dataIsVisible);

                        if (dataIsVisible != null) {
                            // read Data.isVisible.get()
                            dataIsVisibleGet = dataIsVisible.get();
                        }

                        // A null or false value unboxes to false, which makes the container GONE
                        // so it takes no layout space.
                        boolean dataIsVisibleGetUnboxed = DynamicUtil.safeUnbox(dataIsVisibleGet);
                    // Re-tests the mask just checked, so it holds here; bits 0x400 and 0x200 are
                    // set on the local copy only, and no later test in this method reads them.
                    if((dirtyFlags & 0x64L) != 0) {
                        if(dataIsVisibleGetUnboxed) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }
                        // read safeUnbox(Data.isVisible.get()) ? View.VISIBLE : View.GONE
                        DataIsVisibleViewVISIBLEViewGONE = ((dataIsVisibleGetUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if ((dirtyFlags & 0x68L) != 0) {

                        if (Data != null) {
                            // read Data.isSubTextVisible
                            DataIsSubTextVisible = Data.isSubTextVisible;
                        }
                        updateRegistration(3, DataIsSubTextVisible);

                        if (DataIsSubTextVisible != null) {
                            // read Data.isSubTextVisible.get()
                            dataIsSubTextVisibleGet = DataIsSubTextVisible.get();
                        }

                        // By contrast with the container, a null or false subtext visibility gives
                        // INVISIBLE, so the subtext still occupies its layout space.
                        boolean dataIsSubTextVisibleGetUnboxed = DynamicUtil.safeUnbox(dataIsSubTextVisibleGet);
                    if((dirtyFlags & 0x68L) != 0) {
                        if(dataIsSubTextVisibleGetUnboxed) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                        // read safeUnbox(Data.isSubTextVisible.get()) ? View.VISIBLE : View.INVISIBLE
                        DataIsSubTextVisibleViewVISIBLEViewINVISIBLE = ((dataIsSubTextVisibleGetUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                }
                if ((dirtyFlags & 0x70L) != 0) {

                        if (Data != null) {
                            // read Data.subText
                            dataSubText = Data.subText;
                        }
                        updateRegistration(4, dataSubText);

                        if (dataSubText != null) {
                            // read Data.subText.get()
                            dataSubTextGet = dataSubText.get();
                        }
                }
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // View.setElevation exists from API 21, so on older builds the value is computed but
            // not applied.
            if (getBuildSdkInt() >= 21) {

                    this.accountItemContainer.setElevation(dataElevationGetUnboxed);
            }
        }
        if ((dirtyFlags & 0x64L) != 0) {

            this.accountItemContainer.setVisibility(DataIsVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemMaintext, dataMainTextGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemSubtext, dataSubTextGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            this.accountItemSubtext.setVisibility(DataIsSubTextVisibleViewVISIBLEViewINVISIBLE);
        }
    }

    @NonNull
    public static AccountItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static AccountItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout and casts the binding that DataBindingUtil creates for it to this
        // class.
        return (AccountItemBinding)android.databinding.DataBindingUtil.<AccountItemBinding>inflate(inflater, com.razer.wifi.R.layout.cux_account_item, root, attachToRoot, bindingComponent);
    }
    @Nullable
    public static AccountItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static AccountItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, so the tag check
        // applies here too.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_account_item, null, false), bindingComponent);
    }
    @Nullable
    public static AccountItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static AccountItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view inflated from any other layout makes bind
        // throw rather than cast its children wrongly.
        if (!"layout/cux_account_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Construction maps the views and schedules the first full rebind.
        return new AccountItemBinding(bindingComponent, view);
    }
}
