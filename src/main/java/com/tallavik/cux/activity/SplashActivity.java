/*
 * First screen of the login flow. It picks a splash layout and branding from configuration, then
 * checks in the background whether the installed version code is below the remotely configured
 * minimum. If it is, the force-update screen opens; otherwise control passes to
 * SplashPresenter.startInit. The presenter reports back through the SplashView methods here, and
 * on logout the start screen opens with the caller's landing page and skip option.
 */
package com.tallavik.cux.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.RazerRemoteConfiguration;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.presenter.SplashPresenter;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.SplashView;

@SuppressWarnings("FieldCanBeLocal")
public class SplashActivity extends BaseActivity implements SplashView {

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onLoggedOut() {
        launchStartActivity();
    }

    private Intent mGetIntent;
    private ImageView wordmarkIv;
    private ImageView logoIv;
    private TextView titleTv;
    private SplashPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme 1 selects the green layout; 0 and every other value use the dark one.
        int splashTheme = ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_SPLASH_THEME);
        if(splashTheme == 0) {
            setContentView(R.layout.cux_activity_splash_dark);
        } else if (splashTheme == 1) {
            setContentView(R.layout.cux_activity_splash_green);
        } else {
            //custom theme
            setContentView(R.layout.cux_activity_splash_dark);
        }

        mGetIntent = getIntent();

        mPresenter = new SplashPresenter(this, this);

        // A title from the intent takes priority; an extra of 0 falls back to the configured
        // title.
        int overrideTitleId = getIntent().getIntExtra("com.tallavik.cux.base.IntentFactory.TITLE_EXTRA", 0);

        if (overrideTitleId == 0) {
            overrideTitleId = ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE);
        }

        int overrideLogoId = ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_SPLASH_ICON);
        if (overrideLogoId == 0) {
            overrideLogoId = ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_DRAWABLE_RESOURCE);
        }

        try {
            logoIv = (ImageView) findViewById(R.id.splash_logo);
            titleTv = (TextView)findViewById(R.id.splash_title);
            // The branded layout needs both a title and a logo; if either resolves to 0, the title
            // and logo are hidden and the wordmark is shown. For example, title 0 with a logo set
            // still shows the wordmark.
            if (overrideTitleId == 0 || overrideLogoId == 0) {
                //use wordmark
                if (logoIv != null && titleTv != null){
                    titleTv.setVisibility(View.GONE);
                    logoIv.setVisibility(View.GONE);
                }
                wordmarkIv = (ImageView) findViewById(R.id.splash_wordmark);
                if (wordmarkIv != null){
                    wordmarkIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (logoIv != null && titleTv != null) {
                    titleTv.setText(getString(overrideTitleId));
                    logoIv.setImageResource(overrideLogoId);
                }
            }
        } catch (NoSuchFieldError e) {
            // Raised when a custom layout's resources lack these view ids; the views are then left
            // as the layout defines them.
            Log.d("SplashActivity", "fields missing. developer chose to customize the whole activity view");
        }
        super.onCreate(savedInstanceState);

        // The splash screen itself does not require a signed-in user.
        setLoginRequired(false);


        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                Boolean result;
                try {
                    PackageInfo pInfo = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0);
                    int version = pInfo.versionCode;

                    //get min version that we can support
                    RazerRemoteConfiguration.Result r = ModelCache.getInstance(SplashActivity.this).getAuthenticationModel().getRemoteConfig();
                    // The remote config may be null; when it has twitch_redirect_uri, the value is
                    // stored in IntentFactory.sSSICallback.
                    if (r != null) {
                        if (r.getResultMap() != null) {
                            if (r.getResultMap().containsKey("twitch_redirect_uri")) {
                                IntentFactory.sSSICallback = (String) r.getResultMap().get("twitch_redirect_uri");
                            }
                        }
                    }
                    // If the minimum is missing or not a number, the inner catch leaves it at 0,
                    // so no update is forced. For example, a minimum of "120" with version code
                    // 118 gives true and opens the update screen.
                    int min_version = 0;
                    try {
                        min_version = Integer.parseInt((String) r.getResultMap().get("android_min_version_required"));
                    } catch (Exception e) {

                    }
                    result = min_version > version;
                    return result;
                } catch (Exception e) {

                }
                // Any failure reading package info or config also counts as no update needed.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean hasUpdate) {
                super.onPostExecute(hasUpdate);
                if (hasUpdate) {
                    startActivity(new Intent(SplashActivity.this, ActivityForceUpdate.class));
                    finish();
                } else {
                    // Reached only when no update is needed; the presenter takes over
                    // initialisation from here.
                    mPresenter.startInit();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Intent getLandingActivityIntent() {
        // Reads the landing page from the intent saved in onCreate.
        return IntentFactory.getLandingPageIntent(mGetIntent);
    }

    @Override
    public void noNetwork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.createNoNetworkSnackbarAndShow(SplashActivity.this, findViewById(android.R.id.content));
            }
        });
    }

    @Override
    public void serverError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SplashActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }


    public void launchStartActivity() {

        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());

        boolean enableSkip = getIntent().getBooleanExtra("com.tallavik.cux.base.IntentFactory.ENABLE_SKIP_BUTTON", false);
        // Uses request code 1; the skip button stays off unless the intent sets
        // ENABLE_SKIP_BUTTON.
        startActivityForResult(IntentFactory.CreateStartIntent(this, landingPageIntent, true, true, enableSkip), 1);
    }



}
