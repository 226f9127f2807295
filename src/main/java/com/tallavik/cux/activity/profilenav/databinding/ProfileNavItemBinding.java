/*
 * Connects a ProfileNavItem to the four views of the item layout: a container, a plain icon, a
 * rounded icon and a label. Setting data or calling invalidateAll sets dirty bits, and listeners
 * registered on the item's title, icon, icon-visibility and roundness fields each set one bit
 * through onFieldChange. The data binding framework then calls executeBindings, which snapshots
 * and clears the bits and pushes only the affected values into the views. mDirtyFlags is shared by
 * these paths and guarded by synchronizing on the instance. Static inflate and bind methods create
 * the binding, and bind refuses views whose tag does not name this layout.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class ProfileNavItemBinding extends ViewDataBinding    {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.LinearLayout profileNavItemContainer;
    public final android.widget.ImageView profileNavItemIcon;
    public final com.makeramen.roundedimageview.RoundedImageView profileNavItemIconRound;
    public final android.widget.TextView profileNavItemLabel;
    // variables
    private ProfileNavItem mData;

    /**
     * Starts at -1 (all bits set), but the constructor's invalidateAll replaces it with 0x20
     * before any bind pass.
     */
    private long mDirtyFlags = -1;

    /**
     * The 4 passed to the superclass is the number of observable slots, matching local field ids 0
     * to 3 used by onFieldChange and updateRegistration.
     */
    public ProfileNavItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 4);
        // mapBindings finds the tagged views and returns them in index order 0 to 3; each view's
        // tag is then cleared once it has been captured.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.profileNavItemContainer = (android.widget.LinearLayout) bindings[0];
        this.profileNavItemContainer.setTag(null);
        this.profileNavItemIcon = (android.widget.ImageView) bindings[1];
        this.profileNavItemIcon.setTag(null);
        this.profileNavItemIconRound = (com.makeramen.roundedimageview.RoundedImageView) bindings[2];
        this.profileNavItemIconRound.setTag(null);
        this.profileNavItemLabel = (android.widget.TextView) bindings[3];
        this.profileNavItemLabel.setTag(null);
        // Marks the root so the binding can be looked up from its view, then forces a full first
        // bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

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
     * Only variable id 3 is accepted and routed to setData; any other id returns false without
     * storing anything.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case  3 :
                setData((ProfileNavItem) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the item before raising 0x10, which every mask in executeBindings includes, so
     * listeners move to the new item's fields. A null item is accepted and clears the text and
     * drawables and hides both icons.
     */
    public void setData(ProfileNavItem Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public ProfileNavItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataIconDrawable((ObservableField<Drawable>) object, fieldId);
            case 1 :
                return onChangeDataTitle((ObservableField<SpannableString>) object, fieldId);
            case 2 :
                return onChangeDataIsIconVisible((ObservableField<Boolean>) object, fieldId);
            case 3 :
                return onChangeDataIsIconRound((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each of these handlers sets its own dirty bit only for fieldId 0, the id an ObservableField
     * reports from set; any other property id is ignored and returns false.
     */
    private boolean onChangeDataIconDrawable(ObservableField<Drawable> DataIconDrawable, int fieldId) {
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
    private boolean onChangeDataTitle(ObservableField<SpannableString> DataTitle, int fieldId) {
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
    private boolean onChangeDataIsIconVisible(ObservableField<Boolean> DataIsIconVisible, int fieldId) {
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
    private boolean onChangeDataIsIconRound(ObservableField<Boolean> DataIsIconRound, int fieldId) {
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

    @Override
    protected void executeBindings() {
        // Snapshots and clears the bits under the lock, so a field change that arrives while views
        // are being updated sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int iconVisibility = 0;
        int isIconVisibleVisibility = 0;
        Boolean isIconRoundValue = null;
        ObservableField<Drawable> dataIconDrawable = null;
        ObservableField<SpannableString> dataTitle = null;
        float titlePaddingLeft = 0;
        Drawable iconDrawableValue = null;
        float labelPaddingStart = 0;
        ObservableField<Boolean> dataIsIconVisible = null;
        ProfileNavItem data = mData;
        boolean isIconVisible = false;
        boolean isIconRound = false;
        int roundIconVisibility = 0;
        Boolean isIconVisibleValue = null;
        SpannableString titleValue = null;
        ObservableField<Boolean> dataIsIconRound = null;

        // dirty bits: 0x1 icon, 0x2 title, 0x4 icon visible, 0x8 icon round, 0x10 data, 0x20 all
        if ((dirtyFlags & 0x3fL) != 0) {
            // Reads the icon when it, the data object or everything is dirty; updateRegistration
            // moves listener slot 0 to the current item's field, or drops it when the item is
            // null.
            if ((dirtyFlags & 0x31L) != 0) {
                if (data != null) {
                    dataIconDrawable = data.iconDrawable;
                }
                updateRegistration(0, dataIconDrawable);
                if (dataIconDrawable != null) {
                    iconDrawableValue = dataIconDrawable.get();
                }
            }
            // Same pattern for the title, in listener slot 1.
            if ((dirtyFlags & 0x32L) != 0) {
                if (data != null) {
                    dataTitle = data.title;
                }
                updateRegistration(1, dataTitle);
                if (dataTitle != null) {
                    titleValue = dataTitle.get();
                }
            }
            // Visibility and roundness are read together because the visibility of each icon view
            // depends on both flags.
            if ((dirtyFlags & 0x3cL) != 0) {
                if (data != null) {
                    dataIsIconVisible = data.isIconVisible;
                    dataIsIconRound = data.isIconRound;
                }
                updateRegistration(2, dataIsIconVisible);
                updateRegistration(3, dataIsIconRound);
                if (dataIsIconVisible != null) {
                    isIconVisibleValue = dataIsIconVisible.get();
                }
                if (dataIsIconRound != null) {
                    isIconRoundValue = dataIsIconRound.get();
                }
                // safeUnbox turns a null Boolean into false, so an unset flag hides the icon and
                // selects the non-round view.
                isIconVisible = DynamicUtil.safeUnbox(isIconVisibleValue);
                isIconRound = DynamicUtil.safeUnbox(isIconRoundValue);
                if ((dirtyFlags & 0x8040L) != 0) {
                    if (isIconVisible) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x3cL) != 0) {
                    if (isIconVisible) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                // Exactly one of 0x80 with 0x8000 or 0x40 with 0x4000 is added here, so the 0x8040
                // test below passes whenever this block ran.
                if ((dirtyFlags & 0x3cL) != 0) {
                    if (isIconRound) {
                        dirtyFlags = dirtyFlags | 0x80L | 0x8000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x40L | 0x4000L;
                    }
                }
                // 0x2000 was added only when the icon is visible, so the title padding below is
                // looked up only in that case.
                if ((dirtyFlags & 0x2000L) != 0) {
                    if (isIconRound) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
            }
        }
        // isIconVisible true gives VISIBLE and false gives GONE; this value goes to whichever icon
        // view matches the roundness flag, and the other gets GONE.
        if ((dirtyFlags & 0x8040L) != 0) {
            isIconVisibleVisibility = isIconVisible ? View.VISIBLE : View.GONE;
        }
        // A visible round icon uses the round-specific left padding, and a visible non-round icon
        // uses the plain one.
        if ((dirtyFlags & 0x2000L) != 0) {
            if (isIconRound) {
                titlePaddingLeft = this.profileNavItemLabel.getResources().getDimension(R.dimen.profile_nav_item_title_padding_left_round);
            } else {
                titlePaddingLeft = this.profileNavItemLabel.getResources().getDimension(R.dimen.profile_nav_item_title_padding_left);
            }
        }
        // Example: visible and round gives plain icon GONE, round icon VISIBLE and label padding
        // from the round dimension. Not visible gives both icons GONE and label padding
        // profile_nav_item_padding, whatever the roundness.
        if ((dirtyFlags & 0x3cL) != 0) {
            iconVisibility = isIconRound ? View.GONE : isIconVisibleVisibility;
            if (isIconVisible) {
                labelPaddingStart = titlePaddingLeft;
            } else {
                labelPaddingStart = this.profileNavItemLabel.getResources().getDimension(R.dimen.profile_nav_item_padding);
            }
            roundIconVisibility = isIconRound ? isIconVisibleVisibility : View.GONE;
        }
        // Both icon views get the same drawable; only their visibility decides which one shows.
        if ((dirtyFlags & 0x31L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIcon, iconDrawableValue);
            ImageViewBindingAdapter.setImageDrawable(this.profileNavItemIconRound, iconDrawableValue);
        }
        if ((dirtyFlags & 0x3cL) != 0) {
            this.profileNavItemIcon.setVisibility(iconVisibility);
            this.profileNavItemIconRound.setVisibility(roundIconVisibility);
            ViewBindingAdapter.setPaddingStart(this.profileNavItemLabel, labelPaddingStart);
        }
        // The title value is passed to the label as is, including null.
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.profileNavItemLabel, titleValue);
        }
    }

    /**
     * The inflate variants differ only in whether a parent is used and attached, and in which
     * DataBindingComponent is used; when none is given, the default one is taken.
     */
    public static ProfileNavItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
        return (ProfileNavItemBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.razer.wifi.R.layout.cux_profile_nav_item, root, attachToRoot, component);
    }
    public static ProfileNavItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and then goes through bind, so the tag check there applies too.
     */
    public static ProfileNavItemBinding inflate(LayoutInflater inflater, DataBindingComponent component) {
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_profile_nav_item, null, false), component);
    }
    public static ProfileNavItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileNavItemBinding bind(View view, DataBindingComponent component) {
        // The layout root carries this tag. Any other view, including one from a different layout,
        // is rejected with a RuntimeException before a binding is built.
        if (!"layout/cux_profile_nav_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemBinding(component, view);
    }
}
