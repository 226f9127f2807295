/*
 * Binds the footer layout without any variables: it only finds the sign-out button by id and
 * exposes it, and its rebind does nothing.
 */
package com.tallavik.cux.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import com.tallavik.cux.R;

/**
 * Binds the footer of the profile list, which holds the sign-out button.
 */
public class ViewProfileFooterBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The button's id maps to slot 1 of the mapped array; slot 0 is the root.
        sViewsWithIds.put(R.id.profile_sign_out, 1);
    }
    public final Button profileSignOut;

    public ViewProfileFooterBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots and no includes; the root's binding tag is cleared right after.
        Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
        ((View) bindings[0]).setTag(null);
        this.profileSignOut = (Button) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // With no variables there is no dirty state, so a binding is never pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    public static ViewProfileFooterBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag of cux_view_profile_footer; any other view makes bind throw
        // a RuntimeException.
        if (!"layout/cux_view_profile_footer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewProfileFooterBinding(bindingComponent, view);
    }
}
