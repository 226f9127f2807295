/*
 * Maps the drawer layout into four slots, keeps the included header binding as a child, and sets
 * the list's adapter when nav changes or a full rebind is asked. setNav and invalidateAll mark
 * dirty bits under the object's lock; executeBindings takes and clears them, then rebinds the
 * header on every pass.
 */
package com.tallavik.cux.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.tallavik.cux.R;
import com.tallavik.cux.widgets.navdrawer.NavData;

/**
 * Binds the navigation drawer: the included profile header (slot 3, inside view 1) and the list
 * of navigation items (slot 2), whose adapter comes from the nav variable.
 */
public class NavDrawerViewBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = new IncludedLayouts(4);
    private static final SparseIntArray sViewsWithIds = null;
    static {
        // View 1 hosts the cux_profile_header include, whose binding lands in slot 3 of the mapped
        // array.
        sIncludes.setIncludes(1, new String[]{"cux_profile_header"}, new int[]{3}, new int[]{R.layout.cux_profile_header});
    }
    public final ProfileHeaderBinding homeNavHeader;
    private final RecyclerView mNavList;
    private NavData mNav;
    /** 0x1: nav changed, 0x2: full rebind. */
    private long mDirtyFlags = -1L;

    public NavDrawerViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root, 1 the include's parent, 2 the list and 3 the header binding.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        ((View) bindings[0]).setTag(null);
        ((View) bindings[1]).setTag(null);
        this.mNavList = (RecyclerView) bindings[2];
        this.mNavList.setTag(null);
        this.homeNavHeader = (ProfileHeaderBinding) bindings[3];
        setContainedBinding(this.homeNavHeader);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR: a full rebind covers any pending nav change, since
            // executeBindings tests both bits together.
            mDirtyFlags = 0x2L;
        }
        homeNavHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any dirty bit, including the starting -1, means a rebind is due; otherwise the
            // header decides.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return homeNavHeader.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tallavik.cux.BR.nav) {
            setNav((NavData) variable);
            return true;
        }
        // Any other variable id is refused.
        return false;
    }

    public void setNav(NavData nav) {
        this.mNav = nav;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.tallavik.cux.BR.nav);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NavData nav = mNav;
        // Example: after setNav(n) the flags are 0x1, so the list gets n.adapter; with nav null
        // the adapter becomes null.
        if ((dirtyFlags & 0x3L) != 0) {
            mNavList.setAdapter(nav != null ? nav.adapter : null);
        }
        executeBindingsOn(homeNavHeader);
    }

    public static NavDrawerViewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from cux_nav_drawer_view carries this tag; any other view makes
        // bind throw.
        if (!"layout/cux_nav_drawer_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NavDrawerViewBinding(bindingComponent, view);
    }
}
