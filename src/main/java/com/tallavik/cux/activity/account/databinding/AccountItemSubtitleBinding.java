/*
 * Binds a list-item layout, made of a container, a title, a subtext and an icon, to the observable
 * fields of an AccountItemSubtitle. Setting the data or changing any of its fields sets a bit in
 * mDirtyFlags and asks for a rebind. executeBindings then takes and clears those bits, reads again
 * only the fields whose bits are set, moves each field's listener onto the current object and
 * pushes the values to the views. The static inflate and bind methods build the binding from the
 * cux_account_item_subtitle layout, and bind checks the root view's tag first. mDirtyFlags is
 * shared state, guarded by synchronizing on the instance.
 */
package com.tallavik.cux.activity.account.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.razer.wifi.R;

public class AccountItemSubtitleBinding extends ViewDataBinding {

    /**
     * With no included layouts and no extra id views, mapBindings finds only the tagged views of
     * this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    public final TextView accountItemSubtext;
    public final TextView accountItemTitle;
    public final LinearLayout profileNavItemContainer;
    public final ImageView profileNavItemIcon;
    /**
     * May be null; executeBindings then falls back to null text, null drawable, zero elevation and
     * INVISIBLE.
     */
    private AccountItemSubtitle mData;
    /**
     * Bits 0x1–0x20 stand for the six observable fields, 0x40 for the data object and 0x80 for a
     * full invalidate. Starting at -1 keeps hasPendingBindings true until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public AccountItemSubtitleBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 is the number of listener slots, matching the slots 0–5 used by updateRegistration
        // and onFieldChange.
        super(bindingComponent, root, 6);
        // The layout has 4 bound views; bindings[0..3] are the container, title, subtext and icon,
        // in the order the casts below take them.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.accountItemSubtext = (TextView) bindings[2];
        // Clears the binding tag left on each view once the view is mapped.
        this.accountItemSubtext.setTag(null);
        this.accountItemTitle = (TextView) bindings[1];
        this.accountItemTitle.setTag(null);
        this.profileNavItemContainer = (LinearLayout) bindings[0];
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemIcon = (ImageView) bindings[3];
        this.profileNavItemIcon.setTag(null);
        // Lets DataBindingUtil find this binding again from the root view.
        setRootTag(root);
        // Marks everything dirty so the first pass writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every mask in executeBindings includes 0x80, so this one bit makes every group run.
            // Plain assignment is enough because 0x80 already covers any bits it overwrites.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a change that executeBindings has not yet used.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Only variable id 3 is taken as the data object; any other id returns false to show
            // it was not handled.
            case 3 :
                setData((AccountItemSubtitle) variable);
                return true;
        }
        return false;
    }

    public void setData(AccountItemSubtitle Data) {
            // The assignment happens before the lock. Bit 0x40 is in every mask, so a new object
            // refreshes every view and moves all six listeners to its fields.
            this.mData = Data;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        // Tells observers of this binding that its id-3 property changed, then schedules the
        // rebind.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public AccountItemSubtitle getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number that executeBindings passed to updateRegistration, and
        // each cast depends on that pairing: slot 0 is elevation, 1 mainText, 2 icon, 3
        // isIconVisible, 4 isSubTextVisible and 5 subText.
        switch (localFieldId) {
            case 0 :
                return onChangeDataElevation((ObservableField<Float>) object, fieldId);
            case 1 :
                return onChangeDataMainText((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeDataIcon((ObservableField<Drawable>) object, fieldId);
            case 3 :
                return onChangeDataIsIconVisible((ObservableField<Boolean>) object, fieldId);
            case 4 :
                return onChangeDataIsSubTextVisible((ObservableField<Boolean>) object, fieldId);
            case 5 :
                return onChangeDataSubText((ObservableField<SpannableString>) object, fieldId);
        }
        return false;
    }

    /**
     * Every onChange handler marks dirty only for fieldId 0; any other id returns false and marks
     * nothing. Here bit 0x1 wakes the 0xc1 elevation group.
     */
    private boolean onChangeDataElevation(ObservableField<Float> DataElevation, int fieldId) {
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

    /**
     * Bit 0x2 wakes the 0xc2 group, which sets the title text.
     */
    private boolean onChangeDataMainText(ObservableField<String> DataMainText, int fieldId) {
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

    /**
     * Bit 0x4 wakes the 0xc4 group, which sets the icon drawable.
     */
    private boolean onChangeDataIcon(ObservableField<Drawable> DataIcon, int fieldId) {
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

    /**
     * Bit 0x8 wakes the 0xc8 group, which sets the icon's visibility.
     */
    private boolean onChangeDataIsIconVisible(ObservableField<Boolean> DataIsIconVisible, int fieldId) {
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

    /**
     * Bit 0x10 wakes the 0xd0 group, which sets the subtext's visibility.
     */
    private boolean onChangeDataIsSubTextVisible(ObservableField<Boolean> DataIsSubTextVisible, int fieldId) {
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

    /**
     * Bit 0x20 wakes the 0xe0 group, which sets the subtext itself.
     */
    private boolean onChangeDataSubText(ObservableField<SpannableString> DataSubText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // These defaults are what the views receive when data or one of its fields is null.
        long dirtyFlags = 0;
        int dataIsSubTextVisibleViewVISIBLEViewINVISIBLE = 0;
        android.graphics.drawable.Drawable dataIconGet = null;
        java.lang.Float dataElevationGet = null;
        float androidDatabindingDynamicUtilSafeUnboxDataElevationGet = 0;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        java.lang.String dataMainTextGet = null;
        boolean androidDatabindingDynamicUtilSafeUnboxDataIsIconVisibleGet = false;
        int dataIsIconVisibleViewVISIBLEViewINVISIBLE = 0;
        android.databinding.ObservableField<java.lang.String> dataMainText = null;
        android.databinding.ObservableField<android.graphics.drawable.Drawable> dataIcon = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsIconVisible = null;
        AccountItemSubtitle data = mData;
        android.text.SpannableString dataSubTextGet = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsSubTextVisible = null;
        java.lang.Boolean dataIsIconVisibleGet = null;
        android.databinding.ObservableField<android.text.SpannableString> dataSubText = null;
        java.lang.Boolean dataIsSubTextVisibleGet = null;
        boolean androidDatabindingDynamicUtilSafeUnboxDataIsSubTextVisibleGet = false;

        synchronized (this) {
            // Taking and clearing the bits under the lock means a change made while the views are
            // being set marks fresh bits for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0xff covers bits 0–7, every source of change; the 0x100–0x800 bits are only ever added
        // to the local copy later.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 is 0x80|0x40|0x1, so this runs on invalidateAll, on new data or on an elevation
            // change alone.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (data != null) {
                        // read data.elevation
                        dataElevation = data.elevation;
                    }
                    // Moves slot 0's listener to the current elevation field, so later changes
                    // reach onChangeDataElevation. A null field leaves the slot with nothing to
                    // listen to.
                    updateRegistration(0, dataElevation);


                    // If the field is null the value stays null, and safeUnbox turns null into 0f.
                    if (dataElevation != null) {
                        // read data.elevation.get()
                        dataElevationGet = dataElevation.get();
                    }


                    // read DynamicUtil.safeUnbox(data.elevation.get())
                    androidDatabindingDynamicUtilSafeUnboxDataElevationGet = android.databinding.DynamicUtil.safeUnbox(dataElevationGet);
            }
            // Runs for 0x80, 0x40 or a mainText change (0x2); a null field leaves the title text
            // null.
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (data != null) {
                        // read data.mainText
                        dataMainText = data.mainText;
                    }
                    updateRegistration(1, dataMainText);


                    if (dataMainText != null) {
                        // read data.mainText.get()
                        dataMainTextGet = dataMainText.get();
                    }
            }
            // Runs for 0x80, 0x40 or an icon change (0x4); a null field leaves the drawable null.
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (data != null) {
                        // read data.icon
                        dataIcon = data.icon;
                    }
                    updateRegistration(2, dataIcon);


                    if (dataIcon != null) {
                        // read data.icon.get()
                        dataIconGet = dataIcon.get();
                    }
            }
            // Unboxes the flag with null read as false, so the icon is VISIBLE only for true. Both
            // false and null give INVISIBLE, which keeps the icon's space in the layout.
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (data != null) {
                        // read data.isIconVisible
                        dataIsIconVisible = data.isIconVisible;
                    }
                    updateRegistration(3, dataIsIconVisible);


                    if (dataIsIconVisible != null) {
                        // read data.isIconVisible.get()
                        dataIsIconVisibleGet = dataIsIconVisible.get();
                    }


                    // read DynamicUtil.safeUnbox(data.isIconVisible.get())
                    androidDatabindingDynamicUtilSafeUnboxDataIsIconVisibleGet = android.databinding.DynamicUtil.safeUnbox(dataIsIconVisibleGet);
                if((dirtyFlags & 0xc8L) != 0) {
                    if(androidDatabindingDynamicUtilSafeUnboxDataIsIconVisibleGet) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read androidDatabindingDynamicUtilSafeUnboxDataIsIconVisibleGet? View.VISIBLE : View.INVISIBLE
                    dataIsIconVisibleViewVISIBLEViewINVISIBLE = (androidDatabindingDynamicUtilSafeUnboxDataIsIconVisibleGet) ? View.VISIBLE : View.INVISIBLE;
            }
            // The same visibility rule as for the icon: only true shows the subtext, and otherwise
            // it is INVISIBLE and still holds its space.
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (data != null) {
                        // read data.isSubTextVisible
                        dataIsSubTextVisible = data.isSubTextVisible;
                    }
                    updateRegistration(4, dataIsSubTextVisible);


                    if (dataIsSubTextVisible != null) {
                        // read data.isSubTextVisible.get()
                        dataIsSubTextVisibleGet = dataIsSubTextVisible.get();
                    }


                    // read DynamicUtil.safeUnbox(data.isSubTextVisible.get())
                    androidDatabindingDynamicUtilSafeUnboxDataIsSubTextVisibleGet = android.databinding.DynamicUtil.safeUnbox(dataIsSubTextVisibleGet);
                if((dirtyFlags & 0xd0L) != 0) {
                    if(androidDatabindingDynamicUtilSafeUnboxDataIsSubTextVisibleGet) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read androidDatabindingDynamicUtilSafeUnboxDataIsSubTextVisibleGet? View.VISIBLE : View.INVISIBLE
                    dataIsSubTextVisibleViewVISIBLEViewINVISIBLE = (androidDatabindingDynamicUtilSafeUnboxDataIsSubTextVisibleGet) ? View.VISIBLE : View.INVISIBLE;
            }
            // Runs for 0x80, 0x40 or a subText change (0x20).
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (data != null) {
                        // read data.subText
                        dataSubText = data.subText;
                    }
                    updateRegistration(5, dataSubText);


                    if (dataSubText != null) {
                        // read data.subText.get()
                        dataSubTextGet = dataSubText.get();
                    }
            }
        }
        // Each view write uses the same mask as the group that computed its value, so a view is
        // touched only when its value was read again. For example, an elevation change alone (0x1)
        // passes only the 0xc1 tests, and the title is not set again.
        if ((dirtyFlags & 0xe0L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemSubtext, dataSubTextGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.accountItemSubtext.setVisibility(dataIsSubTextVisibleViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountItemTitle, dataMainTextGet);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // View.setElevation exists only from API 21, so on older builds the elevation value is
            // computed but never applied.
            if (getBuildSdkInt() >= 21) {
                this.profileNavItemContainer.setElevation(androidDatabindingDynamicUtilSafeUnboxDataElevationGet);
            }
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            // A null drawable clears the icon.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIcon, dataIconGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            this.profileNavItemIcon.setVisibility(dataIsIconVisibleViewVISIBLEViewINVISIBLE);
        }
    }
    /* flag mapping
        flag 0 (0x1L): data.elevation
        flag 1 (0x2L): data.mainText
        flag 2 (0x4L): data.icon
        flag 3 (0x8L): data.isIconVisible
        flag 4 (0x10L): data.isSubTextVisible
        flag 5 (0x20L): data.subText
        flag 6 (0x40L): data
        flag 7 (0x80L): null
        flag 8 (0x100L): data.isSubTextVisible ? View.VISIBLE : View.INVISIBLE
        flag 9 (0x200L): data.isSubTextVisible ? View.VISIBLE : View.INVISIBLE
        flag 10 (0x400L): data.isIconVisible ? View.VISIBLE : View.INVISIBLE
        flag 11 (0x800L): data.isIconVisible ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/

    public static AccountItemSubtitleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static AccountItemSubtitleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates the layout through DataBindingUtil, which creates this binding for the inflated
        // root.
        return android.databinding.DataBindingUtil.<AccountItemSubtitleBinding>inflate(inflater, R.layout.cux_account_item_subtitle, root, attachToRoot, bindingComponent);
    }
    public static AccountItemSubtitleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static AccountItemSubtitleBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind, so the tag check still applies.
        return bind(inflater.inflate(R.layout.cux_account_item_subtitle, null, false), bindingComponent);
    }
    public static AccountItemSubtitleBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static AccountItemSubtitleBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged as this layout's variant; any other tag, null included,
        // throws before a binding is built.
        if (!"layout/cux_account_item_subtitle_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountItemSubtitleBinding(bindingComponent, view);
    }
}
