/*
 * Binds one profile list row to a ProfileListItem. It sets the title, subtitle, icon and title
 * color, and shows or hides the icon, subtitle, separator and resend label. The item's subTitle,
 * title and drawable are ObservableFields registered in slots 0, 1 and 2, so changes to them
 * arrive through onFieldChange and each marks one bit. Replacing the item through setData, or
 * calling invalidateAll, marks bits that cover every view. executeBindings takes a snapshot of the
 * bits, reads only the values whose bits are set and writes only the affected views. isTitle is
 * read as a plain field, so a change to it shows only after the item is replaced or all bindings
 * are invalidated.
 */
package com.tallavik.cux.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tallavik.cux.R;

public class ViewProfileBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the linear layout is found by id, at slot 6; slots 0 to 5 are found through their
     * layout tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.linear, 6);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout linear;
    @NonNull
    private final android.widget.RelativeLayout itemRoot;
    @NonNull
    private final android.widget.ImageView iconView;
    @NonNull
    private final android.widget.TextView subTitleView;
    @NonNull
    private final android.widget.TextView titleView;
    @NonNull
    private final android.view.View separatorView;
    /**
     * Has the same visibility as the icon, so it is shown only when the item has a drawable.
     */
    @NonNull
    public final android.widget.TextView profileResend;
    // variables
    private com.tallavik.cux.activity.profile.databinding.ProfileListItem mData;
    /**
     * Bits 0x1, 0x2 and 0x4 mark subTitle, title and drawable as changed, 0x8 marks the item as
     * replaced and 0x10 marks a full invalidation. Starting at -1 sets every bit.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 3 passed to super reserves the three observable-field slots that updateRegistration
     * uses. Each view is taken from the mapped array, and views found by tag have their tags
     * cleared.
     */
    public ViewProfileBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.linear = (android.widget.LinearLayout) bindings[6];
        this.itemRoot = (android.widget.RelativeLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[1];
        this.iconView.setTag(null);
        this.subTitleView = (android.widget.TextView) bindings[2];
        this.subTitleView.setTag(null);
        this.titleView = (android.widget.TextView) bindings[3];
        this.titleView.setTag(null);
        this.separatorView = (android.view.View) bindings[5];
        this.separatorView.setTag(null);
        this.profileResend = (android.widget.TextView) bindings[4];
        this.profileResend.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 falls inside every mask that executeBindings tests (0x1f, 0x19, 0x1a, 0x1c
                // and 0x18), so this rebinds every view.
                mDirtyFlags = 0x10L;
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
     * Only id 3 is accepted; any other id returns false, and a wrong object type fails the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setData((com.tallavik.cux.activity.profile.databinding.ProfileListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable com.tallavik.cux.activity.profile.databinding.ProfileListItem Data) {
        this.mData = Data;
        synchronized(this) {
            // 0x8 falls inside every group mask, so a new item rebinds all views and registers
            // that item's observable fields.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public com.tallavik.cux.activity.profile.databinding.ProfileListItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the slot the changed field was registered in; any unknown slot returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeDataSubTitle((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDataTitle((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataDrawable((android.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataSubTitle(android.databinding.ObservableField<java.lang.String> DataSubTitle, int fieldId) {
        // Only property id 0 marks subTitle dirty. Any other id is ignored and returns false, so
        // no rebind is requested.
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
    private boolean onChangeDataTitle(android.databinding.ObservableField<java.lang.String> DataTitle, int fieldId) {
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
    /**
     * Same pattern as the subtitle handler, but it sets 0x4, which refreshes only the drawable
     * group (icon, separator and resend label).
     */
    private boolean onChangeDataDrawable(android.databinding.ObservableField<android.graphics.drawable.Drawable> DataDrawable, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot is taken and cleared under the lock, so field changes raised during the
        // pass set new bits for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataSubTitleGet = null;
        com.tallavik.cux.activity.profile.databinding.ProfileListItem data = mData;
        int dataIsTitleTitleViewAndroidColorColorPrimaryTitleViewAndroidColorDarkGrey = 0;
        int dataDrawableNullDataIsTitleVISIBLEGONE = 0;
        java.lang.String dataTitleGet = null;
        int dataDrawableNotNullVISIBLEGONE = 0;
        android.databinding.ObservableField<java.lang.String> dataSubTitle = null;
        boolean dataIsTitle = false;
        boolean notDataIsTitle = false;
        android.databinding.ObservableField<java.lang.String> dataTitle = null;
        android.databinding.ObservableField<android.graphics.drawable.Drawable> dataDrawable = null;
        boolean dataDrawableNull = false;
        boolean dataDrawableNotNull = false;
        android.graphics.drawable.Drawable dataDrawableGet = null;
        boolean dataDrawableNullDataIsTitle = false;
        boolean dataSubTitleNull = false;
        int dataSubTitleNullVISIBLEGONE = 0;

        // With a null item every field stays null and isTitle stays false. The result is a hidden
        // subtitle, icon and resend label, a visible separator and dark_grey title text.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Runs for a subTitle change, a new item or an invalidation. For example, a title
            // change alone (0x2) gives 0x2 & 0x19 = 0 and skips this block.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (data != null) {
                        // read data.subTitle
                        dataSubTitle = data.subTitle;
                    }
                    // Ties slot 0 to the subTitle field of the current item, so later changes to
                    // it reach onChangeDataSubTitle.
                    updateRegistration(0, dataSubTitle);


                    // A null subTitle field or value leaves the text null, so the subtitle view is
                    // emptied and hidden.
                    if (dataSubTitle != null) {
                        // read data.subTitle.get()
                        dataSubTitleGet = dataSubTitle.get();
                    }


                    // read data.subTitle.get() != null
                    dataSubTitleNull = (dataSubTitleGet) != (null);
                if((dirtyFlags & 0x19L) != 0) {
                    if(dataSubTitleNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read data.subTitle.get() != null ? View.VISIBLE : View.GONE
                    dataSubTitleNullVISIBLEGONE = ((dataSubTitleNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1aL) != 0) {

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
            // isTitle is read here too because the separator's visibility depends on both the
            // drawable and isTitle.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (data != null) {
                        // read data.drawable
                        dataDrawable = data.drawable;
                        // read data.isTitle
                        dataIsTitle = data.isTitle;
                    }
                    updateRegistration(2, dataDrawable);


                    if (dataDrawable != null) {
                        // read data.drawable.get()
                        dataDrawableGet = dataDrawable.get();
                    }


                    // read !data.isTitle
                    notDataIsTitle = !dataIsTitle;
                    // read data.drawable.get() != null
                    dataDrawableNotNull = (dataDrawableGet) != (null);
                    // read data.drawable.get() == null
                    dataDrawableNull = (dataDrawableGet) == (null);
                if((dirtyFlags & 0x1cL) != 0) {
                    if(dataDrawableNotNull) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read data.drawable.get() != null ? View.VISIBLE : View.GONE
                    dataDrawableNotNullVISIBLEGONE = ((dataDrawableNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read data.drawable.get() == null & !data.isTitle
                    dataDrawableNullDataIsTitle = (dataDrawableNull) & (notDataIsTitle);
                // Worked case: a null drawable on a non-title item gives true & true, so the
                // separator is VISIBLE while the icon and resend label are GONE. Any drawable, or
                // a title row, hides the separator.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(dataDrawableNullDataIsTitle) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read data.drawable.get() == null & !data.isTitle ? View.VISIBLE : View.GONE
                    dataDrawableNullDataIsTitleVISIBLEGONE = ((dataDrawableNullDataIsTitle) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

        // Nested inside the 0x1f block, this runs only for a new item or an invalidation (mask
        // 0x18). A change to any single observable field (0x1, 0x2 or 0x4) never recomputes the
        // title color.
        if ((dirtyFlags & 0x18L) != 0) {


                if (data != null) {
                    // read data.isTitle
                    dataIsTitle = data.isTitle;
                }
            // Title rows get colorPrimary and other rows get dark_grey, both resolved through
            // titleView's resources.
            if((dirtyFlags & 0x18L) != 0) {
                if(dataIsTitle) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read data.isTitle ? @color/colorPrimary : @color/dark_grey
                dataIsTitleTitleViewAndroidColorColorPrimaryTitleViewAndroidColorDarkGrey = ((dataIsTitle) ? (getColorFromResource(titleView, com.razer.wifi.R.color.colorPrimary)) : (getColorFromResource(titleView, R.color.dark_grey)));
        }}
        // batch finished
        if ((dirtyFlags & 0x1cL) != 0) {

            // The drawable group also writes the separator and resend label, since both depend on
            // values read in the 0x1c block.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconView, dataDrawableGet);
            this.iconView.setVisibility(dataDrawableNotNullVISIBLEGONE);
            this.separatorView.setVisibility(dataDrawableNullDataIsTitleVISIBLEGONE);
            this.profileResend.setVisibility(dataDrawableNotNullVISIBLEGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.subTitleView, dataSubTitleGet);
            this.subTitleView.setVisibility(dataSubTitleNullVISIBLEGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Only the text is written here; the title color is written separately under 0x18,
            // because isTitle is not observable.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, dataTitleGet);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.titleView.setTextColor(dataIsTitleTitleViewAndroidColorColorPrimaryTitleViewAndroidColorDarkGrey);
        }
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ViewProfileBinding>inflate(inflater, com.razer.wifi.R.layout.cux_view_profile, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without attaching and passes the result through bind's tag check.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_view_profile, null, false), bindingComponent);
    }
    @NonNull
    public static ViewProfileBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewProfileBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker with a RuntimeException.
        if (!"layout/cux_view_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewProfileBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): data.subTitle
        flag 1 (0x2L): data.title
        flag 2 (0x4L): data.drawable
        flag 3 (0x8L): data
        flag 4 (0x10L): null
        flag 5 (0x20L): data.drawable.get() != null ? View.VISIBLE : View.GONE
        flag 6 (0x40L): data.drawable.get() != null ? View.VISIBLE : View.GONE
        flag 7 (0x80L): data.drawable.get() == null & !data.isTitle ? View.VISIBLE : View.GONE
        flag 8 (0x100L): data.drawable.get() == null & !data.isTitle ? View.VISIBLE : View.GONE
        flag 9 (0x200L): data.subTitle.get() != null ? View.VISIBLE : View.GONE
        flag 10 (0x400L): data.subTitle.get() != null ? View.VISIBLE : View.GONE
        flag 11 (0x800L): data.isTitle ? @color/colorPrimary : @color/dark_grey
        flag 12 (0x1000L): data.isTitle ? @color/colorPrimary : @color/dark_grey
    flag mapping end*/
}
