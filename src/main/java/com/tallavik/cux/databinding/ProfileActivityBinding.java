/*
 * Holds the four views that each subclass finds in its own layout and passes up, plus the adapter
 * field the subclasses fill.
 */
package com.tallavik.cux.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tallavik.cux.activity.profile.adapters.ProfileAdapter;

/**
 * Base of the profile screen's bindings; ProfileActivityBindingImpl and ProfileActivityBindingLandImpl
 * bind the portrait and landscape layouts of cux_activity_profile.
 */
public abstract class ProfileActivityBinding extends ViewDataBinding {
    public final RecyclerView profileInfo;
    public final ProfileHeaderBinding profileNavHeader;
    public final Toolbar profileToolbar;
    public final SwipeRefreshLayout swipeRefresh;
    protected ProfileAdapter mAdapter;

    protected ProfileActivityBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                     RecyclerView profileInfo, ProfileHeaderBinding profileNavHeader,
                                     Toolbar profileToolbar, SwipeRefreshLayout swipeRefresh) {
        super(bindingComponent, root, localFieldCount);
        this.profileInfo = profileInfo;
        this.profileNavHeader = profileNavHeader;
        // Registering the header as a contained binding ties it to this binding's rebind cycle.
        setContainedBinding(this.profileNavHeader);
        this.profileToolbar = profileToolbar;
        this.swipeRefresh = swipeRefresh;
    }

    /**
     * Each subclass decides how the adapter reaches its layout; mAdapter is the field they share
     * to keep it.
     */
    public abstract void setAdapter(ProfileAdapter adapter);
}
