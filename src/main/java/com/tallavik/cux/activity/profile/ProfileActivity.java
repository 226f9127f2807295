/*
 * Shows the signed-in user's profile: a header picture plus a list of rows for email verification,
 * profile fields and sign-out. User data comes from one loader (LOADER_USER_DATA). onLoadFinished
 * passes it to updateUserData, which always refreshes the header. The list rows are rebuilt
 * through assignSynapseValues only when the loader's arguments set USER_PROFILE_PICTURE_UPDATE_KEY
 * to true. Changing the picture first needs storage permission. It then runs through the image
 * picker, onActivityResult and UpdateProfilePictureTask. On success the loader restarts with the
 * flag false, so only the header refreshes. The last loaded data survives configuration changes
 * through State.
 */
package com.tallavik.cux.activity.profile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.LoginData;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.activity.profile.adapters.ProfileAdapter;
import com.tallavik.cux.activity.profile.databinding.ProfileEmailItem;
import com.tallavik.cux.activity.profile.databinding.ProfileListItem;
import com.tallavik.cux.activity.profile.databinding.ProfileSignOut;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.databinding.ProfileActivityBinding;
import com.tallavik.cux.loaders.UserDataV7Loader;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.ImageUtils;

public class ProfileActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, ProfileHeaderActions,
        ProfileAdapter.OnProfileItemClickedListener {
    /**
     * Loader-argument key. True means the list rows are rebuilt when data arrives. False, as after
     * a picture upload, refreshes only the header.
     */
    public static final String USER_PROFILE_PICTURE_UPDATE_KEY = "com.tallavik.cux.profile.picture_update";
    private static final String TAG = "ProfileActivity";
    private static final int REQ_SELECT_IMAGE = 1;
    private static final int REQ_SELECT_IMAGE_PERMISSION = 2;
    public final static String EXTRA_PROFILE = "ouya_profile";
    private LoaderManager mLoaderManager;
    private ProfilePicture mPicture;
    private TextView profile_nav_header_nickname;
    /**
     * The only loader id handled in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_USER_DATA = 600;
    private static final int LOADER_PROFILE_AVATAR = 601;

    /**
     * Latest user data. It is handed to onRetainCustomNonConfigurationInstance so a recreated
     * activity can show it at once.
     */
    private UserDataV7 mUserData;
    private ProfileAdapter mAdapter = new ProfileAdapter();
    private ProfileActivityBinding mBinding;

    private SynapseAuthenticationModel mAuthModel;

    /**
     * These row objects are created once and re-added on each rebuild. Their titles are set after
     * addRow, so the same instances carry the current values.
     */
    private ProfileListItem mEmailItem = null;
    private ProfileListItem mDobItem = null;
    private ProfileListItem mAgeItem = null;
    private ProfileListItem mGenderItem = null;
    private ProfileListItem mCity = null;
    private ProfileListItem mCountry = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.cux_activity_profile);
        // The header wrapper gets this activity as its action handler. Edit requests therefore
        // arrive in onEditProfilePicture.
        mPicture = new ProfilePicture(mBinding.profileNavHeader);
        mPicture.setActions(this);
        setSupportActionBar(mBinding.profileToolbar);

        // Get the ActionBar here to configure the way it behaves.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true); // show or hide the default home button
        }
        mBinding.setAdapter(mAdapter);

        mAdapter.setListener(this);
        mEmailItem = new ProfileEmailItem();
        mDobItem = new ProfileListItem("", getString(R.string.profile_dob), false);
        mAgeItem = new ProfileListItem("", getString(R.string.profile_age), false);
        mGenderItem = new ProfileListItem("", getString(R.string.profile_gender), false);
        mCity = new ProfileListItem("", getString(R.string.profile_city), false);
        mCountry = new ProfileListItem("", getString(R.string.profile_country), false);
        mBinding.swipeRefresh.setOnRefreshListener(new SwipeRefreshListener());
        mBinding.swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        mBinding.swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The spinner stays on until assignSynapseValues turns it off. A failed load leaves it
        // spinning.
        mBinding.swipeRefresh.setRefreshing(true);

        mAuthModel = ModelCache.getInstance(this).getAuthenticationModel();

        // After a configuration change, the retained data is shown right away with the rows
        // rebuilt, before the loader reports.
        final State currentState = (State) getLastCustomNonConfigurationInstance();
        if (currentState != null) {
            updateUserData(currentState.userData, true);
        }

        mLoaderManager = this.getSupportLoaderManager();
        Bundle args = new Bundle();
        args.putBoolean(USER_PROFILE_PICTURE_UPDATE_KEY, true);
        // initLoader reuses a loader that already exists under this id and keeps that loader's
        // original arguments.
        mLoaderManager.initLoader(LOADER_USER_DATA, args, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //This check makes sure the returned value is from the correct request
        if (requestCode == REQ_SELECT_IMAGE && resultCode == RESULT_OK) {
            String filePath = data.getData().toString();
            Bitmap bitmap = ImageUtils.getDownScaledBitmap(this, Uri.parse(filePath));
            // A null bitmap starts no animation and no upload, so nothing on screen changes.
            if (bitmap != null) {
                Animation animation = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.cux_profile_image_anim);
                // The header animation keeps running until updateUserData stops it after a reload,
                // or until the upload task reports failure.
                mPicture.startProgressAnimation(animation);
                Logger.d(TAG, "Call profile image setting logic");
                UpdateProfilePictureTask task = new UpdateProfilePictureTask();
                task.execute(bitmap);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so signing out elsewhere sends the user to the start screen and
        // closes this one.
        if (!mAuthModel.isLoggedIn()) {
            startActivity(IntentFactory.CreateStartIntent(this, null, true, true));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBinding.profileInfo.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so a late swipe cannot restart the loader on a destroyed activity.
        mBinding.swipeRefresh.setOnRefreshListener(null);
        mBinding.swipeRefresh.setRefreshing(false);
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {
        finish();
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void onEditProfilePicture(View view) {
        // With permission granted, the gallery picker opens at once. Otherwise permission is
        // requested, after a rationale dialog when the platform says one should be shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_SELECT_IMAGE);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog alert = new AlertDialog.Builder(this, R.style.RazerDefaultTheme)
                        .setTitle(R.string.profile_permission_request_title)
                        .setMessage(R.string.profile_permission_request_message)
                        .setNegativeButton(R.string.cux_dialog_logout_label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing.
                            }
                        })
                        .setPositiveButton(R.string.profile_permission_request_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result arrives in onRequestPermissionsResult with
                                // REQ_SELECT_IMAGE_PERMISSION.
                                ActivityCompat.requestPermissions(ProfileActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQ_SELECT_IMAGE_PERMISSION);
                            }
                        })
                        .create();
                alert.show();
            } else {
                // Just ask for a permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQ_SELECT_IMAGE_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_SELECT_IMAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls the edit handler again. The permission check now passes, so the picker
                    // opens. The view argument is not used there, so null is accepted.
                    onEditProfilePicture(null);
                } else {
                    // We are unable to deal with permission denied for now.
                    Toast.makeText(ProfileActivity.this,
                            R.string.profile_permission_request_toast,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onProfilePictureClick(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.i(TAG, "onOptionsItemSelected -- itemId = android.R.id.home");
                // After handling Up, control still falls through to the superclass handler.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.cux_no_movement,
                R.anim.cux_slide_down_to_bottom);
    }

    /**
     * Adapter
     */
    @Override
    public void onResendButtonClicked() {
        ResendEmailTask resendTask = new ResendEmailTask();
        resendTask.execute();
    }

    @Override
    public void onSignOutClicked() {
        // Logs out before anything else. Every branch then finishes this activity, and the
        // launching intent may carry a follow-up intent that is started first.
        mAuthModel.logOut();
        if (getIntent().hasExtra("com.tallavik.cux.base.IntentFactory.PROFILE_SIGNOUT_INTENT_EXTRA")) {
            Intent signoutIntent = getIntent().getParcelableExtra("com.tallavik.cux.base.IntentFactory.PROFILE_SIGNOUT_INTENT_EXTRA");

            if (signoutIntent != null) {
                startActivity(signoutIntent);
                finish();
            } else
                finish();
        } else
            finish();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than LOADER_USER_DATA, and also when a model exists but
        // has no current user.
        Loader result = null;
        switch (id) {
            case LOADER_USER_DATA:
                if (mAuthModel != null) {
                    IRazerUser razerUser = mAuthModel.getRazerUser();
                    if (razerUser != null) {
                        result = new UserDataV7Loader(this, mAuthModel, razerUser.GetId(),
                                razerUser.GetToken(), args);
                    }
                } else {
                    result = new UserDataV7Loader(this, null, null, null);
                }
                break;
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_USER_DATA:
                // A null result or one of another type is only logged. The header and rows keep
                // their previous state.
                if (data != null && data instanceof UserDataV7) {

                    // Reads the flag from the arguments this loader was created with: true from
                    // onCreate and the swipe refresh, false after a picture upload.
                    Bundle originalArgs = ((UserDataV7Loader) loader).getArguments();
                    boolean rebuildFields = false;
                    if (originalArgs != null) {
                        rebuildFields = originalArgs.getBoolean(USER_PROFILE_PICTURE_UPDATE_KEY, false);
                    }
                    updateUserData((UserDataV7) data, rebuildFields);
                    Log.i(TAG, "ProfileActivity -- user data loaded successfully.");
                } else {
                    Log.i(TAG, "ProfileActivity -- user data loaded failed.");
                }
                break;
        }


    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        State currentState = new State();
        currentState.userData = mUserData;
        return currentState;
    }

    private void updateUserData(UserDataV7 newUserData, boolean rebuildFields) {
        // Updates arriving while the activity is finishing or destroyed, or with null data, are
        // dropped.
        if (!isFinishing() && !isDestroyed() && newUserData != null) {
            mUserData = newUserData;
            LoginData primaryLogin = mUserData.GetEmailLogin(0);
            // If login 0 is absent or not primary, login 1 is tried. If reading it throws,
            // primaryLogin keeps the value from login 0, and the non-primary check below skips the
            // nickname.
            if (primaryLogin == null || !primaryLogin.Primary) {
                try {
                    primaryLogin = mUserData.GetEmailLogin(1);
                } catch (Exception ex) {
                }
            }
            if (primaryLogin != null && primaryLogin.Primary && profile_nav_header_nickname != null) {
                profile_nav_header_nickname.setText(primaryLogin.Login);
            }
            // Passing new user data to the header and stopping its animation ends the progress
            // started in onActivityResult.
            if (mPicture != null) {
                mPicture.setUser(mUserData);
                mPicture.stopProgressAnimation();
            }

            if (rebuildFields) {
                try {
                    // An exception during the rebuild is swallowed. The spinner is already off by
                    // then because it is stopped first.
                    assignSynapseValues();
                } catch (Exception ex) {
                }
            }
        }
    }

    private void assignSynapseValues() throws Exception {
        mBinding.swipeRefresh.setRefreshing(false);
        // Clearing first keeps repeated loads from stacking duplicate rows.
        mAdapter.clear();

        if (mUserData.GetPrimaryEmail() != null) {
            // The email section appears only for an existing, unverified primary email. For
            // example, a verified email with only gender and country set gives four rows: the
            // profile section title, gender, country and sign-out.
            if (!mUserData.GetPrimaryEmail().Verified) {
                mAdapter.addRow(new ProfileListItem(getString(R.string.profile_email_section_title), true));
                mAdapter.addRow(mEmailItem);
                mEmailItem.title.set(mUserData.GetPrimaryEmail().Login);
                mEmailItem.subTitle.set(getString(R.string.profile_verification));
                mEmailItem.drawable.set(getResources().getDrawable(R.drawable.icon_email_validate_ok_50alpha_grey));
            }
        }

        mAdapter.addRow(new ProfileListItem(getString(R.string.profile_section_title), true));

        if (mUserData.HasGender()) {
            mAdapter.addRow(mGenderItem);
            mGenderItem.title.set(mUserData.GetGender().name());
        }
        if (mUserData.HasBirthdate()) {
            mAdapter.addRow(mDobItem);
            mDobItem.title.set(mUserData.GetBirthdate().toString());
        }
        if (mUserData.HasCity()) {
            mAdapter.addRow(mCity);
            mCity.title.set(mUserData.GetCity());
        }
        if (mUserData.HasCountry()) {
            mAdapter.addRow(mCountry);
            mCountry.title.set(mUserData.GetCountry());
        }

        // The sign-out row is always added last.
        mAdapter.addRow(new ProfileSignOut());

        mBinding.profileInfo.scheduleLayoutAnimation();
    }

    private void onProfilePictureUpdateFinished() {
        //Refresh user data from the server
        Bundle args = new Bundle();
        // False keeps the current rows and refreshes only the header with the new picture.
        args.putBoolean(USER_PROFILE_PICTURE_UPDATE_KEY, false);
        mLoaderManager.restartLoader(LOADER_USER_DATA, args, this);
    }

    private static class State {
        /**
         * Carries the last user data across a configuration change, filled in
         * onRetainCustomNonConfigurationInstance.
         */
        UserDataV7 userData;
    }

    class ResendEmailTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            SynapseAuthenticationModel.Status status = mAuthModel.ResendVerificationEmail();
            // A null status or any code other than OK counts as failure.
            return (status != null && status.code == SynapseAuthenticationModel.Code.OK) ?
                    new Boolean(true) : new Boolean(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The application context is used so the toast still shows if the activity has already
            // closed.
            if (result)
                Toast.makeText(getApplicationContext(), R.string.profile_verification_email_sent, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getApplicationContext(), R.string.profile_verification_email_failed, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }

    private class UpdateProfilePictureTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... bitmap) {
            SynapseAuthenticationModel.Status status = null;
            try {
                status = mAuthModel.setProfilePictureSync(bitmap[0]);
            } catch (InvalidTokenException e) {
                e.printStackTrace();
            }
            if (status != null && status.code == SynapseAuthenticationModel.Code.OK) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On success the animation keeps running until the reloaded data reaches
            // updateUserData. On failure it stops here.
            if (success) {
                onProfilePictureUpdateFinished();
            } else {
                mPicture.stopProgressAnimation();
            }
        }
    }

    private class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        public SwipeRefreshListener() {
        }

        @Override
        public void onRefresh() {
            Logger.d("Refreshing user data from ProfileActivity...");
            // Rows are cleared at once. The restarted loader's true flag then rebuilds them when
            // data arrives.
            mAdapter.clear();
            Bundle args = new Bundle();
            args.putBoolean(USER_PROFILE_PICTURE_UPDATE_KEY, true);
            mLoaderManager.restartLoader(LOADER_USER_DATA, args, ProfileActivity.this);
        }
    }
}
