/*
 * Base for screens with the navigation bar. It builds the bar in onCreate with the home title and
 * refreshes the bar's profile image from the authentication model's avatar URL on every resume. It
 * also reacts to taps on the bar. It has no presenter and an empty onLoggedOut, so the inherited
 * presenter forwarding and the logged-out callback do nothing here.
 */
package com.tallavik.cux.activity.base;

import android.os.Bundle;
import android.util.Log;

import com.tallavik.cux.R;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.widgets.navbar.NavBarActions;
import com.tallavik.cux.widgets.navbar.RzrNavBar;

public class BaseActivityNavBar extends BaseActivity implements NavBarActions {

    protected RzrNavBar mNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar = new RzrNavBar(this, this, R.string.cux_nav_item_home_title);
    }

    /**
     * Returning null makes BaseActivity skip every presenter callback.
     */
    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        final ModelCache modelCache = ModelCache.getInstance(this);
        final SynapseAuthenticationModel authModel = modelCache.getAuthenticationModel();
        String avatar = authModel.getAvatarURL();
        // Set on each resume, so a changed avatar shows after returning to the screen.
        mNavBar.profileIcon.setImageURI(avatar);

    }

    @Override
    protected void onLoggedOut() {

    }

    @Override
    public void onProfileClicked() {
        final ModelCache modelCache = ModelCache.getInstance(this);
        final SynapseAuthenticationModel authModel = modelCache.getAuthenticationModel();
        // The profile opens only when an account exists, sliding up from the bottom over a screen
        // that stays still.
        if (authModel.hasAccount()) {
            startActivity(IntentFactory.CreateProfileNavIntent(this));
            overridePendingTransition(R.anim.cux_slide_up_from_bottom, R.anim.cux_no_movement);
        }
    }

    @Override
    public void onSearchClicked() {
        // Only logs the tap.
        Log.i("SAMTEST", "onSearchClicked");
    }

    protected void enableSearch() {
        mNavBar.enableSearch();
    }

    protected void disableSearch() {
        mNavBar.disableSearch();
    }

}
