/*
 * An abstract base screen for profile navigation: a collapsing app bar header (blurred background,
 * avatar, nickname, ID text) sits above a RecyclerView of items that subclasses add through
 * createNavItems and addItem. User data reaches the header and the abstract onUserDataLoaded hook
 * by three paths: the static Constants.cachedAccountData on resume, the UserDataV7 loader
 * restarted on each resume, and a background task started by pubsub profile or email events.
 * Swipe-down-to-close is switched on and off by app bar state, fragment attach, pause and resume,
 * and lastDragEdge records which edge to restore. A closable banner has an inline copy and a
 * sticky copy, and the sticky copy shows only while the app bar is fully collapsed.
 */
package com.tallavik.cux.activity.profilenav;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.LoginData;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.CommonCore;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.ProfileBase;
import com.tallavik.cux.activity.account.AccountActivity;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.components.SwipeBackLayoutMod;
import com.tallavik.cux.components.SwipeBackLayoutMod.DragEdge;
import com.tallavik.cux.loaders.UserDataV7Loader;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.services.ProfilePubsubListener;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.widgets.navbar.AppBarStateChangeListener;

import java.io.IOException;
import java.io.Serializable;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public abstract class ProfileNavActivity
        extends ProfileBase
        implements
        LoaderManager.LoaderCallbacks,
        ProfilePubsubListener.IProfileChange

{

    private static final String TAG = "ProfileNavActivity";
    /**
     * Loader id used by restartLoader in onResume and matched in both onCreateLoader and
     * onLoadFinished.
     */
    private static final int LOADER_USER_DATA = 600;
    private final static int FILECHOOSER_RESULTCODE = 1;

    int lastScrollState=0;
    /**
     * Set in onCreate from the intent extra or, failing that, from CommonCore.getAccountClass();
     * stays null when both give null.
     */
    protected Class<? extends AccountActivity> mAccountClass;
    /**
     * Taken from ModelCache in onCreate and shared by the replay runnable, the loader, the
     * background refresh task and account checks.
     */
    protected SynapseAuthenticationModel mAuthModel;
    CookieManager cookieManager;
    MenuItem home;
    private View back;
    private View banner;
    private ImageView bannerClose;
    private TextView bannerText;
    private View gotoRazerID;
    /**
     * Absolute app bar offset from the last onOffsetChanged call; showBanner compares it with the
     * total scroll range to tell whether the bar is fully collapsed.
     */
    private int lastScroll;
    private NestedScrollView nestedBanner;
    private View parentScroll;
    private View stickyBanner;
    private ImageView stickyBannerClose;
    private TextView stickyBannerText;
    private AppBarLayout mAppBarLayout;
    private TextView mAppBarTitle;
    private ImageView mCloseButton;
    private SwipeBackLayoutMod mSwipeBackLayout;
    /**
     * When the pubsub service broadcasts on its filter, this activity registers itself as a
     * profile change observer, but only if the listener singleton already exists.
     */
    BroadcastReceiver pubsubServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ProfilePubsubListener.getInstance()!=null) {
                ProfilePubsubListener.getInstance()
                        .addProfileChangeObserver(ProfileNavActivity.this);
            }
        }
    };
    private LoaderManager mLoaderManager;
    private RecyclerView profile_nav_recycler;
    private ProfileNavAdapter mAdapter;
    private SimpleDraweeView profile_nav_header_background;
    private SimpleDraweeView profile_nav_header_avatar;
    private View profile_nav_header_camera_button;
    private TextView profile_nav_header_nickname;
    private TextView profile_nav_header_razer_id;
    private Handler listenToSwipeToDismis = new Handler();
    private Handler profileUpdateHandler = new Handler();
    /**
     * Replays the auth model's cached user data into onUserDataLoaded so items added by addItem
     * get filled; it does nothing when there is no model or no cached data.
     */
    private Runnable profileUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAuthModel!=null &&mAuthModel.getCachedUserData()!=null) {
                onUserDataLoaded(mAuthModel.getCachedUserData());
            }
        }
    };
    /**
     * Edge that onResume restores after the first resume: TOP once the app bar settles at position
     * 0, null otherwise.
     */
    private DragEdge lastDragEdge;
    /**
     * Runs 500 ms after the app bar reports position 0 and turns swipe-from-top back on.
     */
    private Runnable listenToSwipeToDisimissRunnable = new Runnable() {
        @Override
        public void run() {
            lastDragEdge = DragEdge.TOP;
            mSwipeBackLayout.setDragEdge(lastDragEdge);
        }
    };
    /**
     * The first onResume skips restoring lastDragEdge, because onCreate has already set TOP.
     */
    private boolean isFirstcall = true;

    AppBarStateChangeListener mAppBarStateChangeListener = new AppBarStateChangeListener(){

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            super.onOffsetChanged(appBarLayout, verticalOffset);
            // Offsets are zero or negative, so an offset of -300 is stored as 300.
            lastScroll=Math.abs(verticalOffset);
        }

        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state, int position) {
            Logger.d("state:" + state.name());
            // Cancel a pending re-enable first, so a quick move away from position 0 cannot turn
            // swipe back on 500 ms later.
            listenToSwipeToDismis.removeCallbacks(listenToSwipeToDisimissRunnable);
            // At position 0 swipe returns only after the 500 ms delay; at any other position it is
            // turned off at once.
            if (position == 0){
                lastDragEdge = DragEdge.TOP;
                listenToSwipeToDismis.postDelayed(listenToSwipeToDisimissRunnable,500);
            } else {
                lastDragEdge = null;
                mSwipeBackLayout.setDragEdge(lastDragEdge);
            }


            // The close arrow is tinted black when collapsed, where the title shows, and white
            // when expanded over the header image; wrapping lets DrawableCompat apply the tint.
            Drawable drawable = getDrawable(R.drawable.ic_arrow_down_white);
            if (state == State.COLLAPSED){
                mAppBarTitle.setVisibility(View.VISIBLE);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, Color.BLACK);
                mCloseButton.setImageDrawable(drawable);
                disableSwipeClose();
                // The sticky banner appears on collapse only while a banner is active; expanding
                // always hides it.
                if (hasBanner){
                    stickyBanner.setVisibility(View.VISIBLE);
                }
            } else if (state == State.EXPANDED){
                stickyBanner.setVisibility(View.GONE);
                mAppBarTitle.setVisibility(View.GONE);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, Color.WHITE);
                mCloseButton.setImageDrawable(drawable);
                enableSwipeClose();
            }
        }
    };
    private int expandedHeight=0;
    /**
     * Routed through onBackPressed, so a visible web view is hidden before the screen closes.
     */
    View.OnClickListener mCloseButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private boolean hasBeenLoaded = false;

    /**
     * Logs out, opens the application splash screen, then finishes this activity and every
     * activity below it in the same task affinity.
     */
    @Override
    public void onAccountDeleted() {
        // logout then restart
        ModelCache.getInstance(this).getAuthenticationModel().logOut();
        Intent splash = ModelCache.getInstance(this).getAuthenticationModel().getApplicationSplashIntent();
        startActivity(splash);
        finish();
        finishAffinity();
    }

    /**
     * Subclass hook for fresh user data; every caller in this class calls it on the main thread.
     */
    protected abstract void onUserDataLoaded(UserDataV7 cachedUserData);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_activity_profile_nav);

        banner=findViewById(R.id.bannerHolder);
        gotoRazerID=findViewById(R.id.gotoRazerID);

        webView = findViewById(R.id.webView);
        cookieManager = CookieManager.getInstance();
        // From API 19, WebView remote debugging follows the app's FLAG_DEBUGGABLE bit, so it is on
        // only for debuggable builds.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mAuthModel = ModelCache.getInstance(this).getAuthenticationModel();

        stickyBanner=findViewById(R.id.stickyBanner);

        nestedBanner=findViewById(R.id.nestedBanner);
        // When the nested banner scrolls back to its top, the sticky banner copy is hidden.
        nestedBanner.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY==0){
                    stickyBanner.setVisibility(View.GONE);
                }
            }
        });
        bannerClose=findViewById(R.id.bannerClose);
        stickyBannerClose=findViewById(R.id.stickyBannerClose);

        bannerText=findViewById(R.id.bannerText);
        stickyBannerText=findViewById(R.id.stickyBannerText);

        profile_nav_header_razer_id=findViewById(R.id.profile_nav_header_razer_id);
        mSwipeBackLayout = findViewById(R.id.swipeBackLayout);

        profile_nav_recycler = findViewById(R.id.profile_nav_recycler);
        // With its own nested scrolling off, the list scrolls together with the parent scroll view
        // instead of on its own.
        profile_nav_recycler.setNestedScrollingEnabled(false);
        profile_nav_recycler.setLayoutManager(new LinearLayoutManager(this) { });
        // Swipe-from-top closing starts enabled.
        mSwipeBackLayout.setDragEdge(DragEdge.TOP);
        parentScroll = findViewById(R.id.parentScroll);

        mAdapter = new ProfileNavAdapter();
        profile_nav_recycler.setAdapter(mAdapter);

        profile_nav_header_background = findViewById(R.id.profile_nav_header_background);
        profile_nav_header_avatar = findViewById(R.id.profile_nav_header_avatar);
        profile_nav_header_camera_button = findViewById(R.id.profile_nav_header_camera_button);
        profile_nav_header_camera_button.setVisibility(View.GONE);

        mAppBarLayout = findViewById(R.id.profile_nav_appbar);
        mAppBarLayout.setNestedScrollingEnabled(true);
        mAppBarTitle = findViewById(R.id.profile_nav_appbar_title);
        // This listener keeps lastScroll up to date and drives the title, arrow tint, swipe edge
        // and sticky banner.
        mAppBarLayout.addOnOffsetChangedListener(mAppBarStateChangeListener);

        mCloseButton = findViewById(R.id.profile_nav_close);
        mCloseButton.setOnClickListener(mCloseButtonOnClick);

        profile_nav_header_nickname = findViewById(R.id.profile_nav_header_nickname);

        Serializable classObj;
        // An account class passed in the intent wins over the CommonCore default; the cast assumes
        // the extra holds a Class.
        if (getIntent().hasExtra("com.tallavik.cux.activity.profilenav.ACCOUNT_CLASS_EXTRA")){
            classObj = getIntent().getSerializableExtra("com.tallavik.cux.activity.profilenav.ACCOUNT_CLASS_EXTRA");
        } else {
            classObj = CommonCore.getAccountClass();
        }
        if (null != classObj) {
            mAccountClass = (Class<? extends AccountActivity>) classObj;
        } else {
            Logger.d(TAG, "ProfileNavActivity was launched without valid AccountActivity class!");        }

        mLoaderManager = getSupportLoaderManager();
        Bundle args = new Bundle();
        args.putSerializable("com.tallavik.cux.userdatav7loader.behavior", UserDataV7Loader.UserDataLoaderBehavior.CACHED);
        // The nickname is filled at once from the static cache, before any loader result arrives,
        // if a primary email is present.
        UserDataV7 accountData = Constants.cachedAccountData;
        if (accountData != null) {
            LoginData loginData = accountData.GetPrimaryEmail();
            if (loginData!=null) {
                profile_nav_header_nickname.setText(loginData.Login);
            }
        }


        // The list cannot take focus and focus goes to the parent scroll, so the screen is not
        // scrolled to bring the list into view.
        profile_nav_recycler.setFocusable(false);
        parentScroll.requestFocus();

        // The receiver is registered only when the subclass asks for pubsub; onDestroy unregisters
        // it under the same condition.
        if (requiresProfilePubsub()) {// register pubsub service
            registerReceiver(pubsubServiceReceiver,
                    new IntentFilter(ProfilePubsubListener.KEY_SERVICE_FILTER));
        }

        // createNavItems runs on the main thread 120 ms after this post, not inside onCreate
        // itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createNavItems();
            }
        }, 120);
    }

    protected abstract void createNavItems();

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Logger.d("onAttachFragment");
        if(mSwipeBackLayout!=null) {
            mSwipeBackLayout.setDragEdge(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("onResume");
        if (Constants.cachedAccountData!=null){
            setImage(Constants.cachedAccountData);
            onUserDataLoaded(Constants.cachedAccountData);
        }


        try {
            // restartLoader drops any earlier loader with this id and builds a new one through
            // onCreateLoader with null args; any exception thrown here is ignored.
            mLoaderManager.restartLoader(LOADER_USER_DATA, null, this);
        } catch (Exception ex){

        }

        if (isFirstcall) {
            isFirstcall = false;
        } else {
            mSwipeBackLayout.setDragEdge(lastDragEdge);
        }

        if (requiresProfilePubsub()) {
            // The service is started on every resume and stopped only in onDestroy.
            startService(new Intent(this, ProfilePubsubListener.class));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("onpause");
        // Swiping stays off while paused. A pending profile replay and swipe restore are dropped so
        // they cannot run in the background.
        mSwipeBackLayout.setDragEdge(null);
        profileUpdateHandler.removeCallbacks(profileUpdateRunnable);
        listenToSwipeToDismis.removeCallbacks(listenToSwipeToDisimissRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requiresProfilePubsub()) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so that case is caught and ignored here.
                unregisterReceiver(pubsubServiceReceiver);
            } catch (Exception ex){

            }
            stopService(new Intent(this, ProfilePubsubListener.class));
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Logger.d("onResumeFragments");

    }

    @Override
    protected void onAccountRemoved(Account removedAccount) {
        Account currentAccount = mAuthModel.getOwnAccount();
        if (currentAccount != null) {
            if (currentAccount.name.equals(removedAccount.name)) {
                // Ignore. Same account
                Toast.makeText(this, "Account removed, Same account", Toast.LENGTH_SHORT).show();
            } else {
                // login to cached account
                Intent intent = IntentFactory.CreateSSOStartIntent(this, IntentFactory.getLandingPageIntent(getIntent()), currentAccount.name);
                startActivity(intent);
                finish();
            }
        } else {
            onLoggedOut();
        }
    }

    @Override
    protected Presenter getPresenter() {
        // This screen has no presenter.
        return null;
    }

    @Override
    protected void onLoggedOut() {
        finish();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_USER_DATA:
                if (mAuthModel != null) {
                    IRazerUser razerUser = mAuthModel.getRazerUser();
                    if (razerUser != null) {
                        return new UserDataV7Loader(this, mAuthModel, razerUser.GetId(), razerUser.GetToken(), args);
                    }
                    break;
                }
                return new UserDataV7Loader(this, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_USER_DATA:
                // The instanceof check also rejects null.
                if (data != null && data instanceof  UserDataV7) {
                    UserDataV7 userDataV7 = (UserDataV7)data;
                    setImage(userDataV7);
                    LoginData loginData = userDataV7.GetPrimaryEmail();
                    if(loginData!=null) {
                        profile_nav_header_nickname.setText(loginData.Login);
                    }

                    // Every valid result refreshes the header and the static cache; the system
                    // account and onUserDataLoaded are updated only when the model holds its own
                    // account.
                    Constants.cachedAccountData = userDataV7;
                    Account account = mAuthModel.getOwnAccount();
                    if (account != null){
                        AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                        LoginUtils.updateAccount(am, account, userDataV7);
                        onUserDataLoaded(userDataV7);
                    }
                }
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onBackPressed() {
        if (webView.getVisibility() == View.VISIBLE){
            webView.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.cux_no_movement, R.anim.cux_slide_down_to_bottom);
        }
    }

    @Override
    public void onEmailVerify() {
        // reload cookies
        if (requiresRazerIdWebCookieInjection()) {
            injectNewCookies();
        }

        // reload userData
        new UpdateProfileAndUiTastk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onProfileUpdate() {
        // reload userData
        new UpdateProfileAndUiTastk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches fresh user data off the main thread for the cached UUID with a refreshed session
     * token. Any listed failure yields null and leaves the UI alone. An InvalidTokenException only
     * refreshes the access token without a retry, and an InvalidRefreshTokenException during that
     * refresh logs the user out.
     */
    private class UpdateProfileAndUiTastk extends AsyncTask<String, String, UserDataV7>{

        @Override
        protected UserDataV7 doInBackground(String... strings) {
            UserDataV7 userDataV7 = null;
            try {
                if(mAuthModel!=null &&mAuthModel.getCachedUserData()!=null) {
                    userDataV7 = mAuthModel.getUserDataV7(mAuthModel.getCachedUserData().getUUID(), mAuthModel.refreshAndGetCopSessionToken());
                }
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
                    mAuthModel.logOut();
                    e1.printStackTrace();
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
            return userDataV7;
        }

        @Override
        protected void onPostExecute(UserDataV7 result) {
            super.onPostExecute(result);
            if (result != null) {
                setImage(result);
                onUserDataLoaded(result);
            }
        }
    }

    public boolean hasBanner() {
        return hasBanner;
    }

    public void setHasBanner(boolean hasBanner) {
        this.hasBanner = hasBanner;
    }

    /**
     * True from showBanner until hideBanner; the app bar listener reads it when the bar collapses.
     */
    private boolean hasBanner;

    /**
     * Both banner copies get the same text, colours and click handlers. The inline copy is always
     * shown, and the sticky copy only when lastScroll equals the total scroll range: with a range
     * of 420, lastScroll 420 shows it and 200 does not. With animate, the inline copy also fades
     * in over 200 ms.
     */
    protected void showBanner(SpannableString s, int backgroundColor, int closeColor, View.OnClickListener action, View.OnClickListener onCloseClick, boolean animate){
        hasBanner = true;

        banner.setOnClickListener(action);
        stickyBanner.setOnClickListener(action);

        bannerText.setText(s);
        stickyBannerText.setText(s);

        banner.setBackgroundColor(backgroundColor);
        stickyBanner.setBackgroundColor(backgroundColor);

        bannerClose.setImageTintList(ColorStateList.valueOf(closeColor));
        stickyBannerClose.setImageTintList(ColorStateList.valueOf(closeColor));

        bannerClose.setOnClickListener(onCloseClick);
        stickyBannerClose.setOnClickListener(onCloseClick);

        if (!animate) {
            banner.setVisibility(View.VISIBLE);
            Logger.d(lastScroll +" vs "+mAppBarLayout.getTotalScrollRange());

            if (lastScroll==mAppBarLayout.getTotalScrollRange()){
                stickyBanner.setVisibility(View.VISIBLE);
            }
        } else {
            banner.setVisibility(View.VISIBLE);
            if (lastScroll==mAppBarLayout.getTotalScrollRange()){
                stickyBanner.setVisibility(View.VISIBLE);
            }
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1);
            fadeIn.setDuration(200);
            fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
            banner.startAnimation(fadeIn);
        }
    }

    /**
     * The flag is cleared at once. Without animate, both copies go to GONE directly. With animate,
     * each copy that is visible fades out over 200 ms and turns GONE when its animation ends; a
     * copy already hidden is left as it is.
     */
    protected void hideBanner(boolean animate){
        hasBanner = false;
        if (!animate) {
            banner.setVisibility(View.GONE);
            stickyBanner.setVisibility(View.GONE);
        } else {
            if (stickyBanner.getVisibility()==View.VISIBLE) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0f);
                fadeOut.setDuration(200);
                fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        stickyBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                stickyBanner.startAnimation(fadeOut);
            }
            if (banner.getVisibility()==View.VISIBLE) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0f);
                fadeOut.setDuration(200);
                fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        banner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                banner.startAnimation(fadeOut);
            }
        }
    }

    /**
     * A null edge stops the swipe layout from closing the screen.
     */
    protected void disableSwipeClose(){
        mSwipeBackLayout.setDragEdge(null);
    }

    protected void enableSwipeClose(){
        mSwipeBackLayout.setDragEdge(DragEdge.TOP);
    }


    /**
     * Each add cancels and re-posts the 100 ms replay, so a burst of adds leads to one replay:
     * three adds 30 ms apart replay about 100 ms after the third. The post is skipped while the
     * static cache is null.
     */
    protected void addItem(ProfileNavItem navItem){
        mAdapter.addItem(navItem);
        profileUpdateHandler.removeCallbacks(profileUpdateRunnable);
        if(Constants.cachedAccountData!=null) {
            profileUpdateHandler.postDelayed(profileUpdateRunnable, 100);
        }
    }

    /**
     * Unlike addItem, this does not schedule a data replay.
     */
    protected void addItemAt(int position, ProfileNavItem navItem){
        mAdapter.addItemAt(position, navItem);
    }

    protected ProfileNavItem getItemById(int id){
        return mAdapter.getItemById(id);
    }

    protected void removeItemById(int id){
        // A position of -1 means no item has that id, and nothing is removed.
        int indexOf = mAdapter.getItemPositionById(id);
        if (indexOf!=-1) {
            Logger.d("indexOf email2"+indexOf);
            mAdapter.removeItem(indexOf);
        }
    }

    /**
     * Returns null when the id is unknown or when the item has no bound view holder at its adapter
     * position, for example when it is off screen.
     */
    protected RecyclerView.ViewHolder getViewHolderByItemId(int id){
        RecyclerView recyclerView = findViewById(R.id.profile_nav_recycler);
        if (recyclerView!=null) {
            int position = mAdapter.getItemPositionById(id);
            if (position != -1) {
                return recyclerView.findViewHolderForAdapterPosition(position);
            }
        }
        return null;
    }

    /**
     * Expands the app bar at once, without animation, and marks it activated.
     */
    private void appBarOpen(){
        mAppBarLayout.setExpanded(true, false);
        mAppBarLayout.setActivated(true);
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
    }

    /**
     * Collapses the app bar at once, without animation, and clears activated.
     */
    private void appBarLock(){
        mAppBarLayout.setExpanded(false, false);
        mAppBarLayout.setActivated(false);
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
    }

    /**
     * Builds a low-priority avatar request resized to 150x150 and blurred with radius 15 for the
     * header background, then sets the plain avatar and the ID text. A null URL clears only the
     * background, and null data clears all three. Any exception stops the update where it was
     * thrown.
     */
    private void setImage(UserDataV7 accountData) {
        try {
            if (accountData != null) {
                if (accountData.GetAvatarUrl() != null) {
                    ImageRequestBuilder url = ImageRequestBuilder.newBuilderWithSource(Uri.parse(accountData.GetAvatarUrl()))
                            .setRequestPriority(Priority.LOW);
                    url.setResizeOptions(new ResizeOptions(150, 150));
                    url.setPostprocessor(new BlurPostprocessor(this, 15));
                    ImageRequest request = url.build();
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .build();

                    profile_nav_header_background.setController(controller);
                } else {
                    profile_nav_header_background.setImageURI("");
                }
                profile_nav_header_avatar.setImageURI(accountData.GetAvatarUrl());
                profile_nav_header_razer_id.setText(accountData.GetRazerId());
            } else {
                profile_nav_header_background.setImageURI("");
                profile_nav_header_avatar.setImageURI("");
                profile_nav_header_razer_id.setText("");
            }
        } catch (Exception e) {

        }
    }
}
