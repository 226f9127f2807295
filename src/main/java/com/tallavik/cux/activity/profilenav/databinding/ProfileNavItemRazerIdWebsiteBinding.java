/*
 * Holds typed references to the two views of the account-website row; it binds no variables, so
 * the rebind it schedules has nothing to do.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tallavik.cux.R;

/**
 * Binds the row that opens the account website; the adapter sets the link's click listener.
 */
public class ProfileNavItemRazerIdWebsiteBinding extends ViewDataBinding {
    /**
     * Maps the link's view id to slot 1 of the array that mapBindings fills; slot 0 is the tagged
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.gotoRazerID, 1);
    }
    public final LinearLayout profileNavItemContainer;
    public final TextView gotoRazerID;

    public ProfileNavItemRazerIdWebsiteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the root's view tree into an array of 2 slots; the casts below follow those slot
        // numbers.
        Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
        this.profileNavItemContainer = (LinearLayout) bindings[0];
        // The container's layout tag has been read by this point and is cleared.
        this.profileNavItemContainer.setTag(null);
        this.gotoRazerID = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is reported as not taken.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    public static ProfileNavItemRazerIdWebsiteBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from another layout throws here instead of
        // being cast into the wrong fields.
        if (!"layout/cux_profile_nav_item_razer_id_website_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavItemRazerIdWebsiteBinding(bindingComponent, view);
    }
}
