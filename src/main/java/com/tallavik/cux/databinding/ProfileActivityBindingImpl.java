/*
 * Binds a profile screen whose root is a CoordinatorLayout, and keeps its list's adapter in step
 * with the adapter variable. Setters and header changes set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes those bits, pushes the adapter to profileInfo when needed,
 * then lets the embedded header binding update its own views.
 */
package com.tallavik.cux.databinding;

import android.view.View;

public class ProfileActivityBindingImpl extends ProfileActivityBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six binding slots. Slot 1, the collapsing toolbar, hosts the cux_profile_header include,
        // and that include's binding lands in slot 3.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"cux_profile_header"},
            new int[] {3},
            new int[] {com.tallavik.cux.R.layout.cux_profile_header});
        // The toolbar and refresh views are found by id rather than by binding tag, and go into
        // slots 4 and 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.tallavik.cux.R.id.profile_toolbar, 4);
        sViewsWithIds.put(com.tallavik.cux.R.id.swipeRefresh, 5);
    }
    /**
     * Starts with every bit set. The constructor's invalidateAll replaces this with 0x4 before the
     * first pass.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.support.design.widget.CoordinatorLayout mRootLayout;
    private final android.support.design.widget.CollapsingToolbarLayout mCollapsingToolbar;

    public ProfileActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")
    private ProfileActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields. Only the included header is observed, and
        // its changes arrive through onFieldChange.
        super(bindingComponent, root, 1
            , (android.support.v7.widget.RecyclerView) bindings[2]
            , (com.tallavik.cux.databinding.ProfileHeaderBinding) bindings[3]
            , (android.support.v7.widget.Toolbar) bindings[4]
            , (android.support.v4.widget.SwipeRefreshLayout) bindings[5]
            );
        this.mRootLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view.
        this.mRootLayout.setTag(null);
        this.mCollapsingToolbar = (android.support.design.widget.CollapsingToolbarLayout) bindings[1];
        this.mCollapsingToolbar.setTag(null);
        this.profileInfo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Resets the included header as well, so one full invalidation rebinds both layouts.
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
            return variableSet;
    }

    @Override
    public void setAdapter(com.tallavik.cux.activity.profile.adapters.ProfileAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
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
                        // A change to header field 0 sets bit 0x1 and returns true, which
                        // schedules a rebind. Any other field id is ignored.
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
            // The flags are read and zeroed under one lock, so a setter that runs during binding
            // sets fresh bits and gets another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tallavik.cux.activity.profile.adapters.ProfileAdapter adapter = mAdapter;
        // Example: 0x2 after setAdapter gives 0x2 here, so profileInfo is rebound. 0x1 from a
        // header change alone gives 0, so the adapter is left as it is. A null adapter is passed
        // on as null.
        if ((dirtyFlags & 0x6L) != 0) {
            this.profileInfo.setAdapter(adapter);
        }
        // Runs on every pass whatever the flags, so the header's pending changes are applied in
        // the same pass.
        executeBindingsOn(profileNavHeader);
    }
    /* flag mapping
        flag 0 (0x1L): profileNavHeader
        flag 1 (0x2L): adapter
        flag 2 (0x4L): null
    flag mapping end*/
}
