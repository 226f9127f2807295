/*
 * Base fragment for the app's pages, holding the state that every page shares. onAttach keeps the
 * host as a MainActivity. Lifecycle callbacks keep flags for whether the page is stopped and
 * whether its view is destroyed. onDestroyView releases the view binding that subclasses store in
 * mUnbinder. onActivityResult reads a bundle from a successful result and either starts adding a
 * new network or switches to the selected network's admin home.
 */
package com.velvatec.portal.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import butterknife.Unbinder;

import com.velvatec.portal.Config;
import com.velvatec.portal.MainActivity;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.util.SharedPrefMgr;

import timber.log.Timber;

public class PageBase extends Fragment {
    protected Unbinder mUnbinder;
    /**
     * Cast in onAttach, so attaching a page to any other activity type throws ClassCastException.
     */
    protected MainActivity mActivity;
    /**
     * Both requirement flags start true; subclasses may clear them, and callers read them through
     * the getters below.
     */
    protected boolean mNeedLocPermission = true;
    protected boolean mNeedbtlocwifi = true;
    protected PageBase mPreviousPage;
    /**
     * True between onStop and the next onStart.
     */
    protected boolean mIsStop;
    /**
     * Set in onDestroyView and cleared again in onCreate and onViewStateRestored, which runs each
     * time a view is created again.
     */
    protected boolean isDestroyed = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStop = false;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        isDestroyed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStop = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        // The flag is set before unbinding, so it is already true while the views are being
        // released.
        isDestroyed = true;
        super.onDestroyView();
        // The null check covers pages that never bound views and stops a second unbind, which
        // would throw.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * True before binding in onCreateView and again after onDestroyView clears the unbinder.
     */
    public boolean hasUnbinded() {
        return mUnbinder == null ? true : false;
    }

    /**
     * Subclasses override this to handle the back key; the base page returns false.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isNeedLocPermission() {
        return mNeedLocPermission;
    }

    public boolean isNeedbtlocwifi() {
        return mNeedbtlocwifi;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.i("[onActivityResult] current page is : " + this.getClass().getName());
        Timber.i("[onActivityResult] resultCode : " + resultCode);

        // Only RESULT_OK is handled; any other result code is logged and ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The result intent is expected to carry its values in a Bundle extra named
                // "bundle"; when that extra is absent, nothing happens.
                Bundle bundle = data.getBundleExtra("bundle");
                if (bundle != null) {
                    //Add new network.
                    boolean bAddNewNetwork = bundle.getBoolean("key_add_new_network", false);
                    if (bAddNewNetwork) {
                        Timber.i("[PageBase] AddNewNetwork.");
                        mActivity.enableToolbar(false, 0, null);
                        // Adding a network goes through the location permission page with type
                        // MULTIPLE.
                        PageController.toRequestLocationPermissionPageWithType(mActivity, LocatingPortalPage.LocationPortalType.MULTIPLE);
                    } else {
                        String selectedbda = bundle.getString("key_selected_bt_id");
                        Config config = Config.getInstance();
                        Network selectedNetwork = config.getNetworks().getNetworkByBda(selectedbda);
                        Timber.i("[PageBase] Change current network, selectedbda : " + selectedbda);
                        // When no network has a portal with the selected bda, no navigation takes
                        // place.
                        if (selectedNetwork != null) {
                            String redmac = selectedNetwork.getPortalByBda(selectedbda).getRedmac();
                            Timber.tag("LIONIC_SILA").d("Result: Change portal = %s", redmac);
                            // Saves the selected portal's redmac, so the choice is kept in shared
                            // preferences before the admin home page opens.
                            SharedPrefMgr.saveSharedPref(mActivity, "SpfsBoxSelectedSSN", redmac, "SpfsCategory");
                            Timber.i("[PageBase] toAdminHomePage");
                            PageController.toAdminHomePage(mActivity, selectedNetwork);
                        }
                    }
                }
                break;
        }
    }
}
