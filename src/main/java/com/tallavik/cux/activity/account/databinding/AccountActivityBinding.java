/*
 * Binds the account screen layout: it places its views into array slots, holds the AccountAdapter
 * to hand to the RecyclerView, and passes rebinds on to the included profile header binding.
 * Callers get an instance through inflate or bind, then set the adapter with setAdapter or
 * setVariable. Changes are recorded as bits in mDirtyFlags under a lock. executeBindings reads and
 * clears them, and pushes the adapter into the RecyclerView only when its bit or the
 * full-invalidate bit is set. The included header binding is observed as local field 0, so its own
 * changes mark this binding dirty too.
 */
package com.tallavik.cux.activity.account.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.account.AccountAdapter;
import com.tallavik.cux.components.CuxV3AccentedNoStroke;
import com.tallavik.cux.databinding.ProfileNavHeaderBinding;

public class AccountActivityBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final AppBarLayout accountAppbar;
    public final RecyclerView accountRecycler;
    public final SwipeRefreshLayout accountSwipeRefresh;
    public final Toolbar accountToolbar;
    public final CuxV3AccentedNoStroke resendEmail;
    public final LinearLayout resendUI;
    public final ScrollView scrollView;
    public final ProfileNavHeaderBinding profileNavHeader;
    public final WebView webView;
    private AccountAdapter mAdapter;
    private final FrameLayout mboundView0;
    private final LinearLayout mboundView1;
    private long mDirtyFlags;

    static {
        // Eleven slots cover every bound view: 0 to 2 are tagged views of the layout, 3 is the
        // included header, and 4 to 10 are found by view ID.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The header include sits inside the view at slot 1, and its binding fills slot 3.
        sIncludes.setIncludes(1, new String[]{"cux_profile_nav_header"}, new int[]{3}, new int[]{R.layout.cux_profile_nav_header});
        // Views found by ID go into the listed slot; the constructor casts each slot to its field
        // type, so an ID and its slot must stay paired.
        sViewsWithIds.put( com.razer.wifi.R.id.account_appbar, 4);
        sViewsWithIds.put( com.razer.wifi.R.id.account_toolbar, 5);
        sViewsWithIds.put( R.id.account_swipe_refresh, 6);
        sViewsWithIds.put( R.id.scrollView, 7);
        sViewsWithIds.put( com.razer.wifi.R.id.resendUI, 8);
        sViewsWithIds.put( com.razer.wifi.R.id.resendEmail, 9 );
        sViewsWithIds.put( com.razer.wifi.R.id.webView, 10);
    }

    public AccountActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed local field, the included header, which onFieldChange sees
        // as localFieldId 0.
        super(bindingComponent, root, 1);
        // All bits are set until invalidateAll at the end of the constructor replaces them with
        // the full-rebind bit.
        this.mDirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.accountAppbar = (AppBarLayout) bindings[4];
        this.accountRecycler = (RecyclerView) bindings[2];
        // The tags used to locate bound views are cleared once each view is mapped.
        this.accountRecycler.setTag(null);
        this.accountSwipeRefresh = (SwipeRefreshLayout) bindings[6];
        this.accountToolbar = (Toolbar) bindings[5];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.profileNavHeader = (ProfileNavHeaderBinding) bindings[3];
        // Registers the header binding as a child so its pending work runs together with this
        // binding's.
        setContainedBinding(this.profileNavHeader);

        this.resendEmail = (CuxV3AccentedNoStroke) bindings[9];
        this.resendUI = (LinearLayout) bindings[8];
        this.scrollView = (ScrollView) bindings[7];
        this.webView = (WebView) bindings[10];
        setRootTag(root);
        // Queues a first full bind; with bit 4 set, executeBindings passes mAdapter, which is null
        // until setAdapter, to the RecyclerView.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 means rebind everything; plain assignment drops the narrower bits, which it
            // covers.
            this.mDirtyFlags = 4;
        }
        this.profileNavHeader.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending if any local bit is set or the header binding still has work.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.profileNavHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 2 is the adapter variable's ID; any other ID is ignored and reported back as false.
            case 2:
                setAdapter((AccountAdapter) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setAdapter(AccountAdapter Adapter) {
        // The field is written first, then the dirty bit under the lock; requestRebind defers the
        // RecyclerView update to executeBindings.
        this.mAdapter = Adapter;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged( 2);
        super.requestRebind();
    }

    public AccountAdapter getAdapter() {
        return this.mAdapter;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeProfileNavHeader((ProfileNavHeaderBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeProfileNavHeader(ProfileNavHeaderBinding ProfileNavHeader, int fieldId) {
        switch (fieldId) {
            // Any change of the header binding itself sets bit 1. executeBindings does not test
            // that bit, so the adapter is not reassigned, and the header rebinds through
            // executeBindingsOn.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are copied and reset under the lock, so a change arriving during the bind
            // queues the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        AccountAdapter Adapter = this.mAdapter;
        // 6 masks bit 2 (adapter set) and bit 4 (full invalidate). Example: flags 2 gives 2 & 6 =
        // 2 and the adapter is set, while flags 1 gives 0 and the RecyclerView is left alone.
        if ((dirtyFlags & 6) != 0) {
            this.accountRecycler.setAdapter( Adapter);
        }
        // Runs on every pass whatever the flags, leaving it to the header binding to decide what
        // to rebind.
        executeBindingsOn(this.profileNavHeader);
    }

    public static AccountActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With a parent, inflation goes through DataBindingUtil, and the result is cast to this class.
     */
    public static AccountActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (AccountActivityBinding) DataBindingUtil.inflate(inflater, com.razer.wifi.R.layout.cux_activity_account, root, attachToRoot, bindingComponent);
    }

    public static AccountActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Without a parent, the layout is inflated detached and then checked and wrapped by bind.
     */
    public static AccountActivityBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.razer.wifi.R.layout.cux_activity_account, null, false), bindingComponent);
    }

    public static AccountActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AccountActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root carrying the layout's expected tag is accepted; any other view throws a
        // RuntimeException showing the tag found.
        if ("layout/cux_activity_account_0".equals(view.getTag())) {
            return new AccountActivityBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
