/*
 * Binds a ProfileListItem to the views of a profile email row. The item's title, subtitle and
 * drawable are observable fields, and a change to any of them marks one dirty bit. Setting the
 * item itself, or invalidating, marks broader bits. The framework later calls executeBindings,
 * which takes and clears those bits under a lock. It then rereads only the sections whose masks
 * match, re-registers listeners on the current fields, and pushes text, colours, images and
 * visibility into the cached views. The static inflate and bind methods build instances from the
 * layout, and the constructor forces one full first pass.
 */
package com.tallavik.cux.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class ViewProfileEmailBinding extends android.databinding.ViewDataBinding  {

    /**
     * No included layouts and no id-only views, so mapBindings finds all seven views by their
     * binding tags alone.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    public final android.widget.LinearLayout linear2;
    private final android.widget.RelativeLayout mboundView0;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    private final android.widget.ImageView mboundView4;
    private final android.view.View mboundView6;
    /**
     * Shown only while the item's drawable value is non-null.
     */
    public final android.widget.TextView profileResend;
    // variables
    private com.tallavik.cux.activity.profile.databinding.ProfileListItem mData;

    public ViewProfileEmailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 3 is the count of observable local fields, ids 0 to 2, that updateRegistration and
        // onFieldChange use for subTitle, title and drawable.
        super(bindingComponent, root, 3);
        // Seven views are mapped by tag index: 0 root, 1 linear2, 2 title text, 3 subtitle text, 4
        // image, 5 profileResend, 6 the plain View.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.linear2 = (android.widget.LinearLayout) bindings[1];
        // Each view's binding tag is cleared once it has been found; the root instead gets this
        // binding through setRootTag.
        this.linear2.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.view.View) bindings[6];
        this.mboundView6.setTag(null);
        this.profileResend = (android.widget.TextView) bindings[5];
        this.profileResend.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first pass, so the views reflect the item's
        // state before any setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit and is part of every section mask (0x19, 0x1a,
                // 0x1c, 0x18), so the next pass rereads every section. Assigning instead of OR-ing
                // drops finer bits that 0x10 already covers.
                mDirtyFlags = 0x10L;
        }
        // requestRebind only schedules executeBindings; it does not bind here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any dirty bit left means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            // Id 3 is the same id setData passes to notifyPropertyChanged. Any other id returns
            // false, so callers can tell that the variable does not belong to this layout.
            case 3 :
                setData((com.tallavik.cux.activity.profile.databinding.ProfileListItem) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setData(com.tallavik.cux.activity.profile.databinding.ProfileListItem Data) {
        this.mData = Data;
        synchronized(this) {
            // 0x8 is in every section mask, so a new item rereads title, subtitle, drawable and
            // isTitle, and moves the listener registrations from the old item's fields to the new
            // ones.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.tallavik.cux.activity.profile.databinding.ProfileListItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the first argument of updateRegistration: 0 subtitle, 1 title, 2
        // drawable. Returning true tells the framework that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeDataSubTitle((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDataTitle((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataDrawable((android.databinding.ObservableField<Drawable>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataSubTitle(android.databinding.ObservableField<java.lang.String> DataSubTitle, int fieldId) {
        switch (fieldId) {
            // Field id 0 is what an ObservableField reports when its value is set. Other ids leave
            // the flags alone and return false.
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
                    // Bit 0x2 reaches only the title section (mask 0x1a), so a title change
                    // rewrites only the title text.
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataDrawable(android.databinding.ObservableField<Drawable> DataDrawable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // Bit 0x4 reaches only the drawable section (mask 0x1c), which updates the
                    // image and profileResend together.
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
        // Flags are copied and cleared in one locked step. A field that changes while the views
        // are being written sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean dataIsTitle = false;
        android.databinding.ObservableField<java.lang.String> dataSubTitle = null;
        // Read once into a local so every section of this pass works on the same item.
        com.tallavik.cux.activity.profile.databinding.ProfileListItem data = mData;
        boolean dataSubTitleJavaLangObjectNull = false;
        int dataIsTitleViewGONEViewVISIBLE = 0;
        java.lang.String dataSubTitleJavaLangObjectNullDataSubTitleGet1 = null;
        java.lang.String dataTitleJavaLangObjectNullDataTitleGet1 = null;
        android.databinding.ObservableField<java.lang.String> dataTitle = null;
        int dataIsTitleColorOffwhiteCardbackColorWhite = 0;
        int dataIsTitleColorPrimaryColorDarkHeaderText = 0;
        boolean dataDrawableJavaLangObjectNull = false;
        Drawable dataDrawableJavaLangObjectNullDataDrawableGet0 = null;
        android.databinding.ObservableField<Drawable> dataDrawable = null;
        int dataSubTitleJavaLangObjectNullViewVISIBLEViewGONE = 0;
        int dataDrawableJavaLangObjectNullViewGONEViewGONE = 0;
        int dataDrawableJavaLangObjectNullViewVISIBLEViewGONE = 0;

        // 0x1f is the union of all five flag bits; with none set, no value is read and no view is
        // touched.
        if ((dirtyFlags & 0x1fL) != 0) {
            // Example: a subtitle change sets 0x1. 0x1 & 0x19 is nonzero, so this section runs,
            // while 0x1 & 0x1a, 0x1c and 0x18 are all zero, so the title, drawable and colours are
            // left as they are.
            if ((dirtyFlags & 0x19L) != 0) {

                if (data != null) {
                    // read data.subTitle
                    dataSubTitle = data.subTitle;
                }
                // Called even when dataSubTitle is null, which drops any listener left on a
                // previous item's field. Otherwise the listener follows the current field, so its
                // later sets reach onFieldChange with local id 0.
                updateRegistration(0, dataSubTitle);


                // A missing item, a missing field or a null value all leave the text null, which
                // also hides the subtitle view below.
                if (dataSubTitle != null) {
                    // read data.subTitle.get()
                    dataSubTitleJavaLangObjectNullDataSubTitleGet1 = dataSubTitle.get();
                }


                // read data.subTitle != null
                dataSubTitleJavaLangObjectNull = (dataSubTitleJavaLangObjectNullDataSubTitleGet1) != (null);
                if((dirtyFlags & 0x19L) != 0) {
                    if(dataSubTitleJavaLangObjectNull) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                // read data.subTitle != null ? View.VISIBLE : View.GONE
                dataSubTitleJavaLangObjectNullViewVISIBLEViewGONE = ((dataSubTitleJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                if (data != null) {
                    // read data.title
                    dataTitle = data.title;
                }
                updateRegistration(1, dataTitle);


                // With no item or no title field the text stays null, and setText clears the title
                // view.
                if (dataTitle != null) {
                    // read data.title.get()
                    dataTitleJavaLangObjectNullDataTitleGet1 = dataTitle.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                if (data != null) {
                    // read data.drawable
                    dataDrawable = data.drawable;
                }
                // Registration id 2 routes later sets of this drawable field to
                // onChangeDataDrawable.
                updateRegistration(2, dataDrawable);


                // Visibility depends on the value held, not on whether the field exists: a field
                // holding null still hides profileResend.
                if (dataDrawable != null) {
                    // read data.drawable.get()
                    dataDrawableJavaLangObjectNullDataDrawableGet0 = dataDrawable.get();
                }


                // read data.drawable != null
                dataDrawableJavaLangObjectNull = (dataDrawableJavaLangObjectNullDataDrawableGet0) != (null);
                if((dirtyFlags & 0x1cL) != 0) {
                    if(dataDrawableJavaLangObjectNull) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }


                // read data.drawable != null ? View.GONE : View.GONE
                dataDrawableJavaLangObjectNullViewGONEViewGONE = ((dataDrawableJavaLangObjectNull) ? (View.GONE) : (View.GONE));
                // read data.drawable != null ? View.VISIBLE : View.GONE
                dataDrawableJavaLangObjectNullViewVISIBLEViewGONE = ((dataDrawableJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
            }
            // isTitle is a plain field, not observable, so it is reread only when the whole item
            // is set (0x8) or everything is invalidated (0x10). Changing it in place does not
            // refresh the colours.
            if ((dirtyFlags & 0x18L) != 0) {

                if (data != null) {
                    // read data.isTitle
                    dataIsTitle = data.isTitle;
                }
                if((dirtyFlags & 0x18L) != 0) {
                    if(dataIsTitle) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                }


                // read data.isTitle ? getColorFromResource(linear2, offwhite_cardback) : getColorFromResource(linear2, white)
                dataIsTitleColorOffwhiteCardbackColorWhite = ((dataIsTitle) ? (getColorFromResource(linear2, R.color.offwhite_cardback)) : (getColorFromResource(linear2, R.color.white)));
                // read data.isTitle ? View.GONE : View.VISIBLE
                dataIsTitleViewGONEViewVISIBLE = ((dataIsTitle) ? (View.GONE) : (View.VISIBLE));
                // read data.isTitle ? getColorFromResource(mboundView2, colorPrimary) : getColorFromResource(mboundView2, dark_header_text)
                dataIsTitleColorPrimaryColorDarkHeaderText = ((dataIsTitle) ? (getColorFromResource(mboundView2, com.razer.wifi.R.color.colorPrimary)) : (getColorFromResource(mboundView2, R.color.dark_header_text)));
            }
        }
        // Views are written only after all reads. Each write block uses the same mask as its read
        // section, so it never writes the default values left by a skipped section.
        if ((dirtyFlags & 0x18L) != 0) {

                // Title rows get the offwhite_cardback background and other rows white; the colour
                // int is wrapped as a drawable because setBackground takes a Drawable.
                android.databinding.adapters.ViewBindingAdapter.setBackground(this.linear2, android.databinding.adapters.Converters.convertColorToDrawable(dataIsTitleColorOffwhiteCardbackColorWhite));
                // The title text colour is colorPrimary for title rows and dark_header_text
                // otherwise.
                this.mboundView2.setTextColor(dataIsTitleColorPrimaryColorDarkHeaderText);
                // Title rows hide this view; other rows show it.
                this.mboundView6.setVisibility(dataIsTitleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dataTitleJavaLangObjectNullDataTitleGet1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, dataSubTitleJavaLangObjectNullDataSubTitleGet1);
            // Visible exactly when the subtitle string is non-null, so an empty string still shows
            // the view.
            this.mboundView3.setVisibility(dataSubTitleJavaLangObjectNullViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView4, dataDrawableJavaLangObjectNullDataDrawableGet0);
            this.mboundView4.setVisibility(dataDrawableJavaLangObjectNullViewGONEViewGONE);
            this.profileResend.setVisibility(dataDrawableJavaLangObjectNullViewVISIBLEViewGONE);
        }
    }

    /**
     * Uses the default binding component; the four-argument overload does the work.
     */
    public static ViewProfileEmailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewProfileEmailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding. The root only supplies
        // layout params unless attachToRoot is true.
        return (ViewProfileEmailBinding) DataBindingUtil.inflate(inflater, com.razer.wifi.R.layout.cux_view_profile_email, root, attachToRoot, bindingComponent);
    }

    public static ViewProfileEmailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewProfileEmailBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent, then handed to bind, which checks the root tag before
        // building the binding.
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_view_profile_email, null, false), bindingComponent);
    }

    public static ViewProfileEmailBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ViewProfileEmailBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag the layout gives its root view. Any other view, including
        // one with no tag, is rejected, and its tag is shown in the message.
        if (!"layout/cux_view_profile_email_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewProfileEmailBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.subTitle
        flag 1 (0x2L): data.title
        flag 2 (0x4L): data.drawable
        flag 3 (0x8L): data
        flag 4 (0x10L): null
        flags 5-16 (0x20L-0x10000L): branches of the conditional expressions
    flag mapping end*/
}
