/*
 * Runs a login screen that starts as a chooser of buttons and animates into one of three forms
 * (sign-in, sign-up or password recovery), tracked in currentMode, which is null while the chooser
 * shows. Text watchers, focus listeners and checkForEmailAndPass decide whether the submit button
 * actual_signup_signin is enabled. In sign-up that decision also waits for a debounced background
 * check that the razerId is available. submitRequest passes through go to the login,
 * create-account or forgot-password presenter, and each presenter reports back through the view
 * callbacks here. ssiInflated wires the social sign-in buttons, and animateOutSignUpSignHolder and
 * animateInSignUpSignHolder move between the chooser and the forms.
 */
package com.tallavik.cux.activity;

import android.Manifest;
import android.accounts.Account;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.cux.R;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.model.RazerRemoteConfiguration;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.ForgotPasswordPresenter;
import com.tallavik.cux.presenter.OOBECreateAccountPresenter;
import com.tallavik.cux.presenter.OOBEPresenter;
import com.tallavik.cux.presenter.OOBESSIPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.services.TOSGetIntentService;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.ForgotPasswordView;
import com.tallavik.cux.view.OOBEiCreateAccountView;
import com.tallavik.cux.view.OOBEiSSIView;
import com.tallavik.cux.widgets.rzrdialog.RzrDialogFragment;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.Locale;

public class StartActivityV4 extends CuxV4StartActivity implements ForgotPasswordView, OOBEiCreateAccountView, OOBEiSSIView {

    /**
     * Returns the inherited login presenter together with the two created in onCreate;
     * mSSIPresenter and mCreateAccountPresenter stay null until onCreate assigns them just before
     * calling super.onCreate.
     */
    @Override
    public OOBEPresenter[] getPresenters() {
        return new OOBEPresenter[]{mLoginPresenter, mSSIPresenter, mCreateAccountPresenter};
    }

    public static final String TAG = StartActivityV4.class.getSimpleName();
    /**
     * Presenters built in onCreate with this activity as both context and view; go() picks the
     * create-account or forgot-password one by currentMode, and the SSI one is started from the
     * social buttons wired in ssiInflated.
     */
    private ForgotPasswordPresenter mForgotPasswordPresenter;
    private OOBECreateAccountPresenter mCreateAccountPresenter;
    private OOBESSIPresenter mSSIPresenter;
    /**
     * Tencent client on which TencentLoginClickListener calls login, passing uiListener as the
     * callback.
     */
    Tencent mTencent;

    /**
     * Most recent razerId availability task; a newer check cancels it if it is still running, so
     * the result for older text is dropped.
     */
    private AsyncTask lastRazerIdCheckTask;
    /**
     * Set in onCreate when the configuration allows skipping; the chooser animations then fade
     * continueAsGuest out when a form opens and back in when it closes.
     */
    private boolean showGuest = false;

    /**
     * True after the latest availability check reported the razerId free, false after any other
     * outcome; checkForEmailAndPass requires it before enabling the button in SIGNUP mode.
     */
    private boolean razerIdChecked = false;

    /**
     * Validates a sign-up field when it loses focus, so errors appear on leaving a field rather
     * than on each keystroke; empty fields get no error, and nothing runs outside SIGNUP mode.
     */
    private View.OnFocusChangeListener focuChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus && MODE.SIGNUP.equals(currentMode)) {
                if (v.getId() == email.getId()) {
                    if (email != null && email.length() > 0) {
                        if (!mLoginPresenter.isEmailValid()) {
                            textInputLayoutEmail.setError(getString(R.string.cux_toast_text_error_invalid_email));
                        }
                    }
                }
                else if (v.getId() == razerId.getId()) {
                    // Lengths 1 to 4 are too short and get the length error; 0 is left alone, and
                    // 5 or more is judged by the availability check that razerIdTextWatcher
                    // schedules.
                    int len = razerId.length();
                    if (len > 0 && len < 5) {
                        textInputLayoutRazerId.setErrorEnabled(true);
                        textInputLayoutRazerId.setError(getString(R.string.cux_v4_razer_id_must_be_between));
                        razerIdCheck.setVisibility(View.GONE);
                    }
                }
                else if (v.getId() == password.getId()) {
                    int len = password.length();
                    // Example: a 5-character password shows passwordError and hides the strength
                    // meter, while 8 or more characters hide the error; the password watcher hides
                    // it again on the next edit.
                    if (len > 0 && len < 8) {
                        passwordError.setVisibility(View.VISIBLE);
                        mStrengthMeterTv.setVisibility(View.GONE);
                    }
                    else {
                        passwordError.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Clears the email error as soon as the presenter accepts the address but never sets one here;
     * errors come from focus loss or from presenter callbacks. Each edit also recomputes the
     * submit button state.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mLoginPresenter.isEmailValid())
            {
                clearEmailError();
            }
            checkEmailPass();
        }
    };

    /**
     * Turns error display off before clearing the text, then sets it to enableError; every caller
     * in this class passes true, so a later setError on the layout can show at once.
     */
    private void clearRazerIdError(boolean enableError) {
        textInputLayoutRazerId.setErrorEnabled(false);
        textInputLayoutRazerId.setError(null);
        textInputLayoutRazerId.setErrorEnabled(enableError);
    }

    /**
     * Leaves error display off; a later setError with a message on the layout shows it again.
     */
    private void clearEmailError() {
        textInputLayoutEmail.setErrorEnabled(false);
        textInputLayoutEmail.setError(null);
    }

    private void clearPasswordError() {
        passwordError.setVisibility(View.GONE);
    }

    /**
     * Each password edit recomputes the button state and the strength check, hides the
     * short-password error until the next focus loss, and in SIGNUP mode shows the strength meter
     * again if the focus listener hid it.
     */
    private TextWatcher mPasswordTextWacher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkEmailPass();
                    clearPasswordError();
                    if (MODE.SIGNUP.equals(currentMode)) {
                        mStrengthMeterTv.setVisibility(View.VISIBLE);
                    }
                }
    };

    /**
     * Saves the typed fields and the last social provider and token so onCreate can restore them
     * after recreation; these keys must match the ones read back there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", email.getText().toString());
        outState.putString("password", password.getText().toString());
        outState.putString("razerid", razerId.getText().toString());
        outState.putString("lastSSIProvider", lastSSIProvider);
        outState.putString("lastSSIAccessToken", lastSSIAccessToken);
    }

    /**
     * Makes sure TOSGetIntentService is running with a null scope before sign-up. A running
     * instance with a non-empty lastScope is stopped and started again with null, and isRunning is
     * set at once so the second check does not start it a second time. A stopped service is simply
     * started. A running one with an empty lastScope is left as it is.
     */
    private void preloadTOSForSignup() {
        if (TOSGetIntentService.isRunning)
        {
            if (!TextUtils.isEmpty(TOSGetIntentService.lastScope))
            {
                stopService(new Intent(this, TOSGetIntentService.class));
                startService(TOSGetIntentService.create(this, null));
                TOSGetIntentService.isRunning = true;
            }
        }

        if (!TOSGetIntentService.isRunning)
        {
            startService(TOSGetIntentService.create(this, null));
        }
    }

    /**
     * Availability-check address built in onCreate: a host chosen by the test-server flag,
     * followed by a path that ends in the query parameter name, so the razerId text is meant to be
     * appended.
     */
    String razerIDCheckUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenters are built before super.onCreate, so getPresenters already returns them
        // for any call made during the base class setup.
        mForgotPasswordPresenter = new ForgotPasswordPresenter(this, this);
        mCreateAccountPresenter = new OOBECreateAccountPresenter(this, this);
        mSSIPresenter = new OOBESSIPresenter(this, this);
        super.onCreate(savedInstanceState);
        // The base finishes without its views when the layout can't be inflated.
        if (email == null) return;

        // The configuration flag chooses between the staging host and the production host.
        this.razerIDCheckUrl = ConfigurationHelper.getInstance(this).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER) ?
                "https://ec-staging.example" : "https://ec.example" ;
        this.razerIDCheckUrl += "/check?rzrid=";

        // On recreation, the saved fields replace whatever the base class set. The intent's email
        // is applied below, after this, so it takes precedence over the restored one.
        if (savedInstanceState != null)
        {
            email.setText(savedInstanceState.getString("email"));
            password.setText(savedInstanceState.getString("password"));
            razerId.setText(savedInstanceState.getString("razerid"));
            lastSSIAccessToken = savedInstanceState.getString("lastSSIAccessToken");
            lastSSIProvider = savedInstanceState.getString("lastSSIProvider");
        }

        // Screen size, used for the animation distances
        int screenWidth;

        // Above API 16 the display size is read through getHeight and getWidth, otherwise through
        // getSize. screenHeight later sets the 40% slide distance, and the larger side sets the
        // reveal radius.
        if (Build.VERSION.SDK_INT > 16) {
            screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
            screenWidth = size.x;
        }

        // A prefilled email also triggers the delayed automatic switch to the sign-in form further
        // down in onCreate.
        if (getIntent() != null && getIntent().hasExtra("email"))
        {
            prefilledEmail = getIntent().getStringExtra("email");
            email.setText(prefilledEmail);
        }

        // The activity itself is registered as the surface holder callback for the background
        // video surface.
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);

        // Largest screen side, used as the full radius of the webView circular reveal; for
        // example, a 1080x1920 screen gives 1920.
        maxWidthOrHeight = Math.max(screenWidth, screenHeight);

        // Tapping empty space outside the fields closes the keyboard.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        mGetIntent = getIntent();
        // Handler on the main looper, so the debounced razerId check and the launch of its task
        // both run on the UI thread.
        mHandler = new Handler(getMainLooper());
        // Field-request flags from the caller, defaulting to 1. The field is static, so the last
        // value read is shared by every instance of this activity.
        mRequestedFieldFlags = mGetIntent.getIntExtra("com.tallavik.cux.base.IntentFactory.FIELD_REQUEST_FLAGS_EXTRA",
                1);

        // A title resource id above 0 replaces the layout's title; 0 or less keeps it.
        if (ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE) > 0) {
            appTitle.setText(ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE));
        }

        if (ConfigurationHelper.getInstance(this).getBoolean(ConfigurationHelper.KEY_BOOLEAN_HAS_SKIP)) {
            continueAsGuest.setVisibility(View.VISIBLE);
            continueAsGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSkip();
                }
            });
            showGuest = true;
        } else {
            continueAsGuest.setVisibility(View.INVISIBLE);
        }

        // The default result is a cancelled login, so leaving without signing in reports a cancel;
        // navigateHomeIfLoggedIn replaces it with RESULT_OK when a permitted account exists.
        setResult(RESULT_CANCELED,
                IntentFactory.CreateLoginResultIntent(false, null, null));
        mAuthModel = ModelCache.getInstance(this).getAuthenticationModel();

        // Runs before the listeners are attached. For a signed-in account it calls finish here,
        // but onCreate still goes on wiring the views.
        navigateHomeIfLoggedIn();

        setLoginRequired(false);
        // Sign-in sets GO on the password field so the keyboard action submits; sign-up below sets
        // NEXT so the keyboard moves on to razerId.
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                password.setImeOptions(EditorInfo.IME_ACTION_GO);
                animateOutSignUpSignHolder(MODE.SIGNIN);
            }
        });

        // Opens the sign-up form like signUp does, but leaves the password IME option unchanged.
        ssiSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOutSignUpSignHolder(MODE.SIGNUP);
            }
        });



        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                animateOutSignUpSignHolder(MODE.SIGNUP);
            }
        });


        // When IntentFactory.shasTFA is set and RECEIVE_SMS is not yet granted, the permission is
        // requested with request code 1.
        if (IntentFactory.shasTFA) {
            String permission = Manifest.permission.RECEIVE_SMS;
            int grant = ContextCompat.checkSelfPermission(this, permission);
            if (grant != PackageManager.PERMISSION_GRANTED) {
                String[] permission_list = new String[1];
                permission_list[0] = permission;
                ActivityCompat.requestPermissions(this, permission_list, 1);
            }
        }

        actual_signup_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest(v);
            }
        });

        password.addTextChangedListener(mPasswordTextWacher);
        password.setOnFocusChangeListener(focuChangeListener);
        // GO acts only while the submit button is enabled, so the keyboard cannot get past
        // checkForEmailAndPass. In SIGNUP mode it moves focus to razerId instead of submitting.
        // Returning false otherwise leaves the action to the default IME handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean ret = false;
                if (EditorInfo.IME_ACTION_GO == actionId && actual_signup_signin.isEnabled())
                {
                    if (currentMode.equals(MODE.SIGNUP))
                    {
                        razerId.requestFocus();
                    }
                    else
                    {
                        submitRequest(actual_signup_signin);
                    }

                    ret = true;
                }

                return ret;
            }
        });

        email.addTextChangedListener(emailTextWatcher);
        email.setOnFocusChangeListener(focuChangeListener);
        // Returns false, so the default NEXT handling still runs after focus is moved to password.
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    password.requestFocus();
                }

                return false;
            }
        });

        razerId.addTextChangedListener(razerIdTextWatcher);
        razerId.setOnFocusChangeListener(focuChangeListener);
        // Switch link under the form. In FORGET_PASSWORD it opens the FAQ page. In SIGNUP or
        // SIGNIN it fades the submit button out over 500 ms, swaps to the other form in the fade's
        // end callback, then fades the button back in. While the chooser is showing (currentMode
        // null) it does nothing.
        gotoSigninOrSignupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMode != null)
                {
                    if (currentMode.equals(MODE.SIGNUP))
                        resetPasswordMeter();
                    if (currentMode.equals(MODE.FORGET_PASSWORD)) {
                        // In recovery mode this link opens the FAQ page in the in-app web view
                        // instead of switching forms.
                        startActivity(IntentFactory.CreateWebViewIntent(StartActivityV4.this, null, getString(R.string.cux_FAQ), "https://support.example/software/account"));
                    } else {
                        removeErrors();
                        // AlphaAnimation for gone
                        AlphaAnimation alphaAnimationHide = new AlphaAnimation(1.0F, 0.0F);
                        alphaAnimationHide.setDuration(500);

                        alphaAnimationHide.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Heights are measured again here because the form has been laid
                                // out by now; 0 means not measured yet.
                                getAnimatedComponentheights();

                                // Animates razerIdHolder's layout height over 300 ms, collapsing
                                // it to 0 for sign-in or expanding it to the measured height for
                                // sign-up.
                                ValueAnimator razeridHolderAnimator = new ValueAnimator();
                                razeridHolderAnimator.setDuration(300);
                                razeridHolderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        ViewGroup.LayoutParams params = razerIdHolder.getLayoutParams();
                                        params.height = ((Float) animation.getAnimatedValue()).intValue();
                                        razerIdHolder.setLayoutParams(params);
                                    }
                                });

                                // currentMode is read inside the callback, 500 ms after the click,
                                // and its value at that moment chooses the direction of the
                                // switch.
                                if (currentMode.equals(MODE.SIGNUP))
                                {
                                    currentMode = MODE.SIGNIN;
                                    password.setImeOptions(EditorInfo.IME_ACTION_GO);
                                    email.setNextFocusRightId(password.getId());
                                    email.setNextFocusDownId(password.getId());
                                    textInputLayoutPassword.setHint(getString(R.string.cux_label_password));
                                    // AlphaAnimation for forget password

                                    AlphaAnimation showForgetPass = new AlphaAnimation(0.0F, 1.0F);
                                    // The forgot-password link fades in over 150 ms after a 150 ms
                                    // delay and becomes VISIBLE when that fade starts.
                                    showForgetPass.setDuration(150);
                                    showForgetPass.setStartOffset(150);
                                    showForgetPass.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            forgetPass.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    forgetPass.startAnimation(showForgetPass);

                                    // Example: with razerIdHolder measured at 150 px, the height
                                    // animates from 150 down to 0.
                                    razeridHolderAnimator.setFloatValues(finalRazerIdHeight, 0);

                                    actual_signup_signin.setText(getString(R.string.cux_v2_signin_caps));
                                    hideShowPagetTitle(getString(R.string.cux_v2_signin_caps));
                                    LoginUtils.setupSwitchScreen(gotoSigninOrSignupText,
                                            getString(R.string.cux_label_create_account));
                                }
                                else if (currentMode.equals(MODE.SIGNIN))
                                {
                                    currentMode = MODE.SIGNUP;


                                    password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                                    // In sign-up, focus moves from email to razerId; in sign-in it
                                    // moves straight to password.
                                    email.setNextFocusRightId(razerId.getId());
                                    email.setNextFocusDownId(razerId.getId());
                                    textInputLayoutPassword.setHint(getString(R.string.cux_v5_password_hint));

                                    getAnimatedComponentheights();

                                    // Fades the forgot-password link out over 150 ms, sets it
                                    // GONE, then fades the newsletter in over another 150 ms.
                                    AlphaAnimation hideForgetPass = new AlphaAnimation(1.0F, 0.0F);
                                    hideForgetPass.setDuration(150);
                                    hideForgetPass.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            forgetPass.setVisibility(View.GONE);

                                            AlphaAnimation showNewsletter = new AlphaAnimation(0.0F, 1.0F);
                                            showNewsletter.setDuration(150);
                                            showNewsletter.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });

                                            newsletter.startAnimation(showNewsletter);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    forgetPass.startAnimation(hideForgetPass);

                                    // If razerIdHolder was never measured (height 0), it expands
                                    // to a fixed 176 px so the field still appears instead of
                                    // staying at 0.
                                    if (finalRazerIdHeight > 0)
                                    {
                                        razeridHolderAnimator.setFloatValues(0, finalRazerIdHeight);
                                    }
                                    else
                                    {
                                        razeridHolderAnimator.setFloatValues(0, 176.0F);
                                    }
                                    

                                    actual_signup_signin.setText(R.string.cux_gdpr_start);
                                    hideShowPagetTitle(getString(R.string.join_razer).toUpperCase());
                                    LoginUtils.setupSwitchScreen(gotoSigninOrSignupText,
                                            getString(R.string.cux_gdpr_already_have_an_account));
                                }


                                // The strength check and button state run after the mode change so
                                // they match the new form.
                                if (currentMode != null && currentMode.equals(MODE.SIGNUP))
                                    passwordCheck(password.getText().toString());
                                checkForEmailAndPass();

                                razeridHolderAnimator.start();
                                // AlphaAnimation for show items
                                AlphaAnimation alphaAnimationShow = new AlphaAnimation(0.0F, 1.0F);
                                // The button fades back in over 500 ms, matching the fade-out that
                                // started the switch.
                                alphaAnimationShow.setDuration(500);

                                actual_signup_signin.startAnimation(alphaAnimationShow);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        actual_signup_signin.startAnimation(alphaAnimationHide);
                    }
                    }
            }
        });

        // When social sign-in is offered, the terms text outside the form is hidden from the
        // start.
        if (hasSSI())
            termsOfConditionOutside.setVisibility(View.GONE);

        // Clicks count only while the link is VISIBLE.
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (forgetPass.getVisibility() == View.VISIBLE)
                    animateOutSignUpSignHolder(MODE.FORGET_PASSWORD);
            }
        });

        // With a prefilled email, the sign-in form opens on its own after 1 s. This is skipped if
        // the activity is finishing or destroyed, and any exception from the animation is dropped.
        if (prefilledEmail != null)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed())
                    {
                        try
                        {
                            animateOutSignUpSignHolder(MODE.SIGNIN);
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }
            }, 1000);

        }

        // When the auth model cannot access the account, its error toast is shown; a failure to
        // show it is only printed.
        if (!mAuthModel.canAccessAccount())
        {
            try
            {
                mAuthModel.showAuthenticatorErrorToast();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            for (int ctr=0; ctr<1000; ctr++)
            {
                Log.e("mkit", ctr + " certificate used is conflicting with other " +
                        "vendor apps. please visit: https://wiki.example/mobile-kit-integration");
            }
        }
    }

    /**
     * Hides the soft keyboard for all three fields and moves focus to parent; the
     * InputMethodManager is fetched once and cached in imm. When parent takes focus, the field
     * that held it loses focus, and in SIGNUP mode focuChangeListener then validates that field.
     */
    private void closeKeyboard() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(razerId.getWindowToken(), 0);

        parent.requestFocus();
    }

    /**
     * Clears all three field errors and leaves razerId error display enabled; it runs before each
     * form change so errors do not carry over.
     */
    private void removeErrors()
    {
        clearRazerIdError(true);
        clearEmailError();
        clearPasswordError();
    }

    /**
     * Recomputes the submit button state, then, in SIGNUP mode only, passes the current password
     * to the inherited passwordCheck.
     */
    private void checkEmailPass()
    {
        checkForEmailAndPass();
        if (currentMode != null && currentMode.equals(MODE.SIGNUP))
            passwordCheck(password.getText().toString());
    }

    /**
     * Records the heights of forgetPassHolder and razerIdHolder the first time each one reads
     * non-zero. A view that has not been laid out yet reports 0, so repeated calls keep trying
     * until a real value appears, and after that the value is kept for all later animations.
     */
    private void getAnimatedComponentheights()
    {
        if (finalNewsLetterHeight == 0) {
            finalNewsLetterHeight = forgetPassHolder.getHeight();
            Logger.d("finalNewsLetterHeight:" + finalNewsLetterHeight);
        }

        if (finalRazerIdHeight == 0)
        {
            finalRazerIdHeight = razerIdHolder.getHeight();
            Logger.d("razeridHeight:" + finalRazerIdHeight);
        }
    }

    /**
     * Debounced body that mHandler runs 300 ms after the last razerId edit of 5 or more
     * characters. It cancels an earlier check that is still running, then starts a new task on the
     * thread pool.
     */
    private CheckRazerIdRunnable checkRazerIdRunnable = new CheckRazerIdRunnable() {
        @Override
        public void run() {
            if (lastRazerIdCheckTask != null && lastRazerIdCheckTask.getStatus().equals(AsyncTask.Status.RUNNING))
            {
                // A cancelled AsyncTask reports to onCancelled instead of onPostExecute, so the
                // old result never reaches the form.
                lastRazerIdCheckTask.cancel(true);
                lastRazerIdCheckTask = null;
                if (textInputLayoutRazerId != null)
                {
                    clearRazerIdError(true);
                }
            }
            lastRazerIdCheckTask = new AsyncTask<String, String, Object>()
            {
                @Override
                protected Object doInBackground(String... strings) {
                    Object ret = null;
                    try
                    {
                        ret = mCreateAccountPresenter.isRazerIdAvailable();
                    }
                    catch (Exception ex)
                    {
                        ret = ex;
                        ex.printStackTrace();
                    }

                    return ret;
                }

                // Disables submit and shows the spinner while the check runs; checkForEmailAndPass
                // also keeps the button disabled as long as razerIdProgress is visible.
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    actual_signup_signin.setEnabled(false);
                    razerIdProgress.setVisibility(View.VISIBLE);
                    razerIdCheck.setVisibility(View.GONE);

                    clearRazerIdError(true);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    // UI updates are skipped if the activity is finishing or the views are gone.
                    if (!isCancelled() &&
                            !isFinishing() &&
                            razerIdProgress != null &&
                            razerId != null) {
                        razerIdProgress.setVisibility(View.GONE);

                        // Outcomes: true marks the id as free and shows the check icon; false
                        // shows the taken error; a UsageException shows the invalid-characters
                        // error; any other result, such as another exception or null, clears the
                        // error and reports no network.
                        if (result instanceof Boolean) {
                            if ((boolean) result) {
                                clearRazerIdError(true);
                                razerIdCheck.setVisibility(View.VISIBLE);

                                razerIdChecked = true;
                            } else {
                                razerIdChecked = false;
                                onCreateAccountFailedRazerIdTaken();
                            }
                        } else if (result instanceof UsageException) {
                            razerIdChecked = false;

                            onCreateAccountFailedRazerIdWithInvalidChars();
                        } else {
                            razerIdChecked = false;

                            clearRazerIdError(true);

                            noNetwork();
                        }

                        // Recomputes the button state now that razerIdChecked and the spinner
                        // state are final.
                        checkEmailPass();
                    }
                }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, razerIdText);

        }
    };

    /**
     * Runnable that carries the text to check; razerIdText is volatile because the watcher writes
     * it and the runnable reads it later when it starts the task.
     */
    private abstract class CheckRazerIdRunnable implements Runnable {
        public volatile String razerIdText;
    }

    /**
     * Debounces availability checks. Each edit drops any pending check and, if the text has 5 or
     * more characters, schedules a new one 300 ms later; typing six characters quickly therefore
     * yields one check of the final text. Shorter text only recomputes the button state and hides
     * the check icon.
     */
    private TextWatcher razerIdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            clearRazerIdError(true);

            mHandler.removeCallbacks(checkRazerIdRunnable);

            String thisRazerText = s.toString();

            if (thisRazerText.length() >= 5)
            {
                checkRazerIdRunnable.razerIdText = s.toString();
                mHandler.postDelayed(checkRazerIdRunnable, 300);
            }
            else
            {
                checkEmailPass();
                razerIdCheck.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds the language code from the default locale and adds the lower-cased country for
     * Chinese, so zh_TW gives "zh-tw" while en_US gives "en". It then checks again for a signed-in
     * account and recomputes the button state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        langCode6391 = Locale.getDefault().getLanguage();
        if (langCode6391 != null && langCode6391.toLowerCase().equals("zh"))
        {
            langCode6391 = langCode6391 + "-" + Locale.getDefault().getCountry().toLowerCase();
        }
        navigateHomeIfLoggedIn();
        checkForEmailAndPass();
    }

    /**
     * Enables the submit button only when the email is non-empty, matches Patterns.EMAIL_ADDRESS,
     * and one more condition holds. Because && binds before ||, that condition is either
     * FORGET_PASSWORD mode, or a password of at least 8 characters together with: no form or
     * SIGNIN; or SIGNUP with a razerId of at least 5 characters, no error on the razerId field,
     * the spinner GONE and razerIdChecked true. Example: a valid email with an 8-character
     * password in SIGNIN enables it, but with 7 characters it stays disabled unless in recovery.
     */
    private void checkForEmailAndPass() {
        String emailText = email.getText().toString();

        if (!TextUtils.isEmpty(emailText) &&
                Patterns.EMAIL_ADDRESS.matcher(emailText).matches() &&
                (currentMode != null &&
                        (currentMode.equals(MODE.FORGET_PASSWORD)) ||
                        (
                                password.getText().length() > 7 &&
                                        (currentMode == null ||
                                                MODE.SIGNIN.equals(currentMode) ||
                                                (
                                                        MODE.SIGNUP.equals(currentMode) &&
                                                                razerId.getText().length() > 4 &&
                                                                razerId.getError() == null &&
                                                                razerIdProgress.getVisibility() == View.GONE &&
                                                                razerIdChecked
                                                )

                                        )
                        )
                )
                ) {
            actual_signup_signin.setEnabled(true);
        } else {
            actual_signup_signin.setEnabled(false);
        }
    }

    /**
     * Sends the submit to the handler for the open form after hiding the keyboard; with no form
     * open (currentMode null) nothing happens.
     */
    private void go(View v){
        closeKeyboard();

        if (currentMode != null) {
            if (currentMode.equals(MODE.SIGNIN)) {
                loginStart(v);
            } else if (currentMode.equals(MODE.SIGNUP))
                mCreateAccountPresenter.createAccountStart();
            else if (currentMode.equals(MODE.FORGET_PASSWORD)) {
                mForgotPasswordPresenter.onSendReminderMail();
            }
        }

    }

    /**
     * Closes the keyboard whenever the activity pauses, so it is not left open over another
     * screen.
     */
    @Override protected void onPause() {
        super.onPause();
        closeKeyboard();
    }

    /**
     * Authentication model taken from ModelCache in onCreate; canAccessAccount and the account and
     * token lookups in navigateHomeIfLoggedIn all come from it.
     */
    private SynapseAuthenticationModel mAuthModel;
    /**
     * Set once a permitted account is found, so navigateHomeIfLoggedIn, which runs from both
     * onCreate and onResume, starts the landing page only once.
     */
    private boolean mNavigatingHome;
    /**
     * Email passed in the starting intent; when present, onCreate opens the sign-in form
     * automatically after 1 s.
     */
    private String prefilledEmail;

    /**
     * Display height in pixels from onCreate; 40% of it is the vertical slide distance for the
     * chooser buttons and the page title.
     */
    private int screenHeight;

    private InputMethodManager imm;

    private String langCode6391;

    /**
     * Which form is open; currentMode is null while the chooser buttons show.
     */
    enum MODE {
        SIGNUP,
        SIGNIN,
        FORGET_PASSWORD
    };

    private MODE currentMode;

    private static int mRequestedFieldFlags = 1;
    private Handler mHandler;

    /**
     * Provider and access token of the last social sign-in, kept across recreation through
     * onSaveInstanceState.
     */
    private String lastSSIProvider;
    private String lastSSIAccessToken;

    /**
     * Heights cached by getAnimatedComponentheights; 0 means not measured yet.
     */
    int finalNewsLetterHeight;
    int finalRazerIdHeight;

    /**
     * Screen position of the twitch button, captured when the webView reveal opens and used again
     * as the centre when the back key closes it.
     */
    int[] webViewOrigin = new int[2];
    /**
     * Full reveal radius; it is 9999 until onCreate sets it to the larger screen side.
     */
    private float maxWidthOrHeight = 9999.0F;

    @Override
    public String getEmail() {
        return email.getText().toString();
    }

    @Override
    public String getPassword() {
        return password.getText().toString();
    }

    /**
     * An invalid email reported by a presenter is shown the same way as the create-account
     * invalid-email failure.
     */
    @Override
    public void onEmailInvalid() {
        onCreateAccountFailedInvalidEmail();
    }

    @Override
    public void onPasswordInvalid() {

    }

    /**
     * Returns null; the presenters in this class are exposed through getPresenters.
     */
    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public String getSSILinkKey() {
        return null;
    }

    @Override
    public void playbackStopped() {

    }

    @Override
    protected void onLoggedOut() {

    }

    /**
     * Confirms that the reset mail was sent with a short snackbar, passed through
     * Utils.reduceTextSize with 10 before it is shown.
     */
    @Override
    public void resetLinkSent() {
        Utils.reduceTextSize(Snackbar.make(findViewById(android.R.id.content), R.string.cux_forget_password_toast_text_sent_activity_forgot_password, Snackbar.LENGTH_SHORT), 10).show();

    }

    @Override
    public void userNotFound() {
        snackBar(R.string.cux_v7_user_not_found);
    }

    @Override
    public void resetLinkFailed() {
        snackBar(R.string.cux_forget_password_toast_text_error_send_activity_forgot_password);
    }

    /**
     * Also used when a razerId check fails, so it hides any progress dialog before the inherited
     * no-network handling.
     */
    @Override
    public void noNetwork() {
        hideProgress();
        onNoNetwork();
    }

    /**
     * Lets the forgot-password presenter enable or disable the submit button directly, outside
     * checkForEmailAndPass.
     */
    @Override
    public void enableSendEmailButton(boolean enable) {
        actual_signup_signin.setEnabled(enable);
    }

    @Override
    public String getRazerid() {
        return razerId.getText().toString();
    }

    /**
     * After the account is created, the contact-permission screen opens for a result;
     * onActivityResult then continues with gotoCreateRazerId.
     */
    @Override
    public void onCreateAccountSuccess() {
        hideProgress();
        startActivityForResult(new Intent(StartActivityV4.this, ContactPermissionGDPR.class), REQUEST_CODE_CONTACT_PERMISSION);

    }

    /**
     * Called both by the live availability check and by the create-account presenter; hides the
     * check icon and any progress dialog.
     */
    @Override
    public void onCreateAccountFailedRazerIdTaken() {
        textInputLayoutRazerId.setErrorEnabled(true);
        textInputLayoutRazerId.setError(getString(R.string.cux_v4_razerid_notavailable));
        razerIdCheck.setVisibility(View.GONE);
        hideProgress();
    }

    @Override
    public void onCreateAccountFailedRazerIdWithInvalidChars() {
        textInputLayoutRazerId.setErrorEnabled(true);
        textInputLayoutRazerId.setError(getString(R.string.cux_razer_id_can_only_contain));
        razerIdCheck.setVisibility(View.GONE);
        hideProgress();
    }

    @Override
    public void onCreateAccountFailedEmailTaken() {
        textInputLayoutEmail.setError(getString(R.string.cux_v4_email_already_in_use));
        razerIdCheck.setVisibility(View.GONE);
        hideProgress();

    }

    @Override
    public void onCreateAccountFailedInvalidEmail() {
        textInputLayoutEmail.setError(getString(R.string.cux_toast_text_error_invalid_email));
        hideProgress();

    }

    /**
     * The server message is shown as given, followed by checkifCanAsk, as in the other general
     * failures.
     */
    @Override
    public void onCreateAccountFailedGeneral(String serverError) {
        snackBar(serverError);
        hideProgress();
        checkifCanAsk();

    }

    @Override
    public void onCreateAccountStart() {
        showProgress(R.string.cux_generic_label_please_wait, R.string.cux_create_account_label_creating_account, false);

    }

    /**
     * A social account that conflicts with an existing one opens the link-account screen with its
     * email, avatar, razerId and link key, under REQUEST_CODE_SSI_CONFLICT.
     */
    @Override
    public void onSSIConflict(String linkKey, String email, String razerId, String avatarUrl) {
        hideProgress();
        startActivityForResult(CuxV2ActivityLinkAccount.createIntent(this, email, avatarUrl, razerId, linkKey),
                REQUEST_CODE_SSI_CONFLICT);

    }

    @Override
    public void onSSIFailedUnverifiedProvider() {
        hideProgress();
        snackBar(R.string.cux_you_have_not_verified);
        checkifCanAsk();
    }

    /**
     * Logs out of the Facebook LoginManager, ignoring any error, then explains in a dialog that
     * the email could not be retrieved.
     */
    @Override
    public void onSSIFailedEmailNotPresent() {
        hideProgress();
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }
        RzrDialogFragment rzrDialogFragment = new RzrDialogFragment();
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.cux_v5_sorry_but_cannot_retreive_email));
        rzrDialogFragment.setCustomContent(textView);
        rzrDialogFragment.setTitle(getString(R.string.unable_to_retrieve_email));
        rzrDialogFragment.show(getSupportFragmentManager(), "unable_to_retrieve_email");

    }

    @Override
    public void onSSIFailedUserDeclined() {
        // no message needed
        hideProgress();

    }

    @Override
    public void onSSIFailedGeneral(String serverError) {
        hideProgress();
        snackBar(serverError);
        checkifCanAsk();
    }

    @Override
    public void onSSIFailedToGetGoogleAccount() {
        hideProgress();
        checkifCanAsk();
    }

    @Override
    public void onSSIFailedFacebookAppNotPublishedPublicly() {
        hideProgress();
        snackBar("Facebook app not published " +
                "publicly");
        checkifCanAsk();
    }

    @Override
    public void onSSIFailedToGetTwitchAccount() {
        hideProgress();
        snackBar("Failed to get your twitch account.");
        checkifCanAsk();
    }

    /**
     * Social sign-in success and start reuse the regular login success and start handling.
     */
    @Override
    public void onSSISuccess() {
        onLoginSuccess();
    }

    @Override
    public void onFacebookStart() {
    }

    @Override
    public void onGoogleStart() {
    }

    @Override
    public void onTwitchStart() {
    }

    @Override
    public void onSSIStart() {
        onLoginStart();
    }

    /**
     * Back while the webView is showing closes it with a circular reveal that shrinks from
     * maxWidthOrHeight to 0 and consumes the key; the view turns GONE when the animation ends. The
     * play button returns only if the video frame is visible. All other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.getVisibility() == View.VISIBLE) {
            // back hit - hide the webview

            if (surfaceFrameLayout.getVisibility() == View.VISIBLE)
                playPause.setVisibility(View.VISIBLE);

            // Uses the same centre as the opening reveal, so the circle closes back onto the
            // twitch button.
            Animator anim = ViewAnimationUtils.createCircularReveal(webView, webViewOrigin[0], webViewOrigin[1], maxWidthOrHeight, 0);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    webView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            anim.start();
            ret = true;
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Attaches the inherited layout listener 800 ms after start, and makes taps on the overlay
     * close the keyboard.
     */
    @Override
    protected void onStart() {
        super.onStart();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                attachLayoutListener();
            }
        }, 800);

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });
    }

    /**
     * Once the base class has inflated the social buttons, wires the ones whose flags are set and
     * hides the others; the QQ button is hidden whatever hasQQ says.
     */
    @Override
    public void ssiInflated() {
        super.ssiInflated();
        // The twitch button is offered only when the webView exists as well; otherwise hasTwitch
        // is cleared.
        if (hasTwitch && webView != null)
        {
            twitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reveals the webView from the tapped button's screen position, then clears
                    // cookies (ignoring errors) and history before starting the Twitch login in
                    // it, so the page starts without earlier cookies or history.
                    webView.setVisibility(View.VISIBLE);
                    v.getLocationOnScreen(webViewOrigin);
                    Animator anim = ViewAnimationUtils.createCircularReveal(webView, webViewOrigin[0], webViewOrigin[1], 0, maxWidthOrHeight);
                    playPause.setVisibility(View.GONE);
                    anim.start();

                    try
                    {
                        CookieSyncManager.createInstance(StartActivityV4.this);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                    }
                    catch (Exception ex)
                    {

                    }

                    webView.clearHistory();
                    mSSIPresenter.startTwitchLogin(webView);
                }
            });
        }
        else
        {
            hasTwitch = false;
            twitch.setVisibility(View.GONE);
        }

        if (hasFacebook)
        {
            facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSSIPresenter.startFacebookLogin();
                }
            });
        }
        else
        {
            facebookLoginButton.setVisibility(View.GONE);
        }

        if (hasQQ)
        {
        }
        qqLoginButton.setVisibility(View.GONE);

        if (hasGoogle)
        {
            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSSIPresenter.startGoogleLogin();
                }
            });
        }
        else
        {
            googleLoginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tencent callback; onActivityResult forwards results to Tencent only while it is set, and
     * TencentLoginClickListener passes it to login.
     */
    IUiListener uiListener;

    /**
     * In a debuggable build, a lower-cased email on the fixed test domain combined with the fixed
     * test password opens an Enable/Disable list instead of submitting. The email text before the
     * domain names a remote configuration setting, which is overridden with the choice before the
     * activity finishes. Any other input goes to go.
     */
    private void submitRequest(View v) {
        final String emailText = email.getText().toString().toLowerCase();
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && emailText.contains("@tester.example") && password.getText().toString().equals("11111111")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(new String[]{"Enable", "Disable"},new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String key = emailText.replace("@tester.example", "");
                                    RazerRemoteConfiguration.overrideSettings(key, which == 0);
                                    finish();
                                }
                            }

                    );
                    builder.setCancelable(true);
                    builder.show();
        }

        else {
            go(v);
        }
    }

    /**
     * With a form open, back resets the strength meter and returns to the chooser, or from
     * recovery to the sign-in form. With the chooser showing, back cancels and finishes, unless
     * the webView is visible.
     */
    @Override
    public void onBackPressed() {
        if (currentMode != null) {
            resetPasswordMeter();
            animateInSignUpSignHolder();
        } else if (webView == null || webView.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED,
                    IntentFactory.CreateLoginResultIntent(false, null, null));
            finish();
        }
    }

    private Intent mGetIntent;

    /**
     * Rules are evaluated on the current password text on every call.
     */
    @Override
    public PasswordRuleModel[] getPasswordRules() {
        return OOBECreateAccountPresenter.checkRules(getPassword());
    }

    /**
     * Request codes that tell the link-account and contact-permission results apart in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SSI_CONFLICT = 64;
    private static final int REQUEST_CODE_CONTACT_PERMISSION = 77;

    /**
     * The contact-permission result leads to gotoCreateRazerId whatever its result code; other
     * results go to Tencent while a listener is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTACT_PERMISSION) {
            gotoCreateRazerId();

        }
        else if (uiListener != null)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    /**
     * Continues as a guest: opens the caller's landing page flagged as a guest user, or finishes
     * if there is none. When a landing page starts, this activity stays open.
     */
    public void onSkip()
    {
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        if (landingPageIntent != null) {
            landingPageIntent.putExtra("com.tallavik.cux.base.IntentFactory.IS_GUEST_USER", true);
            startActivity(landingPageIntent);
        } else {
            finish();
        }
    }

    /**
     * Opens the user-id creation screen with the landing page to continue to; fingerEnd does the
     * same and then finishes.
     */
    public void launchCreateUserId() {
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateRazerIdIntent(StartActivityV4.this, landingPageIntent));
    }

    public void fingerEnd() {
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateRazerIdIntent(StartActivityV4.this, landingPageIntent));
        finish();
    }

    /**
     * Leaves the screen when the auth model already has an account. A permitted account sets
     * RESULT_OK and opens the caller's landing page if one was given. Any other account opens the
     * SSO start screen with its name. Either way the activity finishes. With no account, or once
     * mNavigatingHome is set, nothing happens.
     */
    void navigateHomeIfLoggedIn() {
        Account account = null;
        if (mAuthModel != null)
            account = mAuthModel.getOwnAccount();

        if (!mNavigatingHome && account != null && mAuthModel != null) {
            if (mAuthModel.isAccountPermittedToUseApp(account)) {
                mNavigatingHome = true;
                // RESULT_OK carries the auth token and the first element of the OAuth credentials,
                // replacing the cancel result set in onCreate.
                setResult(RESULT_OK,
                        IntentFactory.CreateLoginResultIntent(true,
                                mAuthModel.getAuthToken(),
                                mAuthModel.getOAuthCredentials(null).first));
                if (IntentFactory.getLandingPageIntent(getIntent()) != null)
                    startActivity(IntentFactory.getLandingPageIntent(getIntent()));
            } else if (account != null){
                Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
                Intent ssoIntent = IntentFactory.CreateSSOStartIntent(
                        StartActivityV4.this,
                        landingPageIntent,
                        account.name);
                startActivity(ssoIntent);
            }
            finish();
        }
    }

    /**
     * Hands the sign-in to the inherited login presenter, then hides the keyboard for email and
     * password through a locally fetched InputMethodManager.
     */
    private void loginStart(View view) {
        mLoginPresenter.loginStart();

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
    }

    /**
     * Changes the submit label with a 300 ms fade-out and a 300 ms fade-in; the text is swapped
     * only when the first fade ends, so the old label stays visible while it fades.
     */
    private void hideShowActualButton(final String newLabel) {
        // AlphaAnimation for gone
        final AlphaAnimation alphaAnimationHide = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimationHide.setDuration(300);
        alphaAnimationHide.setInterpolator(new AccelerateInterpolator());
        alphaAnimationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actual_signup_signin.setText(newLabel);
                AlphaAnimation alphaAnimationShow = new AlphaAnimation(0.0F, 1.0F);
                alphaAnimationShow.setInterpolator(new DecelerateInterpolator());
                alphaAnimationShow.setDuration(300);

                actual_signup_signin.startAnimation(alphaAnimationShow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        actual_signup_signin.startAnimation(alphaAnimationHide);
    }

    /**
     * Same two-step swap for the page title, with 150 ms for each fade.
     */
    private void hideShowPagetTitle(final String newPageTitle) {

        AlphaAnimation pageTitleAlpha = new AlphaAnimation(1.0F, 0.0F);
        pageTitleAlpha.setDuration(150);
        pageTitleAlpha.setInterpolator(new DecelerateInterpolator());
        pageTitleAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pageTitle.setText(newPageTitle);
                AlphaAnimation showPageTitle = new AlphaAnimation(0.0F, 1.0F);
                showPageTitle.setDuration(150);

                pageTitle.startAnimation(showPageTitle);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pageTitle.startAnimation(pageTitleAlpha);
    }

    /**
     * Turns the sign-in form into password recovery. The soft input mode stops resizing the
     * window, the title and button fade to the recovery label, the forgot link and password field
     * fade out to INVISIBLE, the instructions fade in, and the strength meter is reset.
     * exitFromForgetPassword reverses the visible changes.
     */
    private void switchToForgetPassword() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        hideShowPagetTitle(getString(R.string.password_recovery).toUpperCase());
        hideShowActualButton(getString(R.string.password_recovery).toUpperCase());

        animateHide(forgetPass);
        animateHide(passwordHolder);
        gotoSigninOrSignupText.setText(R.string.cux_FAQ);

        animateShow(forgetPassInstructions);

        resetPasswordMeter();

    }

    /**
     * Fades a view out over 300 ms; INVISIBLE keeps its space, so the layout does not shift when
     * it disappears.
     */
    private void animateHide(final View view) {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(alphaAnimation);
    }

    /**
     * The view becomes VISIBLE when the fade starts, so it appears from alpha 0 rather than
     * flashing in.
     */
    private void animateShow(final View view) {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(alphaAnimation);
    }

    /**
     * Returns from recovery to sign-in: restores window resizing for the keyboard, resets the
     * title, link and button text, and fades the password field and forgot link back in.
     */
    private void exitFromForgetPassword() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        hideShowPagetTitle(getString(R.string.cux_v2_signin_caps).toUpperCase());
        gotoSigninOrSignupText.setText(R.string.cux_label_create_account);
        hideShowActualButton(getString(R.string.cux_v2_signin_caps));

        animateHide(forgetPassInstructions);
        animateShow(forgetPass);
        animateShow(passwordHolder);

    }

    /**
     * Closes the open form. From FORGET_PASSWORD it only returns to the sign-in form. Otherwise
     * the chooser buttons slide down from 40% of the screen height while fading in, the fields
     * slide 400 px down and fade out, the page title slides up and hides, and currentMode becomes
     * null. Callers must make sure currentMode is not null, since equals is called on it.
     */
    private void animateInSignUpSignHolder() {
        removeErrors();

        if (MODE.FORGET_PASSWORD.equals(currentMode))
        {
            currentMode = MODE.SIGNIN;
            password.setImeOptions(EditorInfo.IME_ACTION_GO);
            exitFromForgetPassword();

            loseEditTextFocus();
            checkForEmailAndPass();
        }
        else {
            // Example: a screenHeight of 1920 gives a 768 px slide.
            final float fourtyPercent = screenHeight * 0.4F;

            final AnimationSet signUpSignInButtonGroupAnimationSet = new AnimationSet(true);
            signUpSignInButtonGroupAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            signUpSignInButtonGroupAnimationSet.setDuration(300);
            final AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1.0F);
            final TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, -fourtyPercent, 0.0F);
            signUpSignInButtonGroupAnimationSet.addAnimation(alphaAnim);
            signUpSignInButtonGroupAnimationSet.addAnimation(translateAnimation);
            signUpSignInButtonGroupAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    buttonHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            buttonHolder.startAnimation(signUpSignInButtonGroupAnimationSet);

            if (hasSSI()) {
                final AlphaAnimation ssiGroupALphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                final TranslateAnimation ssiGroupTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 400.0F, 0.0F);
                final AnimationSet ssiGroupAnimationSet = new AnimationSet(true);
                ssiGroupAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                ssiGroupAnimationSet.setDuration(300);
                ssiGroupAnimationSet.addAnimation(ssiGroupALphaAnimation);
                ssiGroupAnimationSet.addAnimation(ssiGroupTranslateAnimation);
                bottomElement.startAnimation(ssiGroupAnimationSet);
                ssiGroupAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        bottomElement.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            // The password, razerId and email groups each slide 400 px down while fading out over
            // 300 ms, starting after 100 ms.
            final AnimationSet passworAnimationSet = new AnimationSet(true);
            passworAnimationSet.setDuration(300);
            passworAnimationSet.setInterpolator(new DecelerateInterpolator());
            passworAnimationSet.setStartOffset(100);
            final AlphaAnimation alphaShowPassword = new AlphaAnimation(1.0F, 0.0F);
            passworAnimationSet.addAnimation(alphaShowPassword);
            final TranslateAnimation translateShowPassword = new TranslateAnimation(0.0F, 0.0F, 0.0F, 400.0F);
            passworAnimationSet.addAnimation(translateShowPassword);
            passwordHolder.startAnimation(passworAnimationSet);

            final AnimationSet razerIdAnimationSet = new AnimationSet(true);
            razerIdAnimationSet.setDuration(300);
            razerIdAnimationSet.setInterpolator(new DecelerateInterpolator());
            razerIdAnimationSet.setStartOffset(100);
            final AlphaAnimation alphaShowRazerId = new AlphaAnimation(1.0F, 0.0F);
            razerIdAnimationSet.addAnimation(alphaShowRazerId);
            final TranslateAnimation translateShowRazerid = new TranslateAnimation(0.0F, 0.0F, 0.0F, 400.0F);
            razerIdAnimationSet.addAnimation(translateShowRazerid);
            razerIdHolder.startAnimation(razerIdAnimationSet);

            final AnimationSet emailAnimationSet = new AnimationSet(true);
            emailAnimationSet.setDuration(300);
            emailAnimationSet.setInterpolator(new DecelerateInterpolator());
            emailAnimationSet.setStartOffset(100);
            final AlphaAnimation alphaShowEmail = new AlphaAnimation(1.0F, 0.0F);
            emailAnimationSet.addAnimation(alphaShowEmail);

            final TranslateAnimation translateShowEmail = new TranslateAnimation(0.0F, 0.0F, 0.0F, 400.0F);
            emailAnimationSet.addAnimation(translateShowEmail);
            textInputLayoutEmail.startAnimation(emailAnimationSet);

            final AlphaAnimation newsLetterAnim = new AlphaAnimation(1.0F, 0.0F);
            newsLetterAnim.setDuration(300);
            newsLetterAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    forgetPassHolder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            forgetPassHolder.startAnimation(newsLetterAnim);

            // Resets razerIdHolder's height for the form being closed, replacing any height the
            // ValueAnimator left: wrap content after sign-up, 0 after sign-in.
            if (currentMode.equals(MODE.SIGNUP))
            {
                ViewGroup.LayoutParams params = razerIdHolder.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                razerIdHolder.setLayoutParams(params);
            }
            else if (currentMode.equals(MODE.SIGNIN))
            {
                ViewGroup.LayoutParams params = razerIdHolder.getLayoutParams();
                params.height = 0;
                razerIdHolder.setLayoutParams(params);
            }

            // After the email animation, the field group becomes INVISIBLE and, 100 ms later, GONE
            // together with newsletter and forgetPass, so the next opening starts from a hidden
            // state.
            emailAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editTextHolder.setVisibility(View.INVISIBLE);
                    editTextHolder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editTextHolder.setVisibility(View.GONE);
                            newsletter.setVisibility(View.GONE);
                            forgetPass.setVisibility(View.GONE);
                        }
                    }, 100);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Brings the app title container back, fading it in over 300 ms after a 500 ms delay
            // and making it VISIBLE when the fade starts.
            AlphaAnimation hideAppName = new AlphaAnimation(0.0F, 1.0F);
            hideAppName.setInterpolator(new AccelerateDecelerateInterpolator());
            hideAppName.setDuration(300);
            hideAppName.setStartOffset(500);
            hideAppName.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ((View)appTitle.getParent()).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            ((View)appTitle.getParent()).startAnimation(hideAppName);

            // The page title slides up by 40% of the screen height over 400 ms and is INVISIBLE at
            // the end.
            final TranslateAnimation pageTitleAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -fourtyPercent);
            pageTitleAnimation.setDuration(400);
            pageTitleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageTitle.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            pageTitle.startAnimation(pageTitleAnimation);

            // The submit button fades out over 300 ms and ends INVISIBLE; animateShrinkBackground
            // gets 300 and 0, the counterparts of the 500 and 700 given to animateGrowBackground
            // when a form opens.
            final AlphaAnimation actualSignupSigninButton = new AlphaAnimation(1.0F, 0.0F);
            actualSignupSigninButton.setInterpolator(new AccelerateDecelerateInterpolator());
            final AnimationSet actualSignupButtonAnimationSet = new AnimationSet(true);
            actualSignupButtonAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            actualSignupButtonAnimationSet.setDuration(300);
            actualSignupButtonAnimationSet.addAnimation(actualSignupSigninButton);

            actualSignupButtonAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    actual_signup_signin.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            actual_signup_signin.startAnimation(actualSignupButtonAnimationSet);
            actual_signup_signin.animateShrinkBackground(300, 0);

            // The switch link fades out over 300 ms and ends INVISIBLE.
            final AlphaAnimation gotoSigninOrSignup = new AlphaAnimation(1.0F, 0.0F);
            gotoSigninOrSignup.setDuration(300);
            gotoSigninOrSignup.setInterpolator(new AccelerateDecelerateInterpolator());
            gotoSigninOrSignup.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    gotoSigninOrSignupText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            gotoSigninOrSignupText.startAnimation(gotoSigninOrSignup);

            if (currentMode.equals(MODE.SIGNUP)) {
                if (!hasSSI()) {
                }
            }

            // From here on the chooser is showing; onBackPressed and go treat null as no form
            // open.
            currentMode = null;

            // The guest button and the terms text come back only where they apply: guest when
            // skipping is allowed, terms when there is no social sign-in.
            if (showGuest) {
                AlphaAnimation hideGuest = new AlphaAnimation(0.0F, 1.0F);
                hideGuest.setDuration(200);
                hideGuest.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        continueAsGuest.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                continueAsGuest.startAnimation(hideGuest);
            }

            if (!hasSSI()) {
                final AlphaAnimation animation = new AlphaAnimation(0f, 1f);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        termsOfConditionOutside.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                animation.setDuration(300);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                termsOfConditionOutside.startAnimation(animation);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void animateOutSignUpSignHolder(MODE mode) {
        loseEditTextFocus();
        currentMode = mode;

        getAnimatedComponentheights();
        checkForEmailAndPass();

        if (mode.equals(MODE.SIGNUP)) {

            // Starts or restarts the terms service before the sign-up flow needs it.
            preloadTOSForSignup();

            textInputLayoutPassword.setHint(getString(R.string.cux_v5_password_hint));
            forgetPass.setVisibility(View.GONE);
            email.setNextFocusRightId(razerId.getId());
            email.setNextFocusDownId(razerId.getId());

            // razerIdHolder gets its natural height in sign-up and 0 in sign-in, which hides the
            // razerId field without removing it from the layout.
            ViewGroup.LayoutParams params = razerIdHolder.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            razerIdHolder.setLayoutParams(params);

            if (!hasSSI())
                termsOfConditionOutside.setVisibility(View.GONE);

            actual_signup_signin.setText(R.string.cux_gdpr_start);
            pageTitle.setText(getString(R.string.join_razer));
            LoginUtils.setupSwitchScreen(gotoSigninOrSignupText,
                    getString(R.string.cux_gdpr_already_have_an_account));
        } else if (mode.equals(MODE.SIGNIN)) {
            email.setNextFocusRightId(password.getId());
            email.setNextFocusDownId(password.getId());
            textInputLayoutPassword.setHint(getString(R.string.cux_label_password));
            newsletter.setVisibility(View.GONE);
            forgetPass.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = razerIdHolder.getLayoutParams();
            params.height = 0;
            razerIdHolder.setLayoutParams(params);

            if (!hasSSI())
                termsOfConditionOutside.setVisibility(View.GONE);

            actual_signup_signin.setText(getString(R.string.cux_v2_signin_caps));
            getAnimatedComponentheights();

            pageTitle.setText(getString(R.string.cux_v2_signin_caps));
            LoginUtils.setupSwitchScreen(gotoSigninOrSignupText,
                    getString(R.string.cux_label_create_account));
        }
        else if (MODE.FORGET_PASSWORD.equals(currentMode)) {
            checkForEmailAndPass();
            switchToForgetPassword();
        }

        if (currentMode.equals(MODE.SIGNUP) || currentMode.equals(MODE.SIGNIN)){
            // forgetPassHolder fades in over 600 ms after 700 ms, and the heights are measured
            // again as it becomes visible.
            final AlphaAnimation newsLetterAnim = new AlphaAnimation(0.0F, 1.0F);
            newsLetterAnim.setStartOffset(700);
            newsLetterAnim.setDuration(600);
            newsLetterAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    forgetPassHolder.setVisibility(View.VISIBLE);
                    getAnimatedComponentheights();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            forgetPassHolder.startAnimation(newsLetterAnim);

            getAnimatedComponentheights();
            // Example: a screenHeight of 1920 gives 768 px, the distance the page title drops and
            // the chooser buttons rise.
            final float fourtyPercent = screenHeight * 0.4F;

            /***
             * Fades out the app title
             * */
            AlphaAnimation hideAppName = new AlphaAnimation(1.0F, 0.0F);
            // The app title container fades out over the first 300 ms and is INVISIBLE at the end.
            hideAppName.setInterpolator(new AccelerateDecelerateInterpolator());
            hideAppName.setDuration(300);
            hideAppName.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((View)appTitle.getParent()).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            ((View)appTitle.getParent()).startAnimation(hideAppName);

            /***
             * Slides the "Sign In" or "Sign Up" page title into place
             * */
            final TranslateAnimation pageTitleAnimation = new TranslateAnimation(0.0F, 0.0F, -fourtyPercent, 0.0F);
            // The page title drops in from 40% of the screen height above, between 300 ms and 700
            // ms.
            pageTitleAnimation.setStartOffset(300);
            pageTitleAnimation.setDuration(400);
            pageTitleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            pageTitleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    pageTitle.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            pageTitle.startAnimation(pageTitleAnimation);

            // The switch link fades in between 300 ms and 800 ms and becomes VISIBLE as that fade
            // starts.
            final AlphaAnimation gotoSigninOrSignup = new AlphaAnimation(0.0F, 1.0F);
            gotoSigninOrSignup.setDuration(500);
            gotoSigninOrSignup.setStartOffset(300);
            gotoSigninOrSignup.setInterpolator(new AccelerateDecelerateInterpolator());
            gotoSigninOrSignup.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    gotoSigninOrSignupText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            gotoSigninOrSignupText.startAnimation(gotoSigninOrSignup);

            // The submit button appears last, fading in from 700 ms to 1200 ms while its
            // background grows over the same span.
            final AlphaAnimation actualSignupSigninButton = new AlphaAnimation(0.0F, 1.0F);
            actualSignupSigninButton.setDuration(500);
            actualSignupSigninButton.setStartOffset(700);
            actualSignupSigninButton.setInterpolator(new AccelerateDecelerateInterpolator());
            actualSignupSigninButton.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    actual_signup_signin.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            actual_signup_signin.startAnimation(actualSignupSigninButton);
            actual_signup_signin.animateGrowBackground(500, 700);

            /***
             * Fades out the SSI button group (facebook, google, and twitch)
             * */
            if (hasSSI()) {
                // The social buttons slide 400 px down and fade out over 300 ms, then stay
                // INVISIBLE.
                final AlphaAnimation ssiGroupALphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                final TranslateAnimation ssiGroupTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 400.0F);
                final AnimationSet ssiGroupAnimationSet = new AnimationSet(true);
                ssiGroupAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                ssiGroupAnimationSet.setDuration(300);
                ssiGroupAnimationSet.addAnimation(ssiGroupALphaAnimation);
                ssiGroupAnimationSet.addAnimation(ssiGroupTranslateAnimation);
                bottomElement.startAnimation(ssiGroupAnimationSet);
                ssiGroupAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomElement.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            if (showGuest) {
                final AlphaAnimation hideGuest = new AlphaAnimation(1.0F, 0.0F);
                hideGuest.setDuration(200);
                hideGuest.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        continueAsGuest.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                continueAsGuest.startAnimation(hideGuest);
            }

            // The chooser buttons slide up by 40% of the screen height while fading and then turn
            // INVISIBLE; editTextHolder is made VISIBLE at once so the fields can rise into view.
            final AnimationSet signUpSignInButtonGroupAnimationSet = new AnimationSet(true);
            signUpSignInButtonGroupAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            signUpSignInButtonGroupAnimationSet.setDuration(300);
            final AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
            final TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -fourtyPercent);
            signUpSignInButtonGroupAnimationSet.addAnimation(alphaAnim);
            signUpSignInButtonGroupAnimationSet.addAnimation(translateAnimation);
            signUpSignInButtonGroupAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    buttonHolder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            buttonHolder.startAnimation(signUpSignInButtonGroupAnimationSet);
            editTextHolder.setVisibility(View.VISIBLE);


            /***
             * Animation GroupSet for Razer ID edit text moves from bottom to the center
             * Animation fades from transparent to visible
             * */
            final AnimationSet razerId2AnimationSet = new AnimationSet(true);
            // razerIdHolder rises 400 px over 600 ms after a 100 ms delay; when it ends, sign-up
            // runs passwordCheck on the current password.
            razerId2AnimationSet.setDuration(600);
            razerId2AnimationSet.setInterpolator(new DecelerateInterpolator());
            razerId2AnimationSet.setStartOffset(100);
            final AlphaAnimation alphaShowPassword = new AlphaAnimation(0.0F, 1.0F);
            razerId2AnimationSet.addAnimation(alphaShowPassword);
            final TranslateAnimation translateShowPassword = new TranslateAnimation(0.0F, 0.0F, 400.0F, 0.0F);
            razerId2AnimationSet.addAnimation(translateShowPassword);
            razerIdHolder.startAnimation(razerId2AnimationSet);
            razerId2AnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (currentMode != null && currentMode.equals(MODE.SIGNUP))
                        passwordCheck(password.getText().toString());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            /***
             * Animation GroupSet for Password edit text moves from bottom to the center
             * Animation fades from transparent to visible
             * */
            final AnimationSet passwordAnimationSet = new AnimationSet(true);
            passwordAnimationSet.setDuration(600);
            passwordAnimationSet.setInterpolator(new DecelerateInterpolator());
            passwordAnimationSet.setStartOffset(100);
            final AlphaAnimation alphaShowRazerId = new AlphaAnimation(0.0F, 1.0F);
            passwordAnimationSet.addAnimation(alphaShowRazerId);
            // Starting offsets differ by form: password starts 400 px plus Utils.dpToPixel(40)
            // below in sign-up and 400 px below in sign-in; email starts 400 plus dpToPixel(80) in
            // sign-up and 400 plus dpToPixel(40) in sign-in.
            final TranslateAnimation translateShowRazerid = new TranslateAnimation(0.0F, 0.0F, Utils.dpToPixel(mode.equals(MODE.SIGNUP) ? 40.0F : 0.0F) + 400, 0.0F );
            passwordAnimationSet.addAnimation(translateShowRazerid);
            passwordHolder.startAnimation(passwordAnimationSet);

            /***
             * Animation GroupSet for Email (or Username) edit text moves from bottom to the center
             * Animation fades from transparent to visible
             * */
            final AnimationSet emailAnimationSet = new AnimationSet(true);
            emailAnimationSet.setDuration(600);
            emailAnimationSet.setInterpolator(new DecelerateInterpolator());
            emailAnimationSet.setStartOffset(100);
            final AlphaAnimation alphaShowEmail = new AlphaAnimation(0.0F, 1.0F);
            emailAnimationSet.addAnimation(alphaShowEmail);
            final TranslateAnimation translateShowEmail = new TranslateAnimation(0.0F, 0.0F, Utils.dpToPixel(mode.equals(MODE.SIGNIN) ? 40.0F : 80.0F) + 400, 0.0F);
            emailAnimationSet.addAnimation(translateShowEmail);
            textInputLayoutEmail.startAnimation(emailAnimationSet);
        }
    }
}
