/*
 * Binds a ProfileNavItemSwitch model to a row layout that holds an icon, a title, a subtitle and a
 * switch inside a BindableLinearLayout. The static inflate and bind methods build the binding from
 * the cux_profile_nav_item_switch layout, and setData stores the model and marks it dirty. Each of
 * the model's six observable fields is registered under a local id from 0 to 5, and onFieldChange
 * sets that field's bit in mDirtyFlags when it reports a change. executeBindings takes and clears
 * the flags under the lock, reads only the fields whose bits are set, and writes the derived
 * values into the views.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.razer.wifi.R;
import com.tallavik.cux.components.BindableLinearLayout;

/**
 * Dirty bits used throughout: 0x1 elevation, 0x2 iconDrawable, 0x4 title, 0x8 subtitle, 0x10
 * isSubtitleVisible, 0x20 checkedDefault, 0x40 the data variable itself, 0x80 full refresh. Each
 * view's update mask combines its own bit with 0x40 and 0x80.
 */
public class ProfileNavItemSwitchBinding extends ViewDataBinding {

    /**
     * Both are null, so mapBindings gets no included layouts and no id map for additional views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.ImageView profileNavItemIcon;
    // variables
    private ProfileNavItemSwitch mData;

    // General variables
    private long mDirtyFlags = -1L;

    public final TextView profileNavItemSubtitle;
    public final SwitchCompat profileNavItemSwitch;
    public final TextView profileNavItemTitle;
    public final BindableLinearLayout profileNavItemContainer;

    public ProfileNavItemSwitchBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 is the number of local observable ids, 0 to 5, later passed to updateRegistration
        // and received back in onFieldChange.
        super(bindingComponent, root, 6);
        // The 5 is the size of the bindings array: index 0 is the container, 1 the icon, 2 the
        // title, 3 the subtitle and 4 the switch, matching the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);

        this.profileNavItemIcon = (android.widget.ImageView) bindings[1];
        this.profileNavItemIcon.setTag(null);
        this.profileNavItemContainer = (BindableLinearLayout) bindings[0];
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemSubtitle = (TextView) bindings[3];
        this.profileNavItemSubtitle.setTag(null);
        this.profileNavItemSwitch = (SwitchCompat) bindings[4];
        this.profileNavItemSwitch.setTag(null);
        this.profileNavItemTitle = (TextView) bindings[2];
        this.profileNavItemTitle.setTag(null);
        // Stores this binding on the root view so the binding can be found again from that view.
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which is harmless because 0x80 falls inside every per-view
            // mask (0xc1, 0xc2, 0xc4, 0xc8, 0xd0, 0xe0), so all views are rewritten anyway.
            mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings to run later instead of updating the views at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, whether a field change, a new model or a full refresh, counts as
            // pending work.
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
            // Variable id 3 is the data variable. Any other id returns false, so the caller can
            // tell the variable was not taken.
            case 3:
                setData((ProfileNavItemSwitch) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setData(ProfileNavItemSwitch data) {
        this.mData = data;
        synchronized (this) {
            // Bit 0x40 is in every per-view mask, so swapping the model re-reads all six fields
            // and moves every listener registration to the new model's fields.
            mDirtyFlags |= 0x40L;
        }
        // Tells listeners observing this binding that its data variable (id 3) changed.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public ProfileNavItemSwitch getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration in executeBindings, so the ids map
        // to elevation, icon, title, subtitle, subtitle visibility and switch state, in that
        // order.
        switch (localFieldId) {
            case 0:
                return onChangeElevation((ObservableField<Float>) object, fieldId);
            case 1:
                return onChangeIconDrawable((android.databinding.ObservableField<Drawable>) object, fieldId);
            case 2:
                return onChangeTitle((android.databinding.ObservableField<SpannableString>) object, fieldId);
            case 3:
                return onChangeSubtitle((android.databinding.ObservableField<SpannableString>) object, fieldId);
            case 4:
                return onChangeIsSubtitleVisible((android.databinding.ObservableField<Boolean>) object, fieldId);
            case 5:
                return onChangeCheckedDefault((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeElevation(ObservableField<Float> Elevation, int fieldId) {
        // Only fieldId 0, the whole observable changing, marks the row dirty. For example,
        // elevation.set(4f) arrives here and sets 0x1, which the 0xc1 mask in executeBindings then
        // picks up.
        switch (fieldId) {
            case 0:
            {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeIconDrawable(android.databinding.ObservableField<Drawable> IconDrawable, int fieldId) {
        switch (fieldId) {
            case 0:
            {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeTitle(android.databinding.ObservableField<SpannableString> Title, int fieldId) {
        switch (fieldId) {
            case 0:
            {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeSubtitle(android.databinding.ObservableField<SpannableString> Subtitle, int fieldId) {
        switch (fieldId) {
            case 0:
            {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeIsSubtitleVisible(android.databinding.ObservableField<Boolean> IsSubtitleVisible, int fieldId) {
        switch (fieldId) {
            case 0:
            {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeCheckedDefault(ObservableBoolean CheckedDefault, int fieldId) {
        switch (fieldId) {
            case 0:
            {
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
        // Snapshotting and zeroing the flags inside the lock means a field change that arrives
        // mid-pass sets fresh bits for the next rebind instead of being wiped out.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float dataMinHeight = 0f;
        int dataVisibility = 0;
        ProfileNavItemSwitch data = mData;
        android.databinding.ObservableField<Float> dataElevation = null;
        java.lang.Float dataElevationGet = null;
        float dataElevationJavaLangFloat = 0f;
        android.databinding.ObservableField<Drawable> dataIconDrawable = null;
        android.databinding.ObservableField<Boolean> dataIsSubtitleVisible = null;
        boolean dataIsSubtitleVisibleJavaLangBooleanFalse = false;
        android.databinding.ObservableField<SpannableString> dataTitle = null;
        java.lang.Boolean dataIsSubtitleVisibleGet = null;
        int dataIconDrawableNullVFalseVGone = 0;
        android.graphics.drawable.Drawable dataIconDrawableGet = null;
        boolean dataCheckedDefaultGet = false;
        android.text.SpannableString dataTitleGet = null;
        android.databinding.ObservableField<SpannableString> dataSubtitle1 = null;
        android.text.SpannableString dataSubtitleGet = null;
        android.databinding.ObservableBoolean dataCheckedDefault = null;
        boolean dataIconDrawableInt0View8 = false;

        // 0xff covers all eight dirty bits, so an empty mask skips every read.
        if ((dirtyFlags & 0xffL) != 0) {
            // Runs when elevation changed (0x1), the model changed (0x40) or a full refresh is
            // pending (0x80).
            if ((dirtyFlags & 0xc1L) != 0) {
                    // read data.elevation
                    dataElevation = (data != null) ? data.elevation : null;
                    // Attaches this binding's listener for local id 0 to the current elevation
                    // field, so later changes to it return through onFieldChange.
                    updateRegistration(0, dataElevation);
                    // data.elevation.get()
                    dataElevationGet = (dataElevation != null) ? dataElevation.get() : null;
                    // A null model, field or value unboxes to 0f, leaving the container with zero
                    // elevation.
                    dataElevationJavaLangFloat = DynamicUtil.safeUnbox(dataElevationGet);
            }
            // Runs for an icon change (0x2) or a model change or full refresh. A null drawable
            // both clears the image and hides the icon.
            if ((dirtyFlags & 0xc2L) != 0) {
                    // read data.iconDrawable
                    dataIconDrawable = (data != null) ? data.iconDrawable : null;
                    updateRegistration(1, dataIconDrawable);
                    // data.iconDrawable.get()
                    dataIconDrawableGet = (dataIconDrawable != null) ? dataIconDrawable.get() : null;
                    // data.iconDrawable != null
                    dataIconDrawableInt0View8 = (dataIconDrawableGet) != (null);
                if((dirtyFlags & 0xc2L) != 0) {
                    if(dataIconDrawableInt0View8) {
                            dirtyFlags |= 0x2000L;
                    } else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                    // data.iconDrawable != null ? 0 : View.GONE
                    dataIconDrawableNullVFalseVGone = ((dataIconDrawableInt0View8) ? (0) : (android.view.View.GONE));
            }
            // Title (0x4) block. A null model or field leaves the title text null.
            if ((dirtyFlags & 0xc4L) != 0) {
                    // read data.title
                    dataTitle = (data != null) ? data.title : null;
                    updateRegistration(2, dataTitle);
                    // data.title.get()
                    dataTitleGet = (dataTitle != null) ? dataTitle.get() : null;
            }
            // Subtitle (0x8) block. The subtitle's visibility is driven separately by
            // isSubtitleVisible.
            if ((dirtyFlags & 0xc8L) != 0) {
                    // read data.subtitle
                    dataSubtitle1 = (data != null) ? data.subtitle : null;
                    updateRegistration(3, dataSubtitle1);
                    // data.subtitle.get()
                    dataSubtitleGet = (dataSubtitle1 != null) ? dataSubtitle1.get() : null;
            }
            // Subtitle visibility (0x10) block. One boolean drives both the row's minimum height
            // and whether the subtitle is shown.
            if ((dirtyFlags & 0xd0L) != 0) {
                    // read data.isSubtitleVisible
                    dataIsSubtitleVisible = (data != null) ? data.isSubtitleVisible : null;
                    updateRegistration(4, dataIsSubtitleVisible);
                    // data.isSubtitleVisible.get()
                    dataIsSubtitleVisibleGet = (dataIsSubtitleVisible != null) ? dataIsSubtitleVisible.get() : null;
                    // A null flag unboxes to false, so a model without it gets the small_row
                    // height and a hidden subtitle.
                    dataIsSubtitleVisibleJavaLangBooleanFalse = DynamicUtil.safeUnbox(dataIsSubtitleVisibleGet);
                if((dirtyFlags & 0xd0L) != 0) {
                    if(dataIsSubtitleVisibleJavaLangBooleanFalse) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    } else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                }
                    // data.isSubtitleVisible ? @dimen/big_row : @dimen/small_row
                    dataMinHeight = ((dataIsSubtitleVisibleJavaLangBooleanFalse) ? (profileNavItemContainer.getResources().getDimension(R.dimen.big_row)) : (profileNavItemContainer.getResources().getDimension(R.dimen.small_row)));
                    // data.isSubtitleVisible ? View.VISIBLE : View.GONE
                    dataVisibility = ((dataIsSubtitleVisibleJavaLangBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Switch state (0x20) block. A missing checkedDefault field falls back to false.
            if ((dirtyFlags & 0xe0L) != 0) {
                    // read data.checkedDefault
                    dataCheckedDefault = (data != null) ? data.checkedDefault : null;
                    updateRegistration(5, dataCheckedDefault);
                    // data.checkedDefault.get()
                    dataCheckedDefaultGet = (dataCheckedDefault != null) ? dataCheckedDefault.get() : false;
            }
        }
        // Each write below uses the same mask as the read block above that computed its value, so
        // the locals it uses always come from this pass, never their defaults.
        if ((dirtyFlags & 0xc2L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIcon, dataIconDrawableGet);
            // 0 is View.VISIBLE, so the icon shows only when a drawable is present and is
            // otherwise GONE, taking up no space.
            this.profileNavItemIcon.setVisibility(dataIconDrawableNullVFalseVGone);
        }
        // setElevation is applied only on API 21 and above; on older builds the elevation value is
        // computed but ignored.
        if ((dirtyFlags & 0xc1L) != 0) {
            // api target 21

            if (getBuildSdkInt() >= 21) { this.profileNavItemContainer.setElevation(dataElevationJavaLangFloat); }
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            // For example, isSubtitleVisible true gives big_row height with the subtitle VISIBLE,
            // and false gives small_row height with it GONE.
            BindableLinearLayout.setMinHeight(this.profileNavItemContainer, dataMinHeight);
            this.profileNavItemSubtitle.setVisibility(dataVisibility);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileNavItemSubtitle, dataSubtitleGet);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            // Sets the switch to the model's default checked state whenever that field or the
            // model changes.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.profileNavItemSwitch, dataCheckedDefaultGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileNavItemTitle, dataTitleGet);
        }

    }

    public static ProfileNavItemSwitchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSwitchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding, which is cast to this
        // class.
        return (ProfileNavItemSwitchBinding)DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_switch, root, attachToRoot, bindingComponent);
    }
    public static ProfileNavItemSwitchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSwitchBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the root tag check applies here
        // too.
        return bind(inflater.inflate(R.layout.cux_profile_nav_item_switch, null, false), bindingComponent);
    }
    public static ProfileNavItemSwitchBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemSwitchBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view must carry the layout's tag "layout/cux_profile_nav_item_switch_0". Any
        // other view, including an untagged one, throws a RuntimeException instead of being bound
        // with the wrong children.
        if (!"layout/cux_profile_nav_item_switch_0".equals(view.getTag())) {
          throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // The constructor maps the child views and calls invalidateAll, so the new binding starts
        // with a full refresh pending.
        return new ProfileNavItemSwitchBinding(bindingComponent, view);
    }
}
