/*
 * Binds an AccountItem to a button row: the item's main text goes on the inner button, its subtext
 * on the text view, and its elevation on the root layout. setData, or a change in one of the three
 * registered observable fields, sets a bit and requests a rebind. executeBindings takes and clears
 * the bits, re-reads only the flagged fields and updates their views. The item's visibility fields
 * are not read here.
 */
package com.tallavik.cux.activity.account.databinding;

import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.tallavik.cux.R;

public class AccountItemButtonBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Lets the constructor find the LinearLayout container by id in slot 3; no value is bound
        // to it.
        sViewsWithIds.put(R.id.account_item_container, 3);
    }
    // views
    public final android.widget.LinearLayout accountItemContainer;
    public final android.widget.Button accountItemInnerButton;
    public final TextView accountItemMaintext;
    /**
     * The root layout, bound in slot 0, receives the item's elevation.
     */
    private final android.widget.RelativeLayout mboundView0;
    // variables
    private AccountItem mData;

    /**
     * Bits: 0x1 elevation, 0x2 main text, 0x4 subtext, 0x8 data variable, 0x10 full invalidate.
     * These differ from AccountItemBinding's bits, so masks cannot be copied between the two
     * classes.
     */
    private long mDirtyFlags = -1L;

    public AccountItemButtonBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Three observable-field slots (0 to 2) and four view slots.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.accountItemContainer = (android.widget.LinearLayout) bindings[3];
        this.accountItemInnerButton = (android.widget.Button) bindings[2];
        this.accountItemInnerButton.setTag(null);
        this.accountItemMaintext = (TextView) bindings[1];
        this.accountItemMaintext.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every section mask (0x19, 0x1a, 0x1c), so it forces all three fields
                // to be re-read.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only variable id 3, as AccountItemBinding does, so the same setVariable call
        // works on either row type.
        if (3 == variableId) {
            setData((AccountItem) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public void setData(@Nullable AccountItem Data) {
        this.mData = Data;
        synchronized(this) {
            // 0x8 is in every section mask, so a new item re-reads all three fields and moves the
            // listener registrations to it.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public AccountItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 2 here is the subtext; in AccountItemBinding slot 2 is visibility.
        switch (localFieldId) {
            case 0 :
                return onChangeDataElevation((android.databinding.ObservableField<java.lang.Float>) object, fieldId);
            case 1 :
                return onChangeDataMainText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataSubText((android.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataElevation(android.databinding.ObservableField<java.lang.Float> DataElevation, int fieldId) {
        // Only fieldId 0 marks a bit and returns true, in this handler and the two below.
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
    private boolean onChangeDataSubText(android.databinding.ObservableField<android.text.SpannableString> DataSubText, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot-and-clear under the lock so changes arriving during the bind are kept for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float dataElevationGetUnboxed = 0f;
        java.lang.Float dataElevationGet = null;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        android.databinding.ObservableField<java.lang.String> dataMainText = null;
        com.tallavik.cux.activity.account.databinding.AccountItem Data = mData;
        android.text.SpannableString dataSubTextGet = null;
        java.lang.String dataMainTextGet = null;
        android.databinding.ObservableField<android.text.SpannableString> dataSubText = null;

        // 0x1f covers bits 0x1 to 0x10; with none set nothing is read or written.
        if ((dirtyFlags & 0x1fL) != 0) {

                if ((dirtyFlags & 0x19L) != 0) {

                        if (Data != null) {
                            // read Data.elevation
                            dataElevation = Data.elevation;
                        }
                        updateRegistration(0, dataElevation);

                        if (dataElevation != null) {
                            // read Data.elevation.get()
                            dataElevationGet = dataElevation.get();
                        }

                        dataElevationGetUnboxed = DynamicUtil.safeUnbox(dataElevationGet);
                }
                // Example: a main-text change gives dirtyFlags 0x2; only 0x2 & 0x1a is nonzero, so
                // only the button text is updated.
                if ((dirtyFlags & 0x1aL) != 0) {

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
                if ((dirtyFlags & 0x1cL) != 0) {

                        if (Data != null) {
                            // read Data.subText
                            dataSubText = Data.subText;
                        }
                        // Runs with a null field too, so a listener on the old item's subtext is
                        // dropped.
                        updateRegistration(2, dataSubText);

                        if (dataSubText != null) {
                            // read Data.subText.get()
                            dataSubTextGet = dataSubText.get();
                        }
                }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Button is a TextView, so the TextView adapter sets the item's main text as the
            // button label.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemInnerButton, dataMainTextGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The view named accountItemMaintext shows the item's subtext, a SpannableString.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemMaintext, dataSubTextGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // View.setElevation exists from API 21; older builds skip it.
            if (getBuildSdkInt() >= 21) {

                    this.mboundView0.setElevation(dataElevationGetUnboxed);
            }
        }
    }

    @NonNull
    public static AccountItemButtonBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static AccountItemButtonBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (AccountItemButtonBinding)android.databinding.DataBindingUtil.<AccountItemButtonBinding>inflate(inflater, com.razer.wifi.R.layout.cux_account_item_button, root, attachToRoot, bindingComponent);
    }
    @Nullable
    public static AccountItemButtonBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static AccountItemButtonBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_account_item_button, null, false), bindingComponent);
    }
    @Nullable
    public static AccountItemButtonBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static AccountItemButtonBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag, otherwise bind throws.
        if (!"layout/cux_account_item_button_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountItemButtonBinding(bindingComponent, view);
    }
}
