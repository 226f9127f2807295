/*
 * Binds the five views of a profile navigation row (container, icon, title, subtitle and
 * right-hand text) to the observable fields of one ProfileNavItemSubtitleRightText data object.
 * Each observable field has its own listener slot, 0 to 5, and a change in a slot sets one bit in
 * a dirty-flag mask. setData sets bit 0x40 and invalidateAll sets 0x80. executeBindings takes and
 * clears the mask under the object lock, re-reads only the fields whose own bit or the data or
 * full-refresh bit is set, and pushes those values into the views. The static inflate and bind
 * methods all end in the constructor, which schedules the first full pass.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.os.Build;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.razer.wifi.R;

public class ProfileNavItemSubtitleRightTextBinding extends ViewDataBinding {
    /**
     * Both are null: the layout has no included layouts and no views found by id alone, so
     * mapBindings returns only the five tagged views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final LinearLayout profileNavItemContainer;
    public final SimpleDraweeView profileNavItemIcon;
    public final TextView profileNavItemRightText;
    public final TextView profileNavItemSubtitle;
    public final TextView profileNavItemTitle;
    // variables
    private ProfileNavItemSubtitleRightText mData;

    /**
     * Builds the binding over a root that is already inflated and whose bound child views carry
     * binding tags.
     */
    public ProfileNavItemSubtitleRightTextBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 passed to the superclass is the number of observable-field listener slots. It
        // matches the six cases in onFieldChange and the six updateRegistration calls in
        // executeBindings.
        super(bindingComponent, root, 6);
        // mapBindings collects the 5 bound views into an array by tag index. The casts below rely
        // on index 0 being the root container, 1 the icon, 2 the title, 3 the subtitle and 4 the
        // right text.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.profileNavItemContainer = (android.widget.LinearLayout) bindings[0];
        // Each view's binding tag is cleared once the view has been picked up, so the tags serve
        // only for this lookup.
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemIcon = (com.facebook.drawee.view.SimpleDraweeView) bindings[1];
        this.profileNavItemIcon.setTag(null);
        this.profileNavItemRightText = (android.widget.TextView) bindings[4];
        this.profileNavItemRightText.setTag(null);
        this.profileNavItemSubtitle = (android.widget.TextView) bindings[3];
        this.profileNavItemSubtitle.setTag(null);
        this.profileNavItemTitle = (android.widget.TextView) bindings[2];
        this.profileNavItemTitle.setTag(null);
        // Tags the root with this binding so the view can later be mapped back to it.
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the mask with 0x80 rather than ORing into it. Every mask that executeBindings tests
     * contains 0x80, so the next pass refreshes all five views whatever was pending before.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Reports pending work while any dirty bit remains, that is, between a change and the next
     * executeBindings, which clears the mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps variable id 3 to the data variable. Any other id leaves the binding unchanged and
     * returns false, telling the caller the variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
        case 3 :
            setData((ProfileNavItemSubtitleRightText) variable);
            break;
        default:
            variableSet = false;
            break;
        }
        return variableSet;
    }

    /**
     * Stores the new data object and sets bit 0x40, which every view's mask includes. The next
     * pass therefore re-reads every field from the new object and moves each listener slot to that
     * object's fields. Passing null leaves all texts null, elevation 0 and both visibilities GONE
     * after the next pass.
     */
    public void setData(ProfileNavItemSubtitleRightText Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // The property notification for id 3 goes out before the rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public ProfileNavItemSubtitleRightText getData() {
        return mData;
    }

    /**
     * Dispatches a change from listener slot localFieldId to its handler. The slot numbers follow
     * the updateRegistration calls in executeBindings: 0 elevation, 1 title, 2 subtitle, 3
     * rightText, 4 isIconVisible, 5 isSubtitleVisible. An unknown slot returns false, so no rebind
     * is requested.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataElevation((ObservableField<Float>) object, fieldId);
            case 1 :
                return onChangeDataTitle((ObservableField<SpannableString>) object, fieldId);
            case 2 :
                return onChangeDataSubtitle((ObservableField<SpannableString>) object, fieldId);
            case 3 :
                return onChangeDataRightText((ObservableField<SpannableString>) object, fieldId);
            case 4 :
                return onChangeDataIsIconVisible((ObservableField<Boolean>) object, fieldId);
            case 5 :
                return onChangeDataIsSubtitleVisible((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to fieldId 0, the id an ObservableField reports when its whole
     * value changes, and sets the one dirty bit for its field: 0x1 here, then 0x2, 0x4, 0x8, 0x10
     * and 0x20 in the next five handlers. Returning true lets the base class schedule a rebind.
     */
    private boolean onChangeDataElevation(ObservableField<Float> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataTitle(ObservableField<SpannableString> Data, int fieldId) {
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
    private boolean onChangeDataSubtitle(ObservableField<SpannableString> Data, int fieldId) {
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
    private boolean onChangeDataRightText(ObservableField<SpannableString> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataIsIconVisible(ObservableField<Boolean> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataIsSubtitleVisible(ObservableField<Boolean> Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the rebind pass and turns the pending dirty bits into view updates.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and zeroed under the lock. A field change that arrives during the
        // pass then sets fresh bits for the following pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataIsSubtitleVisibleViewVISIBLEViewGONE = 0;
        int dataIsIconVisibleViewVISIBLEViewGONE = 0;
        java.lang.Boolean dataIsSubtitleVisibleGet = null;
        android.databinding.ObservableField<java.lang.Float> dataElevation = null;
        android.databinding.ObservableField<android.text.SpannableString> dataTitle = null;
        android.databinding.ObservableField<android.text.SpannableString> dataSubtitle = null;
        float dataElevationGet = 0.0f;
        android.databinding.ObservableField<android.text.SpannableString> dataRightText = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsIconVisible = null;
        java.lang.Boolean dataIsIconVisibleGet = null;
        android.text.SpannableString dataTitleGet = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsSubtitleVisible = null;
        java.lang.Float dataElevationGet$1 = null;
        android.text.SpannableString dataSubtitleGet = null;
        android.text.SpannableString dataRightTextGet = null;
        com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitleRightText data = mData;

        // 0xff covers the six field bits plus the data bit (0x40) and the full-refresh bit (0x80).
        // If none is set, nothing is read.
        if ((dirtyFlags & 0xffL) != 0) {
            // Each block tests its own field bit together with 0xc0. For example, a title change
            // sets 0x2: 0x2 & 0xc2 is nonzero while 0x2 & 0xc1 is zero, so only the title is
            // re-read and only the title view is updated.
            if((dirtyFlags & 0xc1L) != 0) {


                    if (data != null) {
                        // read data.elevation
                        dataElevation = data.elevation;
                    }
                    // updateRegistration moves listener slot 0 to the elevation field of the
                    // current data, or clears it when that field is null. Changes to a replaced
                    // data object's field then no longer reach this binding.
                    updateRegistration(0, dataElevation);


                    if (dataElevation != null) {
                        // read data.elevation.get()
                        dataElevationGet$1 = dataElevation.get();
                    }


                    // read safeUnbox(data.elevation.get())
                    dataElevationGet = DynamicUtil.safeUnbox(dataElevationGet$1);
            }
            if((dirtyFlags & 0xc2L) != 0) {


                    if (data != null) {
                        // read data.title
                        dataTitle = data.title;
                    }
                    updateRegistration(1, dataTitle);


                    if (dataTitle != null) {
                        // read data.title.get()
                        dataTitleGet = dataTitle.get();
                    }
            }
            if((dirtyFlags & 0xc4L) != 0) {


                    if (data != null) {
                        // read data.subtitle
                        dataSubtitle = data.subtitle;
                    }
                    updateRegistration(2, dataSubtitle);


                    if (dataSubtitle != null) {
                        // read data.subtitle.get()
                        dataSubtitleGet = dataSubtitle.get();
                    }
            }
            if((dirtyFlags & 0xc8L) != 0) {


                    if (data != null) {
                        // read data.rightText
                        dataRightText = data.rightText;
                    }
                    updateRegistration(3, dataRightText);


                    if (dataRightText != null) {
                        // read data.rightText.get()
                        dataRightTextGet = dataRightText.get();
                    }
            }
            if((dirtyFlags & 0xd0L) != 0) {


                    if (data != null) {
                        // read data.isIconVisible
                        dataIsIconVisible = data.isIconVisible;
                    }
                    updateRegistration(4, dataIsIconVisible);


                    if (dataIsIconVisible != null) {
                        // read data.isIconVisible.get()
                        dataIsIconVisibleGet = dataIsIconVisible.get();
                    }


                    // read safeUnbox(data.isIconVisible.get())
                    boolean dataIsIconVisibleGetJavaLangBooleanFalse = DynamicUtil.safeUnbox(dataIsIconVisibleGet);
                if((dirtyFlags & 0xd0L) != 0) {
                    if(dataIsIconVisibleGetJavaLangBooleanFalse) {
                            dirtyFlags |= 0x200L;
                    } else {
                            dirtyFlags |= 0x100L;
                    }
                }
                    // read safeUnbox(data.isIconVisible.get()) ? View.VISIBLE : View.GONE
                    dataIsIconVisibleViewVISIBLEViewGONE = ((dataIsIconVisibleGetJavaLangBooleanFalse) ? (View.VISIBLE) : (View.GONE));
            }
            // Follows the same pattern for isSubtitleVisible in slot 5. False or null sets GONE,
            // so the subtitle then takes no layout space.
            if((dirtyFlags & 0xe0L) != 0) {


                    if (data != null) {
                        // read data.isSubtitleVisible
                        dataIsSubtitleVisible = data.isSubtitleVisible;
                    }
                    updateRegistration(5, dataIsSubtitleVisible);


                    if (dataIsSubtitleVisible != null) {
                        // read data.isSubtitleVisible.get()
                        dataIsSubtitleVisibleGet = dataIsSubtitleVisible.get();
                    }


                    // read safeUnbox(data.isSubtitleVisible.get())
                    boolean dataIsSubtitleVisibleGetJavaLangBooleanFalse = DynamicUtil.safeUnbox(dataIsSubtitleVisibleGet);
                if((dirtyFlags & 0xe0L) != 0) {
                    if(dataIsSubtitleVisibleGetJavaLangBooleanFalse) {
                            dirtyFlags |= 0x800L;
                    } else {
                            dirtyFlags |= 0x400L;
                    }
                }
                    // read safeUnbox(data.isSubtitleVisible.get()) ? View.VISIBLE : View.GONE
                    dataIsSubtitleVisibleViewVISIBLEViewGONE = ((dataIsSubtitleVisibleGetJavaLangBooleanFalse) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // The views are written only after all reads, each under the same mask used for its read,
        // so a view is touched only when its source value was re-read.
        if ((dirtyFlags & 0xc1L) != 0) {

                // setElevation exists only from API 21. On older devices the elevation is read and
                // its listener registered, but it is not applied.
                if (getBuildSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                    this.profileNavItemContainer.setElevation(dataElevationGet);
                }
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.profileNavItemIcon.setVisibility(dataIsIconVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            TextViewBindingAdapter.setText(this.profileNavItemRightText, dataRightTextGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            TextViewBindingAdapter.setText(this.profileNavItemSubtitle, dataSubtitleGet);
        }
        // The subtitle gets its text and its visibility under two separate masks, so either can
        // change without rewriting the other.
        if ((dirtyFlags & 0xe0L) != 0) {

            this.profileNavItemSubtitle.setVisibility(dataIsSubtitleVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            TextViewBindingAdapter.setText(this.profileNavItemTitle, dataTitleGet);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.elevation
        flag 1 (0x2L): data.title
        flag 2 (0x4L): data.subtitle
        flag 3 (0x8L): data.rightText
        flag 4 (0x10L): data.isIconVisible
        flag 5 (0x20L): data.isSubtitleVisible
        flag 6 (0x40L): data
        flag 7 (0x80L): null
        flag 8 (0x100L): data.isIconVisible ? View.VISIBLE : View.GONE
        flag 9 (0x200L): data.isIconVisible ? View.VISIBLE : View.GONE
        flag 10 (0x400L): data.isSubtitleVisible ? View.VISIBLE : View.GONE
        flag 11 (0x800L): data.isSubtitleVisible ? View.VISIBLE : View.GONE
    flag mapping end*/
    public static ProfileNavItemSubtitleRightTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the application's default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSubtitleRightTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates the row layout through DataBindingUtil, which creates this binding for the
        // layout. With attachToRoot false, root only supplies layout parameters.
        return (ProfileNavItemSubtitleRightTextBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.cux_profile_nav_item_subtitle_right_text, root, attachToRoot, bindingComponent);
    }
    public static ProfileNavItemSubtitleRightTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSubtitleRightTextBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root view gets no parent layout parameters, then binds
        // it.
        return bind(inflater.inflate(R.layout.cux_profile_nav_item_subtitle_right_text, null, false), bindingComponent);
    }
    public static ProfileNavItemSubtitleRightTextBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSubtitleRightTextBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view whose tag marks it as the root of this layout. Any other tag,
        // including null, throws a RuntimeException that names the tag found.
        if (!"layout/cux_profile_nav_item_subtitle_right_text_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemSubtitleRightTextBinding(bindingComponent, view);
    }
}
