/*
 * Binds a ProfileNavItemSubtitle model to the cux_profile_nav_item_subtitle layout, which has a
 * container, an icon view and title and subtitle text views. setData and changes in the model's
 * five observable fields set bits in mDirtyFlags and request a rebind. The data binding framework
 * then calls executeBindings, which takes and clears those bits and updates only the views whose
 * bits are set. Each field read also re-registers that field under a local id, so its later
 * changes come back through onFieldChange. After construction, mDirtyFlags is read and written
 * only under the instance lock.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ProfileNavItemSubtitleBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Views taken from mapBindings by index 0 to 3 (title is 2, subtitle is 3); the constructor
     * clears their tags.
     */
    public final LinearLayout profileNavItemContainer;
    public final SimpleDraweeView profileNavItemIcon;
    public final TextView profileNavItemSubtitle;
    public final TextView profileNavItemTitle;
    /**
     * Model last passed to setData; executeBindings reads it once, outside the lock.
     */
    private ProfileNavItemSubtitle mData;
    /**
     * Bits: 0x1 elevation, 0x2 title, 0x4 subtitle, 0x8 isIconVisible, 0x10 isSubtitleVisible,
     * 0x20 the data object itself, 0x40 full invalidation. The value starts with every bit set
     * until invalidateAll in the constructor replaces it with 0x40.
     */
    private long mDirtyFlags = -1;

    public ProfileNavItemSubtitleBinding(DataBindingComponent bindingComponent, View root) {
        // 5 is the number of observable fields tracked, matching local ids 0 to 4 in
        // updateRegistration and onFieldChange; mapBindings collects 4 views from the layout.
        super(bindingComponent, root, 5);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.profileNavItemContainer = (LinearLayout) bindings[0];
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemIcon = (SimpleDraweeView) bindings[1];
        this.profileNavItemIcon.setTag(null);
        this.profileNavItemSubtitle = (TextView) bindings[3];
        this.profileNavItemSubtitle.setTag(null);
        this.profileNavItemTitle = (TextView) bindings[2];
        this.profileNavItemTitle.setTag(null);
        // setRootTag attaches this binding to the root view after the mapped views' tags are
        // cleared.
        setRootTag(root);
        // The first pass runs before setData: with mData null every block takes defaults, so
        // elevation is 0f, both texts are null and both visibilities are GONE (0x8).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x40 is part of every mask in executeBindings (0x61, 0x62, 0x64, 0x68, 0x70), so
                // the next pass rewrites every view.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means some view still awaits an update.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // 3 is the variable id for data, the same id that setData passes to
            // notifyPropertyChanged; any other id returns false and changes nothing.
            case 3 :
                setData((ProfileNavItemSubtitle) variable);
                variableSet= true;
                break;
            default:
                variableSet= false;
                break;
        }
        return variableSet;
    }

    public void setData(ProfileNavItemSubtitle Data) {
        this.mData = Data;
        synchronized(this) {
            // 0x20 is part of every mask in executeBindings, so a new model refreshes all views
            // and moves every field registration onto the new model's fields.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public ProfileNavItemSubtitle getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings: 0 elevation, 1
        // title, 2 subtitle, 3 isIconVisible, 4 isSubtitleVisible. Returning true reports a change
        // that needs a rebind; unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeDataElevation((ObservableField<Float>) object, fieldId);
            case 1 :
                return onChangeDataTitle((ObservableField<SpannableString>) object, fieldId);
            case 2 :
                return onChangeDataSubtitle((ObservableField<SpannableString>) object, fieldId);
            case 3 :
                return onChangeDataIsIconVisible((ObservableField<Boolean>) object, fieldId);
            case 4 :
                return onChangeDataIsSubtitleVisible((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 marks bit 0x1; any other id leaves the flags alone and returns false.
     */
    private boolean onChangeDataElevation(ObservableField<Float> DataElevation, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    /**
     * Same pattern for the title, which marks bit 0x2.
     */
    private boolean onChangeDataTitle(ObservableField<SpannableString> DataTitle, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    /**
     * Same pattern for the subtitle, which marks bit 0x4.
     */
    private boolean onChangeDataSubtitle(ObservableField<SpannableString> DataSubtitle, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }
    /**
     * Same pattern for isIconVisible, which marks bit 0x8.
     */
    private boolean onChangeDataIsIconVisible(ObservableField<Boolean> DataIsIconVisible, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    /**
     * Same pattern for isSubtitleVisible, which marks bit 0x10.
     */
    private boolean onChangeDataIsSubtitleVisible(ObservableField<Boolean> DataIsSubtitleVisible, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a change that arrives during this pass
        // sets fresh bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float dataElevationGet = 0f;
        android.databinding.ObservableField<Float> dataElevation = null;
        java.lang.Boolean dataIsIconVisibleGet = null;
        int dataIsIconVisibleProfileNavItemIconAndroidViewVisibleViewGONE = 0;
        android.text.SpannableString dataSubtitleGet = null;
        android.databinding.ObservableField<android.text.SpannableString> dataTitle = null;
        int dataIsSubtitleVisibleProfileNavItemSubtitleAndroidViewVisibleViewGONE = 0;
        android.databinding.ObservableField<android.text.SpannableString> dataSubtitle = null;
        java.lang.Boolean dataIsSubtitleVisibleGet = null;
        boolean dataIsSubtitleVisibleGet2 = false;
        android.databinding.ObservableField<java.lang.Boolean> dataIsIconVisible = null;
        android.databinding.ObservableField<java.lang.Boolean> dataIsSubtitleVisible = null;
        android.text.SpannableString dataTitleGet = null;
        com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitle data = mData;
        boolean dataIsIconVisibleGet1 = false;

        // Mask 0x61 is elevation 0x1 plus data 0x20 plus full 0x40; a title change alone gives 0x2
        // & 0x61 == 0, so this block is skipped.
        if ((dirtyFlags & 0x61L) != 0) {


                if (data != null) {
                    // read data.elevation
                    dataElevation = data.elevation;
                }
                // Runs even when dataElevation is null, e.g. after setData(null), which drops the
                // earlier registration for id 0.
                updateRegistration(0, dataElevation);


                // A null field leaves dataElevationGet at 0f, and safeUnbox turns a null value
                // into 0f as well.
                if (dataElevation != null) {
                    // read android.databinding.DynamicUtil.safeUnbox(data.elevation.get())
                    dataElevationGet = DynamicUtil.safeUnbox(dataElevation.get());
                }
        }
        if ((dirtyFlags & 0x62L) != 0) {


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
        if ((dirtyFlags & 0x64L) != 0) {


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
        // A null field or a null value unboxes to false, which gives GONE (0x8); true gives
        // VISIBLE (0x0).
        if ((dirtyFlags & 0x68L) != 0) {


                if (data != null) {
                    // read data.isIconVisible
                    dataIsIconVisible = data.isIconVisible;
                }
                updateRegistration(3, dataIsIconVisible);


                if (dataIsIconVisible != null) {
                    // read data.isIconVisible.get()
                    dataIsIconVisibleGet = dataIsIconVisible.get();
                }


                // read android.databinding.DynamicUtil.safeUnbox(data.isIconVisible.get())
                dataIsIconVisibleGet1 = DynamicUtil.safeUnbox(dataIsIconVisibleGet);
            if((dirtyFlags & 0x68L) != 0) {
                if(dataIsIconVisibleGet1) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read android.databinding.DynamicUtil.safeUnbox(data.isIconVisible.get()) ? View.VISIBLE : View.GONE
                dataIsIconVisibleProfileNavItemIconAndroidViewVisibleViewGONE = ((dataIsIconVisibleGet1) ? (0x0) : (0x8));
        }
        // Same steps for isSubtitleVisible under mask 0x70: a model built with isIconVisible false
        // stores false here, which gives 0x8 and hides the subtitle view.
        if ((dirtyFlags & 0x70L) != 0) {


                if (data != null) {
                    // read data.isSubtitleVisible
                    dataIsSubtitleVisible = data.isSubtitleVisible;
                }
                updateRegistration(4, dataIsSubtitleVisible);


                if (dataIsSubtitleVisible != null) {
                    // read data.isSubtitleVisible.get()
                    dataIsSubtitleVisibleGet = dataIsSubtitleVisible.get();
                }


                // read android.databinding.DynamicUtil.safeUnbox(data.isSubtitleVisible.get())
                dataIsSubtitleVisibleGet2 = DynamicUtil.safeUnbox(dataIsSubtitleVisibleGet);
            if((dirtyFlags & 0x70L) != 0) {
                if(dataIsSubtitleVisibleGet2) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read android.databinding.DynamicUtil.safeUnbox(data.isSubtitleVisible.get()) ? View.VISIBLE : View.GONE
                dataIsSubtitleVisibleProfileNavItemSubtitleAndroidViewVisibleViewGONE = ((dataIsSubtitleVisibleGet2) ? (0x0) : (0x8));
        }
        // batch finished
        if ((dirtyFlags & 0x61L) != 0) {
            // setElevation exists only from API level 21, so on older builds the elevation is read
            // and registered but never applied.
            if (getBuildSdkInt() >= 21) {

                this.profileNavItemContainer.setElevation(dataElevationGet);
            }
        }
        // All view writes follow the reads, and each uses the same mask as its read block, so a
        // view is touched only when its value was recomputed in this pass.
        if ((dirtyFlags & 0x68L) != 0) {

            this.profileNavItemIcon.setVisibility(dataIsIconVisibleProfileNavItemIconAndroidViewVisibleViewGONE);
        }
        // Subtitle text and subtitle visibility have separate masks, so a visibility change (0x10)
        // alone leaves the text untouched.
        if ((dirtyFlags & 0x64L) != 0) {

            TextViewBindingAdapter.setText(this.profileNavItemSubtitle, dataSubtitleGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            this.profileNavItemSubtitle.setVisibility(dataIsSubtitleVisibleProfileNavItemSubtitleAndroidViewVisibleViewGONE);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            TextViewBindingAdapter.setText(this.profileNavItemTitle, dataTitleGet);
        }
    }
    /**
     * The overloads without a component use the default DataBindingComponent.
     */
    public static ProfileNavItemSubtitleBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSubtitleBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding for it.
        return android.databinding.DataBindingUtil.<ProfileNavItemSubtitleBinding>inflate(inflater, com.razer.wifi.R.layout.cux_profile_nav_item_subtitle, root, attachToRoot, bindingComponent);
    }
    public static ProfileNavItemSubtitleBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSubtitleBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, which checks the root's tag.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_profile_nav_item_subtitle, null, false), bindingComponent);
    }
    public static ProfileNavItemSubtitleBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSubtitleBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from any other layout fails here with a
        // RuntimeException.
        if (!"layout/cux_profile_nav_item_subtitle_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemSubtitleBinding(bindingComponent, view);
    }
}
