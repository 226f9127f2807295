/*
 * Builds the shared sign-in and sign-up start screen that subclasses extend. onCreate inflates one
 * layout and looks up its views into protected fields. When at least one social sign-in id is
 * configured in IntentFactory, it also inflates a stub of social buttons, then a stub holding a
 * hidden WebView, and then calls the ssiInflated hook. While the activity is resumed, a
 * global-layout listener on the parent view estimates how much of the window the soft keyboard
 * covers and adjusts the title margin and the bottom padding of the input area to match. onResume
 * attaches that listener and onPause removes it, and a flag keeps it registered at most once.
 */
package com.tallavik.cux.activity;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.orhanobut.logger.Logger;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseTFALoginActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;

public abstract class CuxV4StartActivity extends BaseTFALoginActivity
{

    /**
     * These view and state fields are filled in onCreate and are protected so subclasses can drive
     * the form.
     */
    protected boolean hasError = false;
    protected TextView forgetPassInstructions;
    protected WebView webView;
    protected View parent;
    protected CuxV2AccentedButton signUp;
    protected CuxV2AccentedButton ssiSignup;
    protected View bottomElement;
    protected View passwordError;
    protected CuxV2AccentedButton actual_signup_signin;
    protected ImageView razerIdCheck;
    protected ProgressBar razerIdProgress;
    protected TextView pageTitle;
    protected TextView forgetPass;
    protected View passwordHolder;
    protected View forgetPassHolder;
    protected ToggleButton togglePassword;
    protected AppCompatEditText razerId;
    protected TextView termsOfCondition;
    protected ImageButton facebookLoginButton;
    protected ImageButton googleLoginButton;
    protected TextView termsOfConditionOutside;
    protected View editTextHolder;
    protected View buttonHolder;
    protected CuxV2AccentedButton signIn;
    protected TextView continueAsGuest;
    protected AppCompatCheckBox newsletter;
    protected CuxV2AccentedButton gotoSigninOrSignupText;
    protected TextInputLayout textInputLayoutEmail;
    protected TextInputLayout textInputLayoutPassword;
    protected TextInputLayout textInputLayoutRazerId;
    protected ImageView appLogo;
    protected TextView appTitle;
    protected ImageButton qqLoginButton;
    protected ImageButton twitch;
    protected View razerIdHolder;
    protected AppCompatEditText password;
    protected AppCompatEditText email;
    /**
     * Each flag is true when IntentFactory holds a non-empty id for that social sign-in service;
     * hasSSI ORs all four.
     */
    boolean hasQQ;
    boolean hasTwitch;
    boolean hasFacebook;
    boolean hasGoogle;
    private ViewStub webViewStub;
    private View sendLogs;
    private FrameLayout titleHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, the activity finishes with a toast and returns before
        // any view lookup. Android skips onStart and onResume for an activity finished in
        // onCreate, so attachLayoutListener never runs against the unset parent.
        try
        {
            setContentView(R.layout.cux_v4_activity_start);
        }
        catch (Exception e)
        {
            finish();
            Toast.makeText(this, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_LONG).show();
            return;
        }
        mStrengthMeterTv = (TextView) findViewById(R.id.mStrengthMeterTv);
        forgetPassInstructions = (TextView) findViewById(R.id.forgetPassInstructions);
        webViewStub = ((ViewStub)findViewById(R.id.webViewStub));
        this.sendLogs = findViewById(R.id.sendLogs);
        titleHolder = (FrameLayout) findViewById(R.id.titleHolder);
        // The log-sending control is made visible and clickable only when the configuration's
        // test-server flag is true; otherwise it keeps the visibility the layout gives it.
        if (ConfigurationHelper.getInstance(this).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER)) {
            sendLogs.setVisibility(View.VISIBLE);
            this.sendLogs.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    initSendLogs(false);
                }
            });
        }
        passwordMeter = findViewById(R.id.meter);
        signUp = (CuxV2AccentedButton) findViewById(R.id.signUp);
        ssiSignup = (CuxV2AccentedButton) findViewById(R.id.ssiSignup);
        bottomElement = findViewById(R.id.bottomElement);
        passwordError = findViewById(R.id.passwordError);
        // These flags must be set before the hasSSI check below, which reads them.
        hasQQ = !TextUtils.isEmpty(IntentFactory.sQqId);
        hasTwitch = !TextUtils.isEmpty(IntentFactory.sTwitch);
        hasFacebook = !TextUtils.isEmpty(IntentFactory.sFacebookId);
        hasGoogle = !TextUtils.isEmpty(IntentFactory.sGoogleId);

        actual_signup_signin = (CuxV2AccentedButton) findViewById(R.id.actual_signup_signin);
        gotoSigninOrSignupText = (CuxV2AccentedButton) findViewById(R.id.gotoSigninOrSignup);

        razerIdCheck = (ImageView) findViewById(R.id.razerIdCheck);
        razerIdProgress = (ProgressBar) findViewById(R.id.razerIdProgress);

        pageTitle = (TextView) findViewById(R.id.pageTitle);
        pageTitle.setAllCaps(true);
        forgetPass = (TextView) findViewById(R.id.forgetPass);

        // This lookup runs before any stub is inflated; on the social sign-in path, the web view
        // stub's listener replaces it with the inflated WebView.
        webView = (WebView) findViewById(R.id.webView);

        if (hasSSI())
        {
            ViewStub ssiStub = ((ViewStub) findViewById(R.id.ssiStub));
            // ViewStub.inflate calls its OnInflateListener synchronously, so this listener runs
            // inside the inflate call below. The social buttons and terms view are therefore
            // assigned before the sign-up buttons are swapped.
            ssiStub.setOnInflateListener(new ViewStub.OnInflateListener()
            {
                @Override
                public void onInflate(ViewStub stub, View inflated)
                {
                    qqLoginButton = (ImageButton) inflated.findViewById(R.id.qq);
                    googleLoginButton = (ImageButton) inflated.findViewById(R.id.login_google);
                    facebookLoginButton = (ImageButton) inflated.findViewById(R.id.login_facebook);
                    twitch = (ImageButton) inflated.findViewById(R.id.twitch);
                    termsOfCondition = (TextView) inflated.findViewById(R.id.termsOfCondition);
                    LoginUtils.setUpTermsAndCondition(CuxV4StartActivity.this, termsOfCondition, "#44d62c");
                    // The web view stub is inflated only after the social buttons exist. If that
                    // inflation throws, the catch still calls ssiInflated, so subclasses get the
                    // hook on both paths.
                    try
                    {
                        webViewStub.setOnInflateListener(new ViewStub.OnInflateListener()
                        {
                            @Override
                            public void onInflate(ViewStub stub, View inflated)
                            {
                                webView = (WebView) inflated.findViewById(R.id.webView);
                                // The inflated WebView starts hidden, and the hook runs only after
                                // it is assigned.
                                webView.setVisibility(View.GONE);
                                ssiInflated();
                            }
                        });
                        webViewStub.inflate();
                    }
                    catch (Exception e)
                    {
                        ssiInflated();
                        e.printStackTrace();
                    }

                }
            });
            ssiStub.inflate();
            // With social sign-in configured, the social sign-up button replaces the plain one.
            ssiSignup.setVisibility(View.VISIBLE);
            signUp.setVisibility(View.GONE);
        }
        termsOfConditionOutside = (TextView) findViewById(R.id.termsOfConditionOutside);
        editTextHolder = findViewById(R.id.editTextHolder);

        razerId = (AppCompatEditText) findViewById(R.id.razerId);

        passwordHolder = findViewById(R.id.passwordHolder);
        razerIdHolder = findViewById(R.id.razerIdHolder);

        password = (AppCompatEditText) findViewById(R.id.password);
        textInputLayoutEmail = (TextInputLayout) findViewById(R.id.textInputLayoutEmail);
        textInputLayoutPassword = (TextInputLayout) findViewById(R.id.textInputLayoutPassword);
        textInputLayoutRazerId = (TextInputLayout) findViewById(R.id.textInputLayoutRazerid);
        // Of the three input layouts, only the ID layout has error display turned on here.
        textInputLayoutRazerId.setErrorEnabled(true);
        togglePassword = (ToggleButton) findViewById(R.id.showPassword);
        email = (AppCompatEditText) findViewById(R.id.email);

        // The autofill exclusion applies only when the API level equals 26 exactly; other versions
        // keep the layout's autofill settings.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            email.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            password.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            razerId.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        newsletter = (AppCompatCheckBox) findViewById(R.id.newsletter);
        newsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Toggled colours for checkbox
                if (isChecked)
                {
                    // Context.getColor(int) exists from API 23 on; older versions use the
                    // Resources variant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));

                    }
                    else
                    {
                        //noinspection deprecation
                        buttonView.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                    }
                }
                else
                {
                    // When unchecked, the tint becomes the color int -1, which as ARGB is
                    // 0xFFFFFFFF, opaque white.
                    buttonView.setButtonTintList(ColorStateList.valueOf(-1));
                }
            }
        });
        buttonHolder = findViewById(R.id.buttonHolder);
        appTitle = (TextView) findViewById(R.id.appTitle);
        appLogo = (ImageView) findViewById(R.id.appLogo);
        signIn = (CuxV2AccentedButton) findViewById(R.id.signIn);
        continueAsGuest = (TextView) findViewById(R.id.continueAsGuest);
        forgetPassHolder = findViewById(R.id.forgetPassholder);
        LoginUtils.setupShowHidePassword(password, togglePassword);
        LoginUtils.setUpTermsAndCondition(this, termsOfConditionOutside, "#44d62c");
        LoginUtils.setupContinueAsGuest(continueAsGuest);
        // parent must be assigned here because onResume registers the layout listener on it, and
        // loseEditTextFocus and the listener both use it.
        parent = findViewById(R.id.parent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        attachLayoutListener();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        detachLayoutListener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * True when any of the four social sign-in flags is set; onCreate uses it to decide whether to
     * inflate the social stubs.
     */
    public boolean hasSSI()
    {
        return (hasQQ || hasTwitch || hasGoogle || hasFacebook);
    }

    /**
     * Hook run after the social and web view stubs are inflated, or after the web view inflation
     * throws; it is empty here so subclasses can override it.
     */
    public void ssiInflated()
    {
    }

    volatile boolean acceptChange = true;
    /**
     * Largest keyboard height seen so far, in pixels; it only ever grows.
     */
    private int keyboardHeight = 0;

    protected void loseEditTextFocus()
    {
        // Enters touch mode and gives focus to the parent view, which takes focus away from the
        // edit texts.
        parent.requestFocusFromTouch();
    }

    private Handler secondOpen = new Handler();
    private Runnable secondOpenRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.d("open");
        }
    };

    /**
     * Runs on every layout pass while attached. It treats the gap between the root view height and
     * the bottom of the visible window frame as the keyboard height, and counts the keyboard as
     * open when that gap exceeds 15% of the screen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            Rect r = new Rect();
            parent.getWindowVisibleDisplayFrame(r);
            int dptopx;

            int screenHeight = parent.getRootView().getHeight();
            Log.e("screenHeight", "screenHeight:" + screenHeight);
            // Example: with a 1920 px root and a visible frame ending at 1100, keypadHeight is
            // 820, above the 288 px threshold, so the keyboard counts as open. A 144 px gap from a
            // navigation bar stays under the threshold and counts as closed.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15)
            {
                if (keypadHeight > keyboardHeight)
                    keyboardHeight = keypadHeight;

                // The bottom padding depends on whether the ID field is shown. With the field
                // shown, padding comes from the manufacturer string and screen height; without it,
                // padding is 100 dp and the normal title margin is restored.
                boolean razeridVisible = razerId.getVisibility() == View.VISIBLE;
                if (razeridVisible)
                {
                    // A match on this manufacturer string gives 90 dp. Otherwise a root up to 1280
                    // px tall gets 0 dp and a taller one, such as 1920 px, gets 60 dp.
                    if (Build.MANUFACTURER.compareToIgnoreCase("razer") == 0)
                        dptopx = Utils.dpToPixel(90);
                    else if (screenHeight <= 1280)
                        dptopx = Utils.dpToPixel(0);
                    else
                    {
                        dptopx = Utils.dpToPixel(60);
                        // For a 2560 px screen from one manufacturer, or a screen up to 1950 px
                        // from another, the title moves up by switching its top margin to the
                        // small-screen dimension.
                        if (titleHolder != null
                                && ((screenHeight == 2560 && Build.MANUFACTURER.equalsIgnoreCase("samsung"))
                                || (Build.MANUFACTURER.equalsIgnoreCase("huawei") && screenHeight <= 1950)))
                        {
                            //move title up a bit since we lack screen height
                            RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams)titleHolder.getLayoutParams();
                            int topPadding = param.topMargin;
                            int marginToSet = (int) getResources().getDimension(R.dimen.cux_v2_title_margin_top_small_screen);
                            Log.e("screen", "topPadding" +topPadding+" "+marginToSet);
                            param.setMargins(0, marginToSet, 0, 0);
                            titleHolder.setLayoutParams(param);
                        }
                    }
                }
                else
                {
                    dptopx = Utils.dpToPixel(100);
                    RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams)titleHolder.getLayoutParams();
                    int topPadding = param.topMargin;
                    int marginToSet = (int) getResources().getDimension(R.dimen.cux_v2_title_margin_top);
                    Log.e("screen", "topPadding" +topPadding+" "+marginToSet);
                    param.setMargins(0, marginToSet, 0, 0);
                    titleHolder.setLayoutParams(param);
                }
                // Applies the chosen padding, converted to pixels by dpToPixel, to the bottom of
                // the input holder.
                editTextHolder.setPadding(0, 0, 0, dptopx);

            }
            else
            {
                // Keyboard closed: this restores the normal title top margin and removes the extra
                // bottom padding, undoing both changes made while the keyboard was open.
                RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams)titleHolder.getLayoutParams();
                int topPadding = param.topMargin;
                int marginToSet = (int) getResources().getDimension(R.dimen.cux_v2_title_margin_top);
                Log.e("screen", "topPadding" +topPadding+" "+marginToSet);
                param.setMargins(0, marginToSet, 0, 0);
                titleHolder.setLayoutParams(param);
                editTextHolder.setPadding(0, 0, 0, 0);
            }

        }
    };


    /**
     * The flag stops a second registration if attach is called again without a detach in between.
     */
    protected void attachLayoutListener()
    {
        if (!hasKeyboardLayoutListener)
        {
            hasKeyboardLayoutListener = true;
            parent.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    protected void detachLayoutListener()
    {
        // Clears the flag unconditionally, so the next attach registers the listener again.
        hasKeyboardLayoutListener = false;
        parent.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Whether mOnGlobalLayoutListener is currently registered on parent's view tree observer.
     */
    private boolean hasKeyboardLayoutListener = false;
}
