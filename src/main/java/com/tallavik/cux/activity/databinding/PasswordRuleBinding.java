/*
 * Ties a password-rule row's views to a PasswordRuleModel: its container, a status icon and a text
 * view. Setting the model or changing its ruleBroken observable sets bits in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears those bits under the object lock and
 * refreshes only the views they affect. The icon shows a red exclamation when ruleBroken holds
 * true and a green check otherwise. The text gets the model's reason value. The static inflate and
 * bind methods are the entry points, and each ends in the constructor.
 */
package com.tallavik.cux.activity.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.cux.R;
import com.tallavik.cux.model.PasswordRuleModel;

public class PasswordRuleBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.ImageView passwordSingleRuleIcon;
    @NonNull
    public final com.tallavik.cux.widgets.textview.RzrTextView passwordSingleRuleText;
    // variables
    @Nullable
    private PasswordRuleModel mData;

    /**
     * Pending-change bits: 0x1 means ruleBroken changed, 0x2 means the model was replaced and 0x4
     * means everything. Starting at -1 marks all bits pending before the first rebind.
     */
    private long mDirtyFlags = -1L;

    public PasswordRuleBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The final argument reserves one observable slot, which becomes local field 0 for
        // data.ruleBroken in onFieldChange.
        super(bindingComponent, root, 1);
        // Collects the three views (container, icon, text) in layout order, so indices 0 to 2
        // match the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tags after mapping means the views no longer carry layout tag strings once
        // bound.
        this.mboundView0.setTag(null);
        this.passwordSingleRuleIcon = (android.widget.ImageView) bindings[1];
        this.passwordSingleRuleIcon.setTag(null);
        this.passwordSingleRuleText = (com.tallavik.cux.widgets.textview.RzrTextView) bindings[2];
        this.passwordSingleRuleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4 rather than OR-ing it in, because 0x4 alone already makes both the
                // icon (mask 0x7) and the text (mask 0x6) refresh.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        switch (variableId) {
        
            // data
            case 3 :
                setData((PasswordRuleModel) variable);
                return true;
        }
        return false;
    }

    public void setData(@Nullable PasswordRuleModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Sets bit 0x2, which refreshes both views. For example, flags 0x2 pass both the 0x7
            // and the 0x6 tests in executeBindings.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that variable 3 changed, before the rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public PasswordRuleModel getData() {
        return mData;
    }




    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the ruleBroken observable registered in executeBindings.
                // Changes from any other slot are ignored.
                return onChangeDataRuleBroken((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataRuleBroken(android.databinding.ObservableField<java.lang.Boolean> DataRuleBroken, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks the icon dirty. Other ids return false and trigger no rebind.
            case 0: {
                synchronized(this) {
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
        // Reads and clears the flags in one locked step. A change that arrives during the rest of
        // this method then sets fresh bits and gets its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            int dataReason = 0;
            boolean dataRuleBrokenAndroidDatabindingDynamicUtilSafeUnboxDataRuleBrokenGet = false;
            android.graphics.drawable.Drawable dataRuleBrokenPasswordSingleRuleIconAndroidDrawableRedCircleExclamationPasswordSingleRuleIconAndroidDrawableGreenCircleCheck = null;
            PasswordRuleModel data = mData;
            java.lang.Boolean dataRuleBrokenGet = null;
            android.databinding.ObservableField<java.lang.Boolean> dataRuleBroken = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // Mask 0x6 is "model replaced or everything". A ruleBroken-only change (0x1) skips
                // re-reading the reason.
                if ((dirtyFlags & 0x6L) != 0) {

                        // A null model leaves dataReason at 0.
                        if (data != null) {
                            // read data.reason
                            dataReason = data.getReason();
                        }
                }

                    if (data != null) {
                        // read data.ruleBroken
                        dataRuleBroken = data.ruleBroken;
                    }
                    // Points observable slot 0 at the current model's ruleBroken, so later set()
                    // calls on it reach onFieldChange. This runs for every 0x7 pass, so replacing
                    // the model moves the listener to the new field.
                    updateRegistration(0, dataRuleBroken);
                    if (dataRuleBroken != null) {
                        // read data.ruleBroken.get()
                        dataRuleBrokenGet = dataRuleBroken.get();
                    }


                    // read DynamicUtil.safeUnbox(data.ruleBroken.get())
                    dataRuleBrokenAndroidDatabindingDynamicUtilSafeUnboxDataRuleBrokenGet = android.databinding.DynamicUtil.safeUnbox(dataRuleBrokenGet);
                if((dirtyFlags & 0x7L) != 0) {
                    // safeUnbox turns a null Boolean into false, so a null model or an unset
                    // ruleBroken shows the green check.
                    if(dataRuleBrokenAndroidDatabindingDynamicUtilSafeUnboxDataRuleBrokenGet) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                    // read data.ruleBroken.get() ? @drawable/red_circle_exclamation : @drawable/green_circle_check
                    dataRuleBrokenPasswordSingleRuleIconAndroidDrawableRedCircleExclamationPasswordSingleRuleIconAndroidDrawableGreenCircleCheck = dataRuleBrokenAndroidDatabindingDynamicUtilSafeUnboxDataRuleBrokenGet ? getDrawableFromResource(passwordSingleRuleIcon, R.drawable.red_circle_exclamation) : getDrawableFromResource(passwordSingleRuleIcon, R.drawable.green_circle_check);
        }
        // Mask 0x7 covers all three change sources, so the icon is refreshed whenever anything
        // changed.
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.passwordSingleRuleIcon, dataRuleBrokenPasswordSingleRuleIconAndroidDrawableRedCircleExclamationPasswordSingleRuleIconAndroidDrawableGreenCircleCheck);
        }
        // A ruleBroken-only change (flags 0x1) fails this 0x6 test, so the text keeps its value.
        if ((dirtyFlags & 0x6L) != 0) {

            // The int overload of setText is used, so reason is passed as a number rather than as
            // text.
            this.passwordSingleRuleText.setText(dataReason);
        }
    }

    @NonNull
    public static PasswordRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PasswordRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which honours root and attachToRoot and returns the
        // binding created for the inflated layout.
        return (PasswordRuleBinding) DataBindingUtil.inflate(inflater, com.razer.wifi.R.layout.cux_password_single_rule, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PasswordRuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PasswordRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the resulting root directly.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_password_single_rule, null, false), bindingComponent);
    }
    @NonNull
    public static PasswordRuleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PasswordRuleBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. Any other view, including one with a null tag, is
        // rejected before the constructor reads its children.
        if (!"layout/cux_password_single_rule_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PasswordRuleBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): data.ruleBroken.get()
        flag 1 (0x2L): data
        flag 2 (0x4L): null
        flag 3 (0x8L): data.ruleBroken.get() ? @drawable/red_circle_exclamation : @drawable/green_circle_check
        flag 4 (0x10L): data.ruleBroken.get() ? @drawable/red_circle_exclamation : @drawable/green_circle_check
    flag mapping end*/
}
