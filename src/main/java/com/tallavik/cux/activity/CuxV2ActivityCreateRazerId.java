/*
 * Lets a signed-in user fill in the account ID and nickname that the requested-field flags ask for
 * and the model lacks, and optionally upload a cropped profile picture. onCreate first decides
 * whether either field is needed; if neither is, it forwards to the landing or authorize page and
 * finishes without showing a layout. Otherwise it builds the form, and two text watchers keep the
 * create button's enabled state in step with the visible fields while clearing any error snackbar.
 * Submitting hands control to the presenter, which reads the values back through this view's
 * getters and reports failures through saveFailed. Picking a picture starts the crop activity,
 * whose result is downscaled and uploaded by SubmitImage on a pool thread.
 */
package com.tallavik.cux.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.content_provider.RazerContentTokenProvider;
import com.tallavik.cux.model.AccountCacher;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.CreateRazerIdPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.ImageUtils;
import com.tallavik.cux.view.CreateRazerIdView;
import com.tallavik.cux.widgets.FontCache;
import com.tallavik.cux.widgets.rzrdialog.RzrDialogFragment;
import com.tallavik.cux.widgets.textview.RzrTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Acts as the view for CreateRazerIdPresenter, which is given this activity both as context and as
 * the view it calls back.
 */
public class CuxV2ActivityCreateRazerId extends BaseActivity implements CreateRazerIdView {
    /**
     * Created only on the path where the form is shown, so submitCreation relies on onCreate
     * having taken that branch.
     */
    private CreateRazerIdPresenter mCreateAccountPresenter;

    private AppCompatEditText razerId;
    private View razerHint;
    private AppCompatEditText nickname;
    private AppCompatCheckBox marketingChecked;

    TextView email;

    private String mEmail;
    private String mPassword;
    /**
     * Set to true only on the first ID edit when the nickname is still empty, and cleared once the
     * ID field loses focus.
     */
    boolean autoPopulateNickname = false;
    /**
     * True until the ID watcher runs once; that first run is the only one that can turn on
     * autoPopulateNickname.
     */
    boolean firstType = true;
    boolean hasSkip = false;
    /**
     * Kept so the watchers, submitCreation and the upload task can dismiss an error snackbar that
     * would otherwise stay on screen, since it is shown with an indefinite length.
     */
    private Snackbar persistentSnackBar;
    private CuxV2AccentedButton createAccount;

    private View progress;
    private TextView otherEmail;

    /**
     * Each field is enabled only when its flag bit is set and the model has no value for it yet;
     * see onCreate.
     */
    public boolean mRazerIdEnabled;
    public boolean mNicknameEnabled;
    private SimpleDraweeView profileImage;
    private ImageView cameraIcon;

    /**
     * Uploads one bitmap through the authentication model; the pre and post steps run on the UI
     * thread and the upload runs on the executor passed in.
     */
    private class SubmitImage extends AsyncTask<Bitmap, String, SynapseAuthenticationModel.Status> {
        /**
         * Kept so the retry action can resend the same bitmap without cropping again.
         */
        private Bitmap lastBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            // Clears a form error so it does not stay visible alongside the upload progress.
            if (persistentSnackBar != null && persistentSnackBar.isShown()) {
                persistentSnackBar.dismiss();
                persistentSnackBar = null;
            }
        }

        @Override
        protected void onPostExecute(SynapseAuthenticationModel.Status status) {
            super.onPostExecute(status);
            progress.setVisibility(View.GONE);
            if (status.code != SynapseAuthenticationModel.Code.OK) {
                Snackbar.make(findViewById(android.R.id.content), R.string.account_profile_picture_failed, Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.cux_v4_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A fresh task is needed because an AsyncTask instance can be
                                // executed only once.
                                new SubmitImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastBitmap);
                            }
                        })
                        .show();
            }
        }

        @Override
        protected SynapseAuthenticationModel.Status doInBackground(Bitmap... bitmaps) {
            lastBitmap = bitmaps[0];
            SynapseAuthenticationModel.Status stat = null;
            try {
                stat = ModelCache.getInstance(CuxV2ActivityCreateRazerId.this).getAuthenticationModel().setProfilePictureSync(lastBitmap);
            } catch (InvalidTokenException e) {
                e.printStackTrace();
                // A token failure becomes an UNKNOWN status, so onPostExecute still shows the
                // failure snackbar with its retry action.
                stat = new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, e.getMessage());
            }
            return stat;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bit 1 requests the ID and bit 2 the nickname; for example flags 3 with a stored ID "abc"
        // and no nickname gives mRazerIdEnabled false and mNicknameEnabled true.
        int mRequestedFieldFlags = IntentFactory.getRequestedFieldFlags();
        SynapseAuthenticationModel model = ModelCache.getInstance(this).getAuthenticationModel();
        String currentId = model.getRazerId();
        String currentNickname = model.getNickName();

        mRazerIdEnabled = (mRequestedFieldFlags & 1) == 1;
        mRazerIdEnabled = mRazerIdEnabled && TextUtils.isEmpty(currentId);

        mNicknameEnabled = (mRequestedFieldFlags & 2) == 2;
        mNicknameEnabled = mNicknameEnabled && TextUtils.isEmpty(currentNickname);

        // Nothing is left to fill in, so the screen never shows its layout.
        if (!mNicknameEnabled && !mRazerIdEnabled) {
            Intent landing = IntentFactory.getLandingPageIntent(getIntent());
            if (landing == null) {
                finish();
            } else {
                // A pending authorization on the content token provider takes precedence over the
                // landing page.
                if (RazerContentTokenProvider.getProviderInstance() != null && RazerContentTokenProvider.getProviderInstance().pendingAuth) {
                    RazerContentTokenProvider.getProviderInstance().gotoAuthorizePage();
                    finish();
                } else {
                    // A copy of the landing intent is attached to itself under the landing-page
                    // extra key before it is started.
                    Intent newLoc = (Intent) landing.clone();
                    landing.putExtra("com.tallavik.cux.base.IntentFactory.LANDING_PAGE_INTENT_EXTRA", newLoc);
                    startActivity(landing);
                    finish();
                    Logger.d("going to landing since everything is okay");
                }
            }
        } else {
            // Everything below runs only when at least one field must be filled in.
            mCreateAccountPresenter = new CreateRazerIdPresenter(this, this);
            setContentView(R.layout.cux_v2_activity_create_razer_id);

            progress = findViewById(R.id.progress);
            otherEmail = findViewById(R.id.otherEmail);
            cameraIcon = findViewById(R.id.cameraIcon);
            profileImage = findViewById(R.id.profileImage);
            profileImage.setImageURI(model.getAvatarURL());
            findViewById(R.id.profileImageClickArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the crop activity with a square aspect ratio; its result arrives in
                    // onActivityResult under the crop request code.
                    CropImage.activity(null).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(CuxV2ActivityCreateRazerId.this);
                }
            });
            createAccount = findViewById(R.id.createAccount);
            email = findViewById(R.id.email);
            razerId = findViewById(R.id.razerId);
            // The text is set before the ID watcher is added, so prefilling does not count as the
            // first edit and cannot switch on nickname copying.
            razerId.setText(currentId);

            razerId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Leaving the ID field ends the copying, so later ID edits no longer
                        // overwrite a nickname the user has moved on from.
                        autoPopulateNickname = false;
                    }
                }
            });

            // Hidden fields keep their prefilled text, and getRazerId still returns it to the
            // presenter.
            if (!mRazerIdEnabled) {
                findViewById(R.id.razerIdParent).setVisibility(View.GONE);
            }
            razerId.setOnEditorActionListener(mOnEditorActionListener);
            razerId.addTextChangedListener(mTextWatcherRazerId);
            razerHint = findViewById(R.id.razerIdHint);

            // Shows an explanatory dialog built from a single text view in the regular font.
            findViewById(R.id.nicknameHint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout custom = new LinearLayout(CuxV2ActivityCreateRazerId.this);
                    custom.setOrientation(LinearLayout.VERTICAL);
                    RzrTextView txt = new RzrTextView(CuxV2ActivityCreateRazerId.this);
                    txt.setText(R.string.cux_v4_nickname_is_your_profile);
                    txt.setTypeface(FontCache.getFont(CuxV2ActivityCreateRazerId.this, "fonts/razerf5-reg-webfont.ttf"));
                    custom.addView(txt);
                    RzrDialogFragment ft = new RzrDialogFragment();
                    ft.setCustomContent(custom);
                    ft.setTitle(getString(R.string.account_nickname));
                    ft.show(getSupportFragmentManager(), "razerNick");
                }
            });
            // Same dialog pattern as the nickname hint, plus a second line in the semibold font
            // with 20 pixels of top padding.
            razerHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout custom = new LinearLayout(CuxV2ActivityCreateRazerId.this);
                    custom.setOrientation(LinearLayout.VERTICAL);
                    RzrTextView txt = new RzrTextView(CuxV2ActivityCreateRazerId.this);
                    txt.setText(R.string.cux_v4_razerid_enables_you_to);
                    txt.setTypeface(FontCache.getFont(CuxV2ActivityCreateRazerId.this, "fonts/razerf5-reg-webfont.ttf"));
                    custom.addView(txt);


                    RzrTextView txtbold = new RzrTextView(CuxV2ActivityCreateRazerId.this);
                    txtbold.setText(R.string.cux_v4_it_can_be_changed_anytime);
                    txtbold.setTypeface(FontCache.getFont(CuxV2ActivityCreateRazerId.this, "fonts/razerf5-semibold-webfont.ttf"));
                    txtbold.setPadding(0, 20, 0, 0);
                    custom.addView(txtbold);

                    RzrDialogFragment ft = new RzrDialogFragment();
                    ft.setCustomContent(custom);
                    ft.setTitle("RAZER ID");
                    ft.show(getSupportFragmentManager(), "razerID");
                }
            });
            nickname = findViewById(R.id.nickname);
            if (!mNicknameEnabled) {
                findViewById(R.id.nicknameParent).setVisibility(View.GONE);
            }
            // As with the ID, the watcher is attached after this, so the prefilled nickname does
            // not trigger a check.
            nickname.setText(currentNickname);

            nickname.setOnEditorActionListener(mOnEditorActionListener);
            nickname.addTextChangedListener(mTextWatcher);
            marketingChecked = findViewById(R.id.marketingChecked);
            // The email comes from the intent extra, then the cached account email, then the
            // cached ID, stopping at the first non-empty value.
            mEmail = getIntent().getStringExtra("email");
            if (TextUtils.isEmpty(mEmail)) {
                mEmail = AccountCacher.getInstance(this).getAccountEmail();
                if (TextUtils.isEmpty(mEmail)) {
                    mEmail = AccountCacher.getInstance(this).getRazerID();
                }
            }
            mPassword = getIntent().getStringExtra("password");
            // Tests whether the extra exists rather than mEmail, so the signup section is hidden
            // when the email came from the cache, while otherEmail still shows the fallback value.
            if (getIntent().hasExtra("email")) {
                email.setText(mEmail);
            } else {
                findViewById(R.id.fromSignup).setVisibility(View.GONE);
            }
            otherEmail.setText(mEmail);
            // Stays disabled until a watcher runs checkAndDisimisErrorSnackBar after the user
            // edits a field.
            createAccount.setEnabled(false);
            createAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCreation();
                }
            });

            showBackButton();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The preview and camera icon update before the upload, so the new image shows even if
            // the upload later fails.
            if (resultCode == RESULT_OK) {
                final Uri resultUri = result.getUri();
                profileImage.setImageURI(resultUri);
                cameraIcon.setVisibility(View.GONE);
                // A null bitmap skips the upload with no message, leaving only the local preview.
                Bitmap scaledAndCroppedBitmap = ImageUtils.getDownScaledBitmap(this, resultUri);
                if (scaledAndCroppedBitmap != null)
                    new SubmitImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scaledAndCroppedBitmap);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Snackbar.make(findViewById(android.R.id.content), R.string.account_profile_picture_failed, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected Presenter getPresenter() {
        // The presenter for this screen is held in mCreateAccountPresenter rather than returned
        // here.
        return null;
    }

    @Override
    protected void onLoggedOut() {
        Intent landing = IntentFactory.getLandingPageIntent(getIntent());
        // The landing intent from this activity's own intent is passed on with hasSkip, so the
        // start flow can lead back to the same destination.
        startActivity(IntentFactory.CreateStartIntent(this, landing, true, true, hasSkip));
        finish();
    }

    @Override
    public void close() {

    }

    @Override
    public String getRazerId() {
        // Reads the field even when it is hidden; the presenter receives whatever text was
        // prefilled.
        return razerId.getText().toString();
    }

    @Override
    public String getRazerNickname() {
        return nickname.getText().toString();
    }

    @Override
    public void onBackPressed() {
        // Back and the up arrow both ask to log out instead of leaving the screen.
        askToLogout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            askToLogout();
            return true;
        }
        return false;
    }

    @Override
    public void saveFailed(SynapseAuthenticationModel.Status stat) {
        // Starts from the status message so codes not listed below keep the message they came
        // with.
        String err = stat.message;
        switch (stat.code) {
            case BAD_EMAIL:
                err = getResources().getString(R.string.cux_toast_text_error_invalid_email);
                break;
            case BAD_PASSWORD:
                err = getResources().getString(R.string.cux_toast_text_error_invalid_password);
                break;
            case NO_NETWORK:
                err = getResources().getString(R.string.cux_toast_text_error_network_disconnected);
                break;
            case TOC_UNCHECKED:
                err = getResources().getString(R.string.cux_toast_text_error_tos_not_checked_activity_create_account);
                break;
            case INVALID_EMAIL:
                err = getString(R.string.cux_v4_invalid_email);
                break;
            case RAZER_ID_NOT_AVAILABLE:
                err = getString(R.string.cux_v4_razerid_notavailable);
                break;
            case INVALID_RAZERID_CHARS:
                err = getString(R.string.cux_v4_razer_id_has_invalid_chars);
                break;
            case NICKNAME_TOO_SHORT:
                err = getString(R.string.cux_v4_nickname_too_short);
                break;
            case RAZER_ID_LENGTH_ERROR:
                err = getString(R.string.cux_v4_razer_id_must_be_between);
                break;
            // CREATION errors are told apart only by message text: an exact case-insensitive match
            // on the ID phrase, or a contains check for "already exists", which maps to the
            // email-in-use string.
            case CREATION:
                if (err != null && err.equalsIgnoreCase("id is not available")) {
                    err = getString(R.string.cux_v2_razer_id_already_taken);
                } else if (err != null && err.toLowerCase().contains("already exists")) {
                    err = getString(R.string.cux_v4_email_already_in_use);
                }
                break;
            default:
                break;
        }
        // An empty or null message, including one left empty by an unmatched CREATION case, falls
        // back to the generic error string.
        if (TextUtils.isEmpty(err)) {
            err = getResources().getString(R.string.cux_toast_text_error_unknown_activity_create_account);
        }
        // Stored so the next edit or submit can dismiss it.
        persistentSnackBar = Snackbar.make(findViewById(android.R.id.content), err, Snackbar.LENGTH_INDEFINITE);
        persistentSnackBar.show();
        hideProgress();
    }

    @Override
    public void saved() {

    }

    private TextWatcher mTextWatcherRazerId = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the first change to the ID decides whether copying is on; a nickname that
            // already has text is never overwritten.
            if (firstType) {
                if (TextUtils.isEmpty(nickname.getText().toString())) {
                    autoPopulateNickname = true;
                }
                firstType = false;
            }
            if (autoPopulateNickname) {
                // For example, typing "a" then "b" into the ID with an empty nickname sets the
                // nickname to "a" and then "ab"; that setText also fires the nickname watcher,
                // which repeats the button check.
                nickname.setText(razerId.getText().toString());
            }
            checkAndDisimisErrorSnackBar();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkAndDisimisErrorSnackBar();
        }
    };
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Requires the button to be enabled, so the keyboard's Go action cannot submit a form
            // the button would not allow.
            if (actionId == EditorInfo.IME_ACTION_GO && createAccount.isEnabled()) {
                submitCreation();
                return true;
            }
            return false;
        }
    };

    private void submitCreation() {
        // Clears any earlier error first so only the presenter's new result is shown.
        checkAndDisimisErrorSnackBar();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickname.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(razerId.getWindowToken(), 0);

        // The presenter reads the values through getRazerId and getRazerNickname and reports
        // failure through saveFailed.
        mCreateAccountPresenter.onSaveId();
    }

    private void checkAndDisimisErrorSnackBar() {
        // The button is disabled when an enabled field is empty, and enabled otherwise; with only
        // the ID enabled, an empty ID gives false and "x" gives true whatever the nickname holds.
        createAccount.setEnabled((TextUtils.isEmpty(razerId.getText().toString()) && mRazerIdEnabled) ? false : (mNicknameEnabled && TextUtils.isEmpty(nickname.getText().toString())) ? false : true);
        if (persistentSnackBar != null) {
            persistentSnackBar.dismiss();
            persistentSnackBar = null;
        }
    }
}
