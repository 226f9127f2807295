/*
 * Portrait binding with no variables: it maps only the root, clears its binding tag and schedules
 * one rebind that has nothing to do.
 */
package com.tallavik.cux.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binds the portrait layout of cux_activity_create_razer_id.
 */
public class CuxActivityCreateRazerIdBindingImpl extends CuxActivityCreateRazerIdBinding {

    public CuxActivityCreateRazerIdBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Zero local fields, so no observable is ever watched.
        super(bindingComponent, root, 0);
        ((View) mapBindings(bindingComponent, root, 1, null, null)[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
