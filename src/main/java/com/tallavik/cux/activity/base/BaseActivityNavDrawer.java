/*
 * Base activity that attaches a navigation drawer, loads the signed-in user's data into the drawer
 * header, and sends drawer-item and profile-picture taps to other screens. In onCreate the drawer
 * is built, and its header actions and item listener point back to this activity. A user-data
 * loader is then started with the authentication model taken from ModelCache. onResume restarts
 * that loader so the header is refilled each time the screen returns. The drawer's open state
 * survives recreation through the saved bundle, and the back key closes an open drawer before it
 * leaves the activity.
 */
package com.tallavik.cux.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.activity.AboutActivity;
import com.tallavik.cux.activity.profile.ProfileActivity;
import com.tallavik.cux.activity.profile.ProfileHeaderActions;
import com.tallavik.cux.loaders.UserDataV7Loader;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.widgets.navdrawer.OnNavItemClickedListener;
import com.tallavik.cux.widgets.navdrawer.RzrNavDrawer;

public abstract class BaseActivityNavDrawer extends BaseActivity implements LoaderManager.LoaderCallbacks, ProfileHeaderActions, OnNavItemClickedListener {

    private static final String TAG = BaseActivityNavDrawer.class.getSimpleName();

    protected RzrNavDrawer mNavDrawer;

    /**
     * Support loader manager, kept so that onResume can restart the same loader id.
     */
    LoaderManager mLoaderManager;
    private static final String DRAWER_OPEN_KEY = "com.tallavik.cux.base.drawer_open";

    /**
     * Loader id; onCreateLoader and onLoadFinished act only on this id.
     */
    private static final int LOADER_USER_DATA = 600;

    SynapseAuthenticationModel mAuthModel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavDrawer = new RzrNavDrawer(this);
        mNavDrawer.setProfileHeaderActions(this);
        mLoaderManager = getSupportLoaderManager();
        // Must be assigned before initLoader, because initLoader can call onCreateLoader, which
        // reads mAuthModel.
        mAuthModel = ModelCache.getInstance(this).getAuthenticationModel();
        mLoaderManager.initLoader(LOADER_USER_DATA,null,this);
        mNavDrawer.setOnNavItemClickedListener(this);
    }

    protected void onResume() {
        super.onResume();
        // restartLoader drops the current loader and builds a new one through onCreateLoader, so
        // the user id and token are read again from the auth model; initLoader alone would keep
        // the earlier loader.
        mLoaderManager.restartLoader(LOADER_USER_DATA, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Any id other than LOADER_USER_DATA returns null.
        Loader loader = null;
        switch (id) {
            case LOADER_USER_DATA:
                IRazerUser razerUser = mAuthModel.getRazerUser();
                // With no signed-in user the loader is still created, but with a null id and
                // token.
                if(razerUser != null) {
                    loader = new UserDataV7Loader(this, mAuthModel, razerUser.GetId(), razerUser.GetToken());
                } else {
                    loader = new UserDataV7Loader(this, mAuthModel, null, null);
                }
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_USER_DATA:
                // A null result or one that is not UserDataV7 is ignored, and the drawer keeps
                // whatever it showed before.
                if (data != null && data instanceof UserDataV7)
                {
                    UserDataV7 userDataV7 = (UserDataV7) data;
                    mNavDrawer.setUserData(userDataV7);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public boolean isEditable() {
        // The header picture is never editable here, which is why onEditProfilePicture does
        // nothing.
        return false;
    }

    @Override
    public void onEditProfilePicture(View v) {

    }

    @Override
    public void onProfilePictureClick(View v)
    {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onNavItemClicked(int navItem) {
        // Item 1 opens the profile screen and item 2 opens About; any other value is ignored.
        switch (navItem) {
            case 1: {
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                startActivity(profileIntent);
                break;
            }

            case 2: {
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DRAWER_OPEN_KEY, mNavDrawer.isOpen());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as false, so the drawer opens only if it was saved as open.
        if (savedInstanceState.getBoolean(DRAWER_OPEN_KEY, false)) {
            mNavDrawer.open();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open drawer; only a second press with the drawer closed
        // reaches the normal back handling.
        if (mNavDrawer.isOpen()) {
            mNavDrawer.close();
        } else {
            super.onBackPressed();
        }
    }

    protected void setActiveNavItem(int navItem) {
        mNavDrawer.setActiveNavItem(navItem);
    }
}
