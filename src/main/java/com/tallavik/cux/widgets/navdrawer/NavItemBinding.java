/*
 * Binds the cux_nav_item row: it holds the row's root LinearLayout, icon ImageView and label
 * TextView, and writes a NavItem's label and icon into them. setData and invalidateAll only set
 * dirty bits and request a rebind. executeBindings later reads and clears those bits under the
 * lock, then updates the views. The static inflate and bind helpers build an instance for a view
 * that carries this layout's tag.
 */
package com.tallavik.cux.widgets.navdrawer;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.razer.wifi.R;

public class NavItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mboundView0;
    /**
     * Starts with all bits set, so bindings count as pending until the first pass. Bit 0x1 means
     * the data changed, and bit 0x2 means everything was invalidated.
     */
    private long mDirtyFlags = -1;

    public final ImageView navItemIcon;
    private NavItem mData;
    public final TextView navItemLabel;
    public NavItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the three bound views in the order root, icon, label; each view's tag is
        // cleared once it has been mapped.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.navItemIcon = (ImageView) bindings[1];
        this.navItemIcon.setTag(null);
        this.navItemLabel = (TextView) bindings[2];
        this.navItemLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 rather than OR-ing it in; that bit is still inside the 0x3 mask, so
                // the next pass rewrites all views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings are pending while any dirty bit is set.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is accepted, and it is passed to setData with a cast; any other id
        // returns false.
        switch(variableId) {
            case 3 :
                setData((com.tallavik.cux.widgets.navdrawer.NavItem) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Null data is allowed; executeBindings then uses 0 for both the label and the icon.
     */
    public void setData(NavItem Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public NavItem getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means changes made during this pass set
        // fresh bits for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataLabel = 0;
        int dataIcon = 0;
        boolean dataIconJavaLangInt0 = false;
        int dataIconViewVISIBLEViewGONE = 0;
        com.tallavik.cux.widgets.navdrawer.NavItem data = mData;

        // Mask 0x3 matches either a data change or a full invalidate.
        if ((dirtyFlags & 0x3L) != 0) {

                if (data != null) {
                    // read data.icon
                    dataIcon = data.getIcon();
                    // read data.label
                    dataLabel = data.getLabel();
                }


                // read data.icon == 0
                dataIconJavaLangInt0 = (dataIcon) == (0);
            if((dirtyFlags & 0x3L) != 0) {
                if(dataIconJavaLangInt0) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read data.icon == 0 ? View.GONE : View.VISIBLE
                dataIconViewVISIBLEViewGONE = ((dataIconJavaLangInt0) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.navItemIcon.setVisibility(dataIconViewVISIBLEViewGONE);
            this.navItemIcon.setImageResource(dataIcon);
            // setText(int) treats the label as a string resource id.
            this.navItemLabel.setText(dataLabel);
        }
    }
    /**
     * Overloads without a component use DataBindingUtil's default component.
     */
    public static NavItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static NavItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (NavItemBinding)DataBindingUtil.<NavItemBinding>inflate(inflater, R.layout.cux_nav_item, root, attachToRoot, bindingComponent);
    }
    public static NavItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static NavItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then binds the new view through the same tag check.
        return bind(inflater.inflate(R.layout.cux_nav_item, null, false), bindingComponent);
    }
    public static NavItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static NavItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The view must carry this layout's tag; otherwise this throws, and the message includes
        // the tag that was found.
        if (!"layout/cux_nav_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NavItemBinding(bindingComponent, view);
    }
}
