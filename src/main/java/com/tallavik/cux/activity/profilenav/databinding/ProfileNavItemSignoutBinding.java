/*
 * Holds the one typed view of the sign-out row; with no variables to bind, its rebind pass has no
 * work.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import com.tallavik.cux.R;

/**
 * Binds the sign-out row of the profile navigation list; the adapter sets its click listener.
 */
public class ProfileNavItemSignoutBinding extends ViewDataBinding {
    public final LinearLayout profileNavItemContainer;

    public ProfileNavItemSignoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot and no id table: only the tagged root container is mapped, into slot 0.
        Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
        this.profileNavItemContainer = (LinearLayout) bindings[0];
        this.profileNavItemContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Schedules a rebind pass, whose executeBindings below is empty.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, since the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    public static ProfileNavItemSignoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view without this layout's root tag throws instead of being bound to the wrong
        // structure.
        if (!"layout/cux_profile_nav_item_signout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemSignoutBinding(bindingComponent, view);
    }
}
