/*
 * Binds a landscape profile layout with a LinearLayout root and an embedded profile header.
 * Setting the adapter, or a change reported by the header, marks a bit in mDirtyFlags and requests
 * a rebind. On the following pass, executeBindings hands the adapter to profileInfo if the adapter
 * or full-invalidate bit is set, then runs the header's own bindings. invalidateAll in the
 * constructor makes sure the first pass binds everything.
 */
package com.tallavik.cux.databinding;

import android.view.View;

public class ProfileActivityBindingLandImpl extends ProfileActivityBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: slot 1, the content LinearLayout, contains the cux_profile_header include,
        // which is stored in slot 3.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"cux_profile_header"},
            new int[] {3},
            new int[] {com.tallavik.cux.R.layout.cux_profile_header});
        // The toolbar and refresh views are looked up by id and go into slots 4 and 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.tallavik.cux.R.id.profile_toolbar, 4);
        sViewsWithIds.put(com.tallavik.cux.R.id.swipeRefresh, 5);
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mRootLayout;
    private final android.widget.LinearLayout mContentLayout;

    public ProfileActivityBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")
    private ProfileActivityBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one observed local field, the header binding, numbered 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (android.support.v7.widget.RecyclerView) bindings[2]
            , (com.tallavik.cux.databinding.ProfileHeaderBinding) bindings[3]
            , (android.support.v7.widget.Toolbar) bindings[4]
            , (android.support.v4.widget.SwipeRefreshLayout) bindings[5]
            );
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mContentLayout = (android.widget.LinearLayout) bindings[1];
        this.mContentLayout.setTag(null);
        this.profileInfo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits with the full-invalidate bit alone. Mask 0x6 below
                // covers it, so the adapter is always reapplied.
                mDirtyFlags = 0x4L;
        }
        profileNavHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included header also counts as pending here.
        if (profileNavHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 2 :
                setAdapter((com.tallavik.cux.activity.profile.adapters.ProfileAdapter) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            // Only id 2 is handled. Any other id returns false and stores nothing.
            return variableSet;
    }

    @Override
    public void setAdapter(com.tallavik.cux.activity.profile.adapters.ProfileAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies property listeners of id 2 before scheduling the rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProfileNavHeader((com.tallavik.cux.databinding.ProfileHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProfileNavHeader(com.tallavik.cux.databinding.ProfileHeaderBinding ProfileNavHeader, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the flags atomically, so bits set while binding runs schedule a
            // new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tallavik.cux.activity.profile.adapters.ProfileAdapter adapter = mAdapter;
        // Skipped when only the header bit 0x1 is set, because a header change alone does not
        // affect the adapter.
        if ((dirtyFlags & 0x6L) != 0) {
            this.profileInfo.setAdapter(adapter);
        }
        // The header's executeBindings is driven from here on every pass.
        executeBindingsOn(profileNavHeader);
    }
    /* flag mapping
        flag 0 (0x1L): profileNavHeader
        flag 1 (0x2L): adapter
        flag 2 (0x4L): null
    flag mapping end*/
}
