/*
 * Abstract base screen for viewing and editing account details. It shows a list of account items
 * through AccountAdapter and loads user data through a loader: cached on creation, forced after an
 * email change, and on demand by swipe-to-refresh. It uploads a cropped profile picture through a
 * second loader, and while in the foreground it observes profile changes from
 * ProfilePubsubListener. Subclasses build the list in onCreateItems and render data in
 * onUserDataLoaded. The edit helpers open dialogs that return the new value through the edited
 * item's listener. The authentication model's cached user data is the shared state that most paths
 * read and some overwrite.
 */
package com.tallavik.cux.activity.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.common.util.UriUtil;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.Gender;
import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.CuxV4EditEmail2;
import com.tallavik.cux.activity.ProfileBase;
import com.tallavik.cux.activity.account.databinding.AccountActivityBinding;
import com.tallavik.cux.activity.account.databinding.AccountItem;
import com.tallavik.cux.activity.account.databinding.AccountItemEditable;
import com.tallavik.cux.activity.profile.ProfileHeaderActions;
import com.tallavik.cux.activity.profile.ProfilePicture;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.loaders.BitmapLoader;
import com.tallavik.cux.loaders.SetProfilePictureLoader;
import com.tallavik.cux.loaders.UserDataV7Loader;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.presenter.VerifyAccountPresenter;
import com.tallavik.cux.services.ProfilePubsubListener;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.ImageUtils;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.VerifyAccountView;
import com.tallavik.cux.widgets.navbar.AppBarStateChangeListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements loader callbacks for three loader ids, header actions for the avatar, profile-change
 * callbacks from the pubsub service, and the verify-account view driven by verifyAccountPresenter.
 */
public abstract class AccountActivity extends ProfileBase implements LoaderManager.LoaderCallbacks,
        ProfileHeaderActions,
        ProfilePubsubListener.IProfileChange,
        VerifyAccountView {
    private static final String TAG = "AccountActivity";

    protected SynapseAuthenticationModel mAuthModel;

    private AccountActivityBinding mBinding;
    private VerifyAccountPresenter verifyAccountPresenter;
    private View resendUI;
    private CuxV2AccentedButton resendEmail;
    private UserDataV7 mUserDataV7;
    private ProfilePicture mProfileAvatar;

    /**
     * Set when the email-change screen returns a new email; the next onResume turns it into a
     * FORCE_REFRESH reload of user data and clears it.
     */
    protected boolean recentChange = false;
    /**
     * Pull-to-refresh restarts the user data loader with no argument bundle, unlike the CACHED
     * behavior bundle passed in onCreate.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.d("Refreshing user data from AccountActivity...");
            mLoaderManager.restartLoader(LOADER_USER_DATA, null, AccountActivity.this);
        }
    };
    /**
     * Avatar URL saved just before a cropped image is shown locally; onLoadFinished restores it if
     * the upload does not return OK.
     */
    private String oldAvatarUrl;

    /**
     * Registered on the app bar in onCreate, but reacts to no state change.
     */
    AppBarStateChangeListener mAppBarStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
        }
    };
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private AccountAdapter mAdapter;
    /**
     * Runs the one-second retry that registers the pubsub observer; onPause clears all its pending
     * callbacks.
     */
    private Handler delayedHandler;
    private static final String KEY_PROFILE_PICTURE = "profile_picture";
    private static final String KEY_BITMAP_URL = "bitmap";

    /**
     * Request codes for onActivityResult and onRequestPermissionsResult; the crop flow uses the
     * cropper library's own request code instead.
     */
    private static final int REQ_SELECT_IMAGE = 1;
    private static final int REQ_SELECT_IMAGE_PERMISSION = 2;
    private static final int REQ_EMAIL_CHANGE = 3;

    /**
     * Set when a crop result is applied, so the onResume that follows the activity result skips
     * reloading and pubsub setup once, then clears the flag.
     */
    boolean fromProfileUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyAccountPresenter = new VerifyAccountPresenter(this, this);
        delayedHandler = new Handler();
        mAuthModel = ModelCache.getInstance(this).getAuthenticationModel();
        // Binds the layout and hands the adapter to the binding, which attaches it to the account
        // list.
        mBinding = DataBindingUtil.setContentView(this,
                R.layout.cux_activity_account);
        mAdapter = new AccountAdapter();
        mBinding.setAdapter(mAdapter);

        webView = (WebView) findViewById(R.id.webView);
        // The avatar helper wraps the header binding; this activity supplies the header actions
        // such as editing the picture.
        mProfileAvatar = new ProfilePicture(mBinding.profileNavHeader);
        mBinding.profileNavHeader.setActions(this);

        resendUI = findViewById(R.id.resendUI);
        resendEmail = (CuxV2AccentedButton) findViewById(R.id.resendEmail);

        mToolbar = (Toolbar) findViewById(R.id.account_toolbar);
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.account_appbar);
        appbar.addOnOffsetChangedListener(mAppBarStateChangeListener);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Items are created before any loader starts, so they exist when onUserDataLoaded first
        // fills them.
        onCreateItems();
        findViewById(R.id.profile_nav_header_nickname)
                .setVisibility(View.GONE);
        findViewById(R.id.profile_nav_header_razer_id)
                .setVisibility(View.INVISIBLE);

        mBinding.accountSwipeRefresh.setOnRefreshListener(onRefreshListener);
        mBinding.accountSwipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        mBinding.accountSwipeRefresh.setColorSchemeResources(R.color.accent);
        // The spinner stays on until the user data loader delivers; onLoadFinished turns it off
        // whatever the result.
        mBinding.accountSwipeRefresh.setRefreshing(true);

        // Vertical scrolling is disabled on the list itself.
        mBinding.accountRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        mLoaderManager = getSupportLoaderManager();

        Bundle args = new Bundle();
        // The first load asks the loader for CACHED behavior; initLoader reuses an existing loader
        // with this id instead of creating a new one.
        args.putSerializable("com.tallavik.cux.userdatav7loader.behavior", UserDataV7Loader.UserDataLoaderBehavior.CACHED);
        mLoaderManager.initLoader(LOADER_USER_DATA, args, this);
        mLoaderManager.initLoader(LOADER_PROFILE_PICTURE, null, this);


        // The resend-verification banner appears only when cached data has a primary email flagged
        // unverified; onLoadFinished and onEmailVerify hide it again.
        if (mAuthModel.getCachedUserData() != null && mAuthModel.getCachedUserData().getFirstPrimaryEmail() != null && !mAuthModel.getCachedUserData().getFirstPrimaryEmail().Verified) {
            resendUI.setVisibility(View.VISIBLE);
        }
        resendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyAccountPresenter.onResendEmail();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop results are handled here only when the base class has no pending uploadMessage;
        // otherwise they go to super and nothing else runs.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (uploadMessage!=null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // load new image
                Bitmap bitmap;
                // A null bitmap means the image could not be decoded, and the result is dropped
                // without any message.
                bitmap = ImageUtils.getDownScaledBitmap(this, resultUri);
                if (bitmap == null) {
                    return;
                }
                // The new local URI is written into the cached user data before the upload, so the
                // avatar and items show the new picture at once; the previous URL is kept for
                // rollback.
                fromProfileUpdate = true;
                if (mAuthModel.getCachedUserData() != null) {
                    UserDataV7 temp = mAuthModel.getCachedUserData();
                    oldAvatarUrl = temp.GetAvatarUrl();
                    mAuthModel.getCachedUserData().SetAvatarUrl(resultUri.toString());
                    mProfileAvatar.setUser(mAuthModel.getCachedUserData());
                    onUserDataLoaded(mAuthModel.getCachedUserData());
                }
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.cux_profile_image_anim);
                mProfileAvatar.startProgressAnimation(animation);

                // restartLoader, not initLoader, so each pick starts a fresh upload even if an
                // earlier picture loader is still registered.
                Bundle args = new Bundle();
                args.putParcelable(KEY_PROFILE_PICTURE, bitmap);
                mLoaderManager.restartLoader(LOADER_PROFILE_PICTURE, args, this);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Snackbar.make(findViewById(android.R.id.content), R.string.account_profile_picture_failed, Snackbar.LENGTH_LONG).show();
            }
        }

        // Gallery picks take the same upload route but skip the local preview and leave
        // oldAvatarUrl unchanged.
        if (requestCode == REQ_SELECT_IMAGE && resultCode == RESULT_OK) {
            String filePath = data.getData().toString();
            Bitmap bitmap;
            bitmap = ImageUtils.getDownScaledBitmap(this, Uri.parse(filePath));
            if (bitmap == null) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.cux_profile_image_anim);
            mProfileAvatar.startProgressAnimation(animation);

            Bundle args = new Bundle();
            args.putParcelable(KEY_PROFILE_PICTURE, bitmap);
            mLoaderManager.restartLoader(LOADER_PROFILE_PICTURE, args, this);
        }

        // The edit-email screen reports the new address in the newEmail extra; results without it
        // are ignored.
        if (requestCode == REQ_EMAIL_CHANGE && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("newEmail")) {
                    String newEmail = data.getStringExtra("newEmail");
                    recentChange = true;
                    onEmailUpdated(newEmail);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a crop result only the flag is cleared; reloading here would re-render from
        // sources that may not have the new avatar yet.
        if (fromProfileUpdate) {
            fromProfileUpdate = false;
        } else {
            // After an email change the loader is restarted with FORCE_REFRESH so the new address
            // comes from the server rather than the cache.
            if (recentChange) {
                recentChange = false;
                Bundle args = new Bundle();
                args.putSerializable("com.tallavik.cux.userdatav7loader.behavior", UserDataV7Loader.UserDataLoaderBehavior.FORCE_REFRESH);
                mLoaderManager.restartLoader(LOADER_USER_DATA, args, this);
            } else {
                // With an existing loader, initLoader reconnects to it and redelivers its last
                // result instead of loading again.
                mLoaderManager.initLoader(LOADER_USER_DATA, null, this);
            }
            mUserDataV7 = mAuthModel.getCachedUserData();
            if (mUserDataV7 != null) {
                if (requiresProfilePubsub()) {
                    startService(new Intent(this, ProfilePubsubListener.class));
                    registerReceiver(pubsubServiceReceiver, new IntentFilter(ProfilePubsubListener.KEY_SERVICE_FILTER));
                    // The service starts asynchronously, so getInstance can still be null right
                    // after startService; this retry after 1000 ms and the broadcast receiver both
                    // add the observer once the service exists. Exceptions in the retry are
                    // ignored.
                    delayedHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (requiresProfilePubsub()) {
                                    if (ProfilePubsubListener.getInstance() != null)
                                        ProfilePubsubListener.getInstance().addProfileChangeObserver(AccountActivity.this);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 1000);
                }
                // Renders cached data immediately, before the loader result arrives.
                onUserDataLoaded(mUserDataV7);
            }
            // Reloads user data again when the edit-email screen was accessed within the last 1000
            // ms.
            if (System.currentTimeMillis() - CuxV4EditEmail2.lastAccess < 1000) {
                mLoaderManager.restartLoader(LOADER_USER_DATA, null, this);
            }
        }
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Granting the permission opens the image cropper; refusing shows a toast instead.
        if (requestCode == REQ_SELECT_IMAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onEditProfilePicture(null);
            } else {
                Toast.makeText(this, R.string.profile_permission_request_toast, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Subclasses fill the list here with addItem or addItemAt; it runs once, from onCreate.
     */
    protected abstract void onCreateItems();

    @Override
    protected void openRazerId() {
        webView.loadUrl(razeridUrl);
        webView.setVisibility(View.VISIBLE);
    }

    private String lastRazerId;

    @Override
    protected void onPause() {
        // Stores the model's current id in lastRazerId, then cancels pending debounced refreshes
        // and pubsub retries so none fire while paused.
        super.onPause();
        lastRazerId = mAuthModel.getRazerId();
        profileUpdateHandler.removeCallbacks(profileUpdateRunnable);
        delayedHandler.removeCallbacksAndMessages(null);
        if (requiresProfilePubsub()) {
            if (ProfilePubsubListener.getInstance() != null)
                ProfilePubsubListener.getInstance().removeProfileChangeObserver(this);

            try {
                // Any exception from unbindService is caught and ignored.
                unbindService(mServiceConnection);
            } catch (Exception ex) {

            }
        }

        // A finishing activity removes itself as observer again, even when pubsub is not required.
        if (isFinishing() && ProfilePubsubListener.getInstance() != null) {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the refresh listener so a late pull gesture cannot restart a loader on a
        // destroyed activity.
        mBinding.accountSwipeRefresh.setOnRefreshListener(null);
        mBinding.accountSwipeRefresh.setRefreshing(false);
        if (requiresProfilePubsub()) {
            try {
                unregisterReceiver(pubsubServiceReceiver);
            } catch (Exception ex) {

            }
        }

        if (ProfilePubsubListener.getInstance() != null) {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(this);
        }
    }

    @Override
    public synchronized void showProgress(int titleId, int descriptionId, boolean enableCancel) {
        resendEmail.showProgress();
    }

    /**
     * The pubsub service broadcasts on KEY_SERVICE_FILTER; onResume registers this receiver, and
     * on a broadcast it adds this activity as observer if the service instance exists.
     */
    BroadcastReceiver pubsubServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ProfilePubsubListener.getInstance() != null)
                ProfilePubsubListener.getInstance().addProfileChangeObserver(AccountActivity.this);
        }
    };

    protected abstract void onEmailUpdated(String newEmail);

    /**
     * Debounces redraws: addItemAt cancels and reposts the runnable with a 100 ms delay, so a
     * burst of additions leads to one onUserDataLoaded call with cached data.
     */
    private Handler profileUpdateHandler = new Handler();
    private Runnable profileUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAuthModel.getCachedUserData() != null) {
                onUserDataLoaded(mAuthModel.getCachedUserData());
                mProfileAvatar.setUser(mAuthModel.getCachedUserData());
            }
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onAccountRemoved(Account removedAccount) {
        Account currentAccount = mAuthModel.getOwnAccount();
        if (currentAccount != null) {
            if (currentAccount.name.equals(removedAccount.name)) {
                Toast.makeText(this, "Account removed, Same account", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = IntentFactory.CreateSSOStartIntent(this, IntentFactory.getLandingPageIntent(getIntent()), currentAccount.name);
                startActivity(intent);
                finish();
            }
        } else {
            onLoggedOut();
        }
    }

    /**
     * Loader ids shared with subclasses; onLoadFinished also answers id 700, which this class
     * never creates.
     */
    protected static final int LOADER_USER_DATA = 600;
    protected static final int LOADER_PROFILE_PICTURE = 601;
    protected static final int LOADER_BITMAP = 602;
    protected LoaderManager mLoaderManager;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_USER_DATA:
                if (mAuthModel != null) {
                    IRazerUser razerUser = mAuthModel.getRazerUser();
                    if (razerUser != null) {
                        return new UserDataV7Loader(this, mAuthModel, razerUser.GetId(), razerUser.GetToken(), args);
                    }
                } else {
                    return new UserDataV7Loader(this, null, null, null);
                }
                // no logged in user: falls through to the profile picture loader
            case LOADER_PROFILE_PICTURE: {
                Bitmap picture = null;
                if (args != null) {
                    picture = (Bitmap) args.getParcelable(KEY_PROFILE_PICTURE);
                }
                return new SetProfilePictureLoader(this, mAuthModel, picture);
            }
            // The URL comes from KEY_BITMAP_URL; without args the loader gets a null URL.
            case LOADER_BITMAP: {
                String bitmapUrl = null;
                if (args != null) {
                    bitmapUrl = args.getString(KEY_BITMAP_URL);
                }
                return new BitmapLoader(this, bitmapUrl);
            }
        }
        // Unknown ids get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        switch (loader.getId()) {
            case LOADER_USER_DATA:
                mBinding.accountSwipeRefresh.setRefreshing(false);
                if (data != null && data instanceof UserDataV7) {
                    UserDataV7 userDataV7 = (UserDataV7) data;
                    // Stores the result in a global cache, which the id-700 branch falls back to.
                    Constants.cachedAccountData = userDataV7;
                    Account ownAccount = mAuthModel.getOwnAccount();
                    AccountManager am = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
                    // The system account is updated only when this app owns an account; without
                    // one the screen is not refreshed from this result.
                    if (userDataV7 != null && ownAccount != null) {
                        // update account
                        LoginUtils.updateAccount(am, ownAccount, userDataV7);
                        mProfileAvatar.setUser(userDataV7);
                        onUserDataLoaded(userDataV7);
                        if (userDataV7.getFirstPrimaryEmail() != null && userDataV7.getFirstPrimaryEmail().Verified) {
                            resendUI.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // The picture loader returns a Status; any non-OK code other than
            // INVALID_REFRESH_TOKEN rolls back to the previous avatar.
            case LOADER_PROFILE_PICTURE:
                if (data != null) {
                    SynapseAuthenticationModel.Status result = (SynapseAuthenticationModel.Status) data;
                    // stop image loading animation
                    mProfileAvatar.stopProgressAnimation();
                    if (result.code != SynapseAuthenticationModel.Code.OK) {
                        // On INVALID_REFRESH_TOKEN the animation stops, but the avatar, cached URL
                        // and toast are left as they are.
                        if (result.code == SynapseAuthenticationModel.Code.INVALID_REFRESH_TOKEN) {
                        } else {
                            // Rolls back the cached URL to oldAvatarUrl and shows it, or the
                            // bundled default picture when no previous URL was saved.
                            String newAvatarUrl = oldAvatarUrl;
                            if (mAuthModel.getCachedUserData() != null)
                                mAuthModel.getCachedUserData().SetAvatarUrl(oldAvatarUrl);
                            if (newAvatarUrl != null)
                                mProfileAvatar.setProfileImage(newAvatarUrl);
                            else {
                                mProfileAvatar.setProfileImage(UriUtil.getUriForResourceId(R.drawable.profile_pic).toString());
                            }
                            Toast.makeText(this, R.string.account_profile_picture_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 700: {
                // Only a non-OK status is handled, and only when globally cached data exists; that
                // data is rendered instead.
                if (data != null && data instanceof SynapseAuthenticationModel.Status) {
                    SynapseAuthenticationModel.Status dataStatus = (SynapseAuthenticationModel.Status) data;
                    if (dataStatus.code != SynapseAuthenticationModel.Code.OK && Constants.cachedAccountData != null) {
                        // just load the basic user data
                        onUserDataLoaded(Constants.cachedAccountData);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Called from loads, crop preview, debounced item additions, background refresh and onResume,
     * so implementations must tolerate repeated calls with the same data.
     */
    protected abstract void onUserDataLoaded(UserDataV7 data);

    @Override
    public void onBackPressed() {
        // Back closes the web view first and leaves the activity only when it is already hidden.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }


    /**
     * Adds or removes this activity as profile-change observer when a binding to the pubsub
     * service connects or drops.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ProfilePubsubListener.getInstance().addProfileChangeObserver(AccountActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(AccountActivity.this);
        }
    };

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void onProfilePictureClick(View view) {

    }

    @Override
    public void onEditProfilePicture(View view) {
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(this);
    }

    @Override
    public void onProfileUpdate() {
        new UpdateProfileAndUiTastk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAccountDeleted() {
        // Logs out, opens the splash screen and closes every activity in this task through
        // finishAffinity.
        ModelCache.getInstance(this).getAuthenticationModel().logOut();

        Intent splash = ModelCache.getInstance(this).getAuthenticationModel().getApplicationSplashIntent();
        startActivity(splash);
        finish();
        finishAffinity();
    }

    @Override
    public void onEmailVerify() {
        // Refreshes cookies, then reloads the profile in the background and hides the resend
        // banner at once.
        injectNewCookies();

        new UpdateProfileAndUiTastk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        resendUI.setVisibility(View.GONE);
    }

    protected void launchPasswordUpdateScreen() {
        startActivity(IntentFactory.createChangePasswordntent(this, null));
    }

    protected void launchEmailUpdateScreen() {
        // Started for result so onActivityResult can read the newEmail extra under
        // REQ_EMAIL_CHANGE.
        startActivityForResult(IntentFactory.createChangeEmailIntent(this, null, null), REQ_EMAIL_CHANGE);
    }

    /**
     * addItem passes -1 as index, and the adapter decides where that goes. Every addition restarts
     * the 100 ms debounce, but only when cached user data exists to render.
     */
    protected void addItemAt(AccountItem newItem, int index) {
        mAdapter.addItem(newItem, index);
        profileUpdateHandler.removeCallbacks(profileUpdateRunnable);
        if (mAuthModel != null && mAuthModel.getCachedUserData() != null)
            profileUpdateHandler.postDelayed(profileUpdateRunnable, 100);
    }

    /**
     * Same as addItemAt with the arguments swapped.
     */
    protected void addItemAt(int index, AccountItem newItem) {
        addItemAt(newItem, index);
    }

    /**
     * Position -1 means no item has that id, and nothing is removed.
     */
    protected void removeItemById(int id){
        int position = mAdapter.getItemPositionById(id);
        if(position != -1) {
            Logger.d("indexOf email2" + position);
            mAdapter.removeItem(position);
        }
    }

    protected void addItem(AccountItem newItem) {
        addItemAt(newItem, -1);
    }

    protected AccountItem getItemById(int itemId) {
        return mAdapter.getItemById(itemId);
    }

    /**
     * Looks up R.id.profile_nav_recycler; returns null when that view is absent, the id is
     * unknown, or the item has no bound view holder at that adapter position.
     */
    protected RecyclerView.ViewHolder getViewHolderByItemId(int itemId) {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.profile_nav_recycler);
        if (recyclerView != null) {
            int position = mAdapter.getItemPositionById(itemId);
            if (position != -1) {
                return recyclerView.findViewHolderForAdapterPosition(position);
            }
        }
        return null;
    }

    protected RecyclerView.ViewHolder getViewHolderByItemPosition(int itemPosition) {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.profile_nav_recycler);
        if (recyclerView != null) {
            return recyclerView.findViewHolderForAdapterPosition(itemPosition);
        }
        return null;
    }

    /**
     * Shorter editString forms default the hint, description and current value to empty strings.
     */
    protected void editString(String propertyName, int itemPosition) {
        editString(propertyName, "", "", "", itemPosition);
    }

    protected void editString(String propertyName, String inputHint, int itemPosition) {
        editString(propertyName, inputHint, "", "", itemPosition);
    }

    protected void editString(String propertyName, String inputHint, String description, int itemPosition) {
        editString(propertyName, inputHint, description, "", itemPosition);
    }

    /**
     * The item position travels as the dialog tag. On input the item's subText is replaced, with
     * any exception ignored, and the listener receives the text; the item at that position must be
     * an AccountItemEditable.
     */
    protected void editString(String propertyName, String inputHint, String description, String currentValue, final int itemPosition) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getString(R.string.account_dialog_set_title, propertyName))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(inputHint, currentValue, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (dialog.getTag() instanceof Integer) {
                            int itemPosition = (int) dialog.getTag();
                            AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(itemPosition);
                            try {
                                item.subText.set(SpannableString.valueOf(input.toString()));
                            }catch (Exception e){

                            }
                            if (item.getListener() != null) {
                                item.getListener().onEditSave(input.toString());
                            }
                        }

                    }
                })
                .positiveText(R.string.account_dialog_save)
                .negativeText(R.string.account_dialog_cancel)
                .tag(itemPosition);
        // A null or empty description adds no body text.
        if (description != null && !description.isEmpty()) {
            builder.content(description);
        }
        builder.show();
    }

    /**
     * Multiline editor for longer text; only the Save button reports a value, and subText is left
     * to the listener.
     */
    protected void editLongString (String propertyName, final int itemPosition) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getString(R.string.account_dialog_set_title, propertyName))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .customView(R.layout.cux_multiline_edittext, true)
                .positiveText(R.string.account_dialog_save)
                .negativeText(R.string.account_dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText multilineEditText = (EditText) dialog.getCustomView().findViewById(R.id.cux_dialog_multiline_edittext);
                        if (multilineEditText != null && dialog.getTag() instanceof Integer) {
                            int itemPosition = (int) dialog.getTag();
                            AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(itemPosition);
                            if (item.getListener() != null) {
                                item.getListener().onEditSave(multilineEditText.getText().toString());
                            }
                        }
                    }
                })
                .tag(itemPosition);

        MaterialDialog dialog = builder.show();

        // The custom view exists only after show, so the length filter set from
        // account_about_me_max_length is applied here.
        EditText multilineEditText = (EditText) dialog.getCustomView().findViewById(R.id.cux_dialog_multiline_edittext);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.account_about_me_max_length));
        multilineEditText.setFilters(FilterArray);
    }

    /**
     * The picker opens on today's date, but the latest selectable day is 13 years earlier: with
     * the current year Y, the limit is the same month and day in year Y minus 13.
     */
    protected void editDate(final int itemPosition) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(itemPosition);
                if (item != null) {
                    // set(year, month, day) leaves the time fields from getInstance untouched, so
                    // the Date passed to the listener carries the current time of day.
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, dayOfMonth);
                    if (item.getListener() != null) {
                        item.getListener().onEditSave(c.getTime());
                    }
                }
            }
        }, year, month, day);
        c.add(Calendar.YEAR, -13);
        picker.getDatePicker().setMaxDate(c.getTime().getTime());
        picker.show();
    }

    protected void editGender(final int itemPosition){
        // Starts with no choice selected (-1) and allows any choice; the value is read only when
        // Save is pressed.
        new MaterialDialog.Builder(this)
                .title(R.string.account_dialog_gender)
                .items(R.array.genders)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        return true;
                    }
                })
                .positiveText(R.string.account_dialog_save)
                .negativeText(R.string.account_dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(itemPosition);
                        if (item != null) {
                            Gender gender = null;
                            // Indexes 0, 1 and 2 map to male, female and human; with no selection
                            // the listener receives null.
                            switch (dialog.getSelectedIndex()) {
                                case 0:
                                    gender = Gender.male;
                                    break;

                                case 1:
                                    gender = Gender.female;
                                    break;

                                case 2:
                                    gender = Gender.human;
                                    break;
                            }
                            if (item.getListener() != null) {
                                item.getListener().onEditSave(gender);
                            }
                        }
                    }
                })
                .show();
    }


    @Override
    public void verificationResent() {
        resendEmail.reset();
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_toast_text_sent_activity_verify_account,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void verificationResendFailed(SynapseAuthenticationModel.Status status) {
        resendEmail.reset();
        // An OK code shows the sent message, and NO_NETWORK shows the shared offline snackbar.
        if (status.code == SynapseAuthenticationModel.Code.OK) {
            Snackbar.make(findViewById(android.R.id.content),
                    R.string.cux_toast_text_sent_activity_verify_account,
                    Snackbar.LENGTH_SHORT).show();
        } else if (status.code == SynapseAuthenticationModel.Code.NO_NETWORK) {
            Utils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
        } else if (status.message != null && status.message.equals("User is already verified.")) {
            String langcode = Locale.getDefault().getLanguage().toLowerCase();
            Logger.d("lancode" + langcode);
            if (Locale.getDefault().getLanguage().toLowerCase().contains("en")) {
                Snackbar.make(findViewById(android.R.id.content),
                        R.string.email_has_bee_verified,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(findViewById(android.R.id.content),
                        R.string.cux_toast_text_error_send_activity_verify_account,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    R.string.cux_toast_text_error_send_activity_verify_account,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public String emailToResend() {
        // Reads the cached data's primary email login; cached data and a primary email must be
        // present.
        return mAuthModel.getCachedUserData().GetPrimaryEmail().Login;
    }

    /**
     * Background reload of the profile for the UUID in mUserDataV7, which onResume sets from the
     * cache.
     */
    private class UpdateProfileAndUiTastk extends AsyncTask<String, String, UserDataV7> {

        @Override
        protected UserDataV7 doInBackground(String... strings) {
            try {
                // The session token is refreshed first, and the fresh token is used for the
                // request.
                return mAuthModel.getUserDataV7(mUserDataV7.getUUID(), mAuthModel.refreshAndGetCopSessionToken());
            } catch (NotLoggedInException e) {
                e.printStackTrace();
            } catch (InvalidTokenException e) {
                e.printStackTrace();
                try {
                    mAuthModel.refreshAndGetAccessToken();
                } catch (NotLoggedInException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InvalidRefreshTokenException e1) {
                    e1.printStackTrace();
                    mAuthModel.logOut();
                } catch (ServerErrorException e1) {
                    e1.printStackTrace();
                }
            } catch (CopException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InvalidRefreshTokenException e) {
                e.printStackTrace();
            } catch (ServerErrorException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserDataV7 s) {
            super.onPostExecute(s);
            // A null result leaves the screen unchanged; a non-null one replaces mUserDataV7 and
            // redraws the items and avatar.
            if (s != null) {
                mUserDataV7 = s;
                onUserDataLoaded(mUserDataV7);
                if (mProfileAvatar != null)
                    mProfileAvatar.setUser(mUserDataV7);
            }
        }
    }
}
