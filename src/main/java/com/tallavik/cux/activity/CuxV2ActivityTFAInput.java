/*
 * Collects a two-factor sign-in code in a row of one-character boxes and hands it to
 * OOBETFAInputPresenter, which reports progress, success and failure back through the
 * OOBEiTFAInputView callbacks below. onCreate reads the RequireTFA challenge, link key and
 * exception from the Intent built by createAuthenticatorUi, picks authenticator or SMS mode, and
 * wires each box with a text watcher and paste listener that move focus and enable Next once
 * enough digits are present. The recovery dialog can switch to the other method or to backup
 * codes, after which setupView reshapes the boxes. On success the activity either opens a
 * marketing consent screen or finishes with RESULT_OK.
 */
package com.tallavik.cux.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.models.RequireTFA;
import com.tallavik.cux.R;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.dialogs.BackupCodeFragment;
import com.tallavik.cux.dialogs.TwoFactorInputDialog;
import com.tallavik.cux.dialogs.TwoFactorRecoveryDialog;
import com.tallavik.cux.fragment.FragmentConfirmDialog;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.presenter.OOBETFAInputPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.OOBEiTFAInputView;
import com.tallavik.cux.view.PastableAppCompatEditText;

import java.io.Serializable;
import java.util.ArrayList;

public class CuxV2ActivityTFAInput extends BgCustomizableActivity implements BackupCodeFragment.OnBackupCodeListener,
        TwoFactorRecoveryDialog.RecoveryResultListener, OOBEiTFAInputView, PastableAppCompatEditText.PasteListener
{
    /**
     * Shared by every CustomTextWatcher: onPaste sets it while filling boxes so each programmatic
     * setText does not trigger focus jumps, and a delayed task clears it 200 ms later. Being
     * static, it is shared by all instances of this activity.
     */
    private static boolean ignoreChanges = false;
    protected static final int REQUEST_CODE_CONTACT_PERMISSION_SIGNIN = 100;

    /**
     * Extra keys written by createAuthenticatorUi and read back in onCreate.
     */
    protected static String KEY_DATA = "KEY_DATA";
    protected static String KEY_LINK_KEY = "linkkey";
    protected static String KEY_EXCEPTION_DATA = "KEY_EXCEPTION_DATA";
    CuxV2AccentedButton chooseAdifferentMethod;


    protected String email;
    protected String transactionId;
    protected String authId;
    /**
     * Copied from the challenge and passed to the recovery dialog.
     */
    protected int remainingCodes;
    protected String phone;
    protected String mLinkKey;
    private AppCompatCheckBox dontask;
    CuxV2AccentedButton next;
    private ViewGroup tfaInputHolder;
    private TextView instructions;
    private OOBETFAInputPresenter mTFAInputPresenter;
    private TextView resend;
    private View resendProgress;
    /**
     * One box per child of tfaInputHolder, in layout order; each box's index equals its array
     * position, so watchers and delete handling can step to neighbours with index ± 1.
     */
    private PastableAppCompatEditText[] codes;
    /**
     * Current mode; the recovery callbacks change it, while initialType keeps the mode chosen in
     * onCreate.
     */
    private TwoFactorInputDialog.TYPE type;
    private TwoFactorInputDialog.TYPE initialType;
    /**
     * Runs closeGenerateBackupCode; its pending callback is removed in onDestroy.
     */
    private Handler totpHandler;
    private Handler uiHandler;
    private Handler acceptChangesHandler = new Handler();
    private boolean hasBackupAuth=false;
    private String backupAuthID=null;
    private boolean hasBackupSMS=false;
    private String backupPhoneID=null;
    /**
     * Both paddings are captured on the first setupView call and reused, so repeated mode switches
     * do not shrink the padding again each time (20 would otherwise become 14, then 9).
     */
    private Integer adjustedPadding=null;
    private Integer initialPadding=null;
    private boolean fromBackupCode=false;

    private FragmentConfirmDialog mconfirmDialog;
    private Requires2FaException mException;
    BackupCodeFragment backupCodeFragment;

    /**
     * Builds the launch Intent; the exception goes in as a Serializable extra, which every
     * Throwable is, and onCreate casts it back.
     */
    public static Intent createAuthenticatorUi(Context context, RequireTFA data,
                                               String linkKey, Requires2FaException exception) {
        Intent i = new Intent(context, CuxV2ActivityTFAInput.class);
        i.putExtra(KEY_DATA, data);
        i.putExtra(KEY_LINK_KEY, linkKey);
        i.putExtra(KEY_EXCEPTION_DATA, (Serializable) exception);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_v2_activity_tfainput);
        totpHandler=new Handler();
        uiHandler=new Handler();
        // Read before the presenter is built, because the presenter takes the exception in its
        // constructor.
        mException = (Requires2FaException) getIntent().getSerializableExtra(KEY_EXCEPTION_DATA);
        mTFAInputPresenter = new OOBETFAInputPresenter(this, this, mException);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        dontask = (AppCompatCheckBox) findViewById(R.id.dontask);
        // Tints the checkbox accent when checked and light text colour when not; Context.getColor
        // only exists from API 23, so older devices use Resources.getColor.
        dontask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                    } else {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.cux_v7_light_text_color)));
                    } else {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.cux_v7_light_text_color)));
                    }
                }
            }
        });
        instructions = (TextView) findViewById(R.id.instructions);
        tfaInputHolder = (ViewGroup) findViewById(R.id.tfaInputHolder);
        // The array is sized to the holder's child count, so every child must be a
        // PastableAppCompatEditText or the cast below throws.
        int childCount = tfaInputHolder.getChildCount();
        codes = new PastableAppCompatEditText[childCount];
        Point screenDim = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenDim);
        // Height over width below 1.7 counts as wide: 1280x800 gives 1.6 and the boxes get the
        // shorter height, while 1920x1080 gives about 1.78 and keeps the layout's height.
        boolean wideScreen = ((float) screenDim.y / screenDim.x) < 1.7f;
        for (int ctr = 0; ctr < childCount; ctr++) {
            codes[ctr] = (PastableAppCompatEditText) tfaInputHolder.getChildAt(ctr);
            codes[ctr].index = ctr;
            codes[ctr].setFocusableInTouchMode(true);
            codes[ctr].addTextChangedListener(new CustomTextWatcher(ctr));
            codes[ctr].setPasteListener(this);
            // Returning false lets every key event continue to the box's default handling.
            codes[ctr].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            if (wideScreen) {
                LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) codes[ctr].getLayoutParams());
                final int newHeight = (int) getResources().getDimension(R.dimen.wide_screen_item_min_height);
                params.height = newHeight;
                codes[ctr].setLayoutParams(params);
            }
        }
        RequireTFA data = getIntent().getParcelableExtra(KEY_DATA);

        // Type 1 selects the authenticator and 0 the SMS phone; both type and initialType start
        // with that mode.
        if (data.getType() == 1) {
            initialType = type = TwoFactorInputDialog.TYPE.AUTHENTICATOR;
        } else if (data.getType() == 0) {
            initialType = type = TwoFactorInputDialog.TYPE.PHONE;
        }
        phone = data.getPhoneNumber();
        mLinkKey = getIntent().getStringExtra(KEY_LINK_KEY);
        transactionId = data.getTransactionId();
        authId = data.getAuthId();
        email = data.getEmail();
        remainingCodes = data.getRemainingCodes();

        resend = (TextView) findViewById(R.id.resendCode);
        hasBackupAuth= data.hasTFAAuthBackup();
        backupAuthID=data.getAuthGenerateId();
        hasBackupSMS=data.hasTFASMSBackup();
        backupPhoneID=data.getPhoneGeneratedId();
        resendProgress = findViewById(R.id.resendProgress);
        String mystring = getString(R.string.cux_v2_resend_code);
        SpannableString content = new SpannableString(mystring);
        // Underlines the whole resend label so it reads as a link.
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        resend.setText(content);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // Seconds left of a 60 s cooldown since the last send, truncated: 45,500 ms
                // elapsed gives (60000 - 45500) / 1000 = 14. With lastResendRequest still 0 the
                // result is negative and the SMS is resent at once.
                int sec = (int) ((60000L - (System.currentTimeMillis() - lastResendRequest)) / 1000);
                if (sec <= 0) {
                    mTFAInputPresenter.resendSMS();
                } else {
                    if (sec == 1) {
                        Toast.makeText(CuxV2ActivityTFAInput.this, getString(R.string.cux_you_may_request_a_new_code_after_singular, sec + ""), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CuxV2ActivityTFAInput.this, getString(R.string.cux_you_may_request_a_new_code_after_plural, sec + ""), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        if (type.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR)) {
            instructions.setText(R.string.cux_tfa_enter_the_code_generated_by_your_mobile_authenticator);
        } else if (type.equals(TwoFactorInputDialog.TYPE.PHONE)) {
            instructions.setText(String.format(getString(R.string.cux_tfa_code_sent_to), phone));
            // Starting in SMS mode counts the first SMS as sent, so resend is refused for its
            // first minute.
            lastResendRequest = System.currentTimeMillis();
            resend.setVisibility(View.VISIBLE);
        }
        next = (CuxV2AccentedButton) findViewById(R.id.next);
        next.whiteProgress();
        // Stays disabled until checkLength finds enough characters.
        next.setEnabled(false);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });

        chooseAdifferentMethod = (CuxV2AccentedButton) findViewById(R.id.chooseAdifferentMethod);
        chooseAdifferentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoFactorRecoveryDialog mRecoveryDialog;
                // Each mode gets its own recovery dialog; the other method counts as available
                // when the challenge flagged it as a backup or its id is already held. Any other
                // mode is backup-code mode.
                if (type.equals(TwoFactorInputDialog.TYPE.PHONE)) {
                    mRecoveryDialog = TwoFactorRecoveryDialog.createDialogForSMS(transactionId, phone, email, remainingCodes,
                            hasBackupAuth || authId!=null, backupAuthID);
                } else if (type.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR)) {
                    mRecoveryDialog = TwoFactorRecoveryDialog.createDialogForAuthenticator(authId, email, remainingCodes,
                            hasBackupSMS || transactionId!=null, backupPhoneID);
                } else {
                    mRecoveryDialog = TwoFactorRecoveryDialog.createDialogForBackup(authId, transactionId, email, phone, remainingCodes,backupPhoneID,backupAuthID);
                }
                // The activity itself receives the dialog's choice through backupAuth, backupSMS
                // or magicCodeRecoveryMode.
                mRecoveryDialog.setmRecoveryResultListener(CuxV2ActivityTFAInput.this);
                mRecoveryDialog.show(getSupportFragmentManager(), "recover");
            }
        });

        setLoginRequired(false);
        showBackButton();
    }

    @Override
    public void onTFALoginStart() {
        // Shows both the button spinner and the blocking progress; the hideProgress override below
        // undoes both.
        next.showProgress();
        showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
    }

    @Override
    public String getLinkKey() {
        return mLinkKey;
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {

    }


    /**
     * The toolbar up arrow finishes without setting a result; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void onTFAResendEnd() {
        // Swaps the spinner back for the resend link; onTFAResendStart uses INVISIBLE so the link
        // keeps its layout space while hidden.
        resendProgress.setVisibility(View.GONE);
        resend.setEnabled(true);
        resend.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTFAResendStart() {
        resend.setEnabled(false);
        resend.setVisibility(View.INVISIBLE);
        resendProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTFAResendSMSSuccess() {
        String codeHasBeen = getString(R.string.cux_v3_a_new_code_has_been_sent);
        // Every period in the localized message becomes a colon, newline, the phone number and
        // blank lines, e.g. "A new code has been sent." ends with ":\n" followed by the number.
        codeHasBeen = codeHasBeen.replace(".", ":\n" + phone + "\n\n\n");
        FragmentConfirmDialog confirmDialog = new FragmentConfirmDialog.Builder(this)
                .setTitle(getString(R.string.cux_v3_sms_sent))
                .setMessage(codeHasBeen)
                .setTitleGravity(Gravity.CENTER)
                .setMessageGravity(Gravity.LEFT)
                .build();

        confirmDialog.show(getSupportFragmentManager(), "werwe");

        resend.setEnabled(true);
        resend.setVisibility(View.VISIBLE);
        resendProgress.setVisibility(View.GONE);
        // Restarts the 60 s cooldown from this successful send.
        lastResendRequest = System.currentTimeMillis();
    }

    @Override
    public void onTFAFailedInvalidCode() {
        hideProgress();
        String codeHasBeen = getString(R.string.cux_v7_you_have_entered_an_invalid_code);
        FragmentConfirmDialog confirmDialog = new FragmentConfirmDialog.Builder(this)
                .setTitle(getString(R.string.cux_v7_authentication_alert))
                .setMessage(codeHasBeen)
                .setTitleGravity(Gravity.CENTER)
                .setMessageGravity(Gravity.LEFT)
                .build();

        confirmDialog.show(getSupportFragmentManager(), "232");
    }

    @Override
    public void onTFALoginSuccess(String otp) {
        hideProgress();
        // A null cached answer means consent has not been asked, so the consent screen opens and
        // onActivityResult finishes this activity; otherwise it finishes with RESULT_OK at once.
        if(MarketingItem.hasBeenShownMarketingConsentCache(CuxV2ActivityTFAInput.this)==null) {
            startActivityForResult(new Intent(CuxV2ActivityTFAInput.this,
                    ContactPermissionGDPR.class), REQUEST_CODE_CONTACT_PERMISSION_SIGNIN);
        } else {
            setResult(RESULT_OK);
            finish();
        }

    }
    /**
     * The new codes are shown in a BackupCodeFragment, which onRequestPermissionsResult forwards
     * permission results to while it is visible.
     */
    @Override
    public void onTFAGenerateNewBackCodesSuccess(ArrayList<String> newCodes) {
        hideProgress();
        backupCodeFragment=BackupCodeFragment.newInstance(newCodes);
        backupCodeFragment.show(getSupportFragmentManager(),"backupCodes");

    }
    @Override
    public void onTFALoginSuccessButLowBackupCodes(final String otp, int adjustedRemainingCode) {
        hideProgress();
        final FragmentConfirmDialog.Builder confirmDialog;
        // One code left gets its own message, 2 to 9 gets "almost out", and any other count,
        // including 0 and 10 or more, gets "out of codes".
        switch (adjustedRemainingCode) {
            case 1:
                confirmDialog = new FragmentConfirmDialog.Builder(this)
                        .setMessage(getString(R.string.cux_you_only_have_one_backu_code));
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                confirmDialog = new FragmentConfirmDialog.Builder(this)
                        .setMessage(getString(R.string.cux_you_are_almost_out_of_back_codes));
                break;

            default:
                confirmDialog = new FragmentConfirmDialog.Builder(this)
                        .setMessage(getString(R.string.cux_you_are_out_of_backup_codes));
                break;
        }

        if (confirmDialog != null) {
            super.hideProgress();
            confirmDialog.setTitle(getString(R.string.cux_backup_codes).toUpperCase())
                    .setTitleGravity(Gravity.CENTER)
                    .setMessageGravity(Gravity.LEFT)
                    .setConfirmLabel(getString(R.string.cux_get_new_codes).toUpperCase())
                    .setCancelLabel(getString(R.string.cux_not_now).toUpperCase());
            // Building and showing are posted to uiHandler, so they run after the current callback
            // returns.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mconfirmDialog = confirmDialog.build();
                    mconfirmDialog.setCancelable(true);
                    // "Not now" continues the login with the verified otp; confirm asks the
                    // presenter for new codes, which arrive in onTFAGenerateNewBackCodesSuccess.
                    mconfirmDialog.setOnConfirmListener(new FragmentConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onCancel() {
                            onTFALoginSuccess(otp);
                        }

                        @Override
                        public void onDisimis() {

                        }

                        @Override
                        public void onOkay() {
                            mTFAInputPresenter.generaateBackupCodes();
                        }
                    });
                    mconfirmDialog.show(getSupportFragmentManager(), "werwer");
                    // Auto-dismisses the prompt after 3 * 60 * 1000 = 180,000 ms if it is still
                    // visible.
                    totpHandler.postDelayed(closeGenerateBackupCode,3 * 60 * 1000);
                }
            });
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the consent screen, including cancel, ends sign-in with RESULT_OK.
        if(requestCode == REQUEST_CODE_CONTACT_PERMISSION_SIGNIN)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    public void onTFAFailedGeneral(String error) {
        hideProgress();
        snackBar(error);
    }

    @Override
    public void onNoNetwork() {
        Utils.createNoNetworkSnackbarAndShow(this,findViewById(android.R.id.content));
    }

    /**
     * Removes the pending auto-dismiss so closeGenerateBackupCode does not run after the activity
     * is destroyed.
     */
    private void cleanupTotpHandler()
    {
        totpHandler.removeCallbacks(closeGenerateBackupCode);
    }

    @Override
    public synchronized void hideProgress() {
        super.hideProgress();
        next.reset();
    }

    private Runnable closeGenerateBackupCode = new Runnable() {
        @Override
        public void run() {
            if(mconfirmDialog!=null && mconfirmDialog.isVisible())
                mconfirmDialog.dismiss();
        }
    };
    /**
     * Wall-clock time of the last SMS send; 0 means none has been recorded.
     */
    long lastResendRequest = 0L;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanupTotpHandler();
    }

    @Override
    public void resendSMSSuccessFul(String ptransactionId) {
        // Keeps the transaction id returned by the resend in place of the old one.
        transactionId = ptransactionId;
    }

    @Override
    public void emailRecoverySent() {

    }

    @Override
    public void magicCodeRecoveryMode() {
        // Backup mode shows every box and checkLength then needs at least 8 characters.
        type = TwoFactorInputDialog.TYPE.BACKUP;
        instructions.setText(R.string.cux_tfa_enter_a_backup_code_generated);
        setupView();

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(8);
        resend.setVisibility(View.GONE);
    }

    @Override
    public void backupAuth(String id) {
        instructions.setText(R.string.cux_tfa_enter_the_code_generated_by_your_mobile_authenticator);
        resend.setVisibility(View.GONE);
        // An auth id already taken from the challenge is kept; the dialog's id is used only when
        // none exists.
        if (authId == null) {
            authId = id;
        }
        // The presenter is told to switch method before the mode and box layout change to
        // authenticator.
        mTFAInputPresenter.toggleMethod();
        type = TwoFactorInputDialog.TYPE.AUTHENTICATOR;
        setupView();
    }

    @Override
    public void backupSMS(String id) {
        instructions.setText(String.format(getString(R.string.cux_tfa_code_sent_to), phone));
        resend.setVisibility(View.VISIBLE);
        // Keeps an existing transaction id; the dialog's id is used only when none exists.
        if (transactionId == null) {
            transactionId = id;
        }
        mTFAInputPresenter.toggleMethod();
        // Switching to SMS requests a fresh code immediately; the send result comes back through
        // onTFAResendSMSSuccess.
        mTFAInputPresenter.resendSMS();
        type = TwoFactorInputDialog.TYPE.PHONE;
        setupView();
    }

    @Override
    public void onDeletePressAndEmpty(final int index) {
        try {
            if (TextUtils.isEmpty(codes[index - 1].getText().toString())) {
                codes[index - 1].requestFocus();
                codes[index - 1].requestFocusFromTouch();
                codes[index - 1].setSelection(1);
            } else {
                codes[index - 1].setText("");
                codes[index - 1].requestFocus();
                codes[index - 1].requestFocusFromTouch();
                codes[index - 1].setSelection(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Per-box watcher that knows its position, so it can move focus to the neighbouring box after
     * each edit.
     */
    private class CustomTextWatcher implements TextWatcher {

        private int mIndex;

        public CustomTextWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!ignoreChanges) {
                // An emptied box moves focus back only on API 22; at index 0 the out-of-range
                // lookup throws and is swallowed.
                if (TextUtils.isEmpty(s.toString())) {
                    try {
                        if (Build.VERSION.SDK_INT ==22) {
                            codes[mIndex - 1].requestFocus();
                            codes[mIndex - 1].setSelection(1);
                        }
                    } catch (Exception e) {

                    }

                } else {
                    try {
                        // A filled box advances focus; if the next box already holds a digit it is
                        // selected so typing replaces it. On the last box the lookup throws and is
                        // swallowed.
                        codes[mIndex + 1].requestFocus();
                        if (TextUtils.isEmpty(codes[mIndex + 1].getText())) {
                            codes[mIndex + 1].setSelection(0);
                        } else {
                            codes[mIndex + 1].setSelection(0, 1);
                        }
                    } catch (Exception e) {

                    }

                }
                // Re-evaluates Next after every user edit; paste edits skip this and onPaste
                // checks once at the end.
                checkLength();
            }
        }
    }

    @Override
    public void onPaste(String string) {
        // Keeps only digit characters, so "12-34 56" becomes "123456".
        StringBuffer finalPaste = new StringBuffer();
        for (int ctr = 0; ctr < string.length(); ctr++) {
            if (TextUtils.isDigitsOnly("" + string.charAt(ctr)))
                finalPaste.append(string.charAt(ctr));
        }
        String finalString = finalPaste.toString();
        int codesCount = tfaInputHolder.getChildCount();
        ignoreChanges = true;
        // Each visible box takes the pasted character at its own position; when the paste is
        // shorter than the boxes, charAt throws and the loop stops, so "123" fills only the first
        // three.
        for (int ctr = 0; ctr < codesCount; ctr++) {
            try {
                int pos=ctr;
                if (codes[ctr].getVisibility() == View.VISIBLE) {
                    codes[pos].setText("" + finalString.charAt(ctr));
                    codes[pos].requestFocusFromTouch();
                    codes[pos].requestFocus();
                    codes[pos].setSelection(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // Watchers stay muted for 200 ms so the queued text-change callbacks from the fills above
        // are ignored.
        acceptChangesHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreChanges = false;
            }
        }, 200);
        checkLength();
    }

    private void checkLength() {
        // Next is enabled at 8 or more characters in backup mode and 6 or more otherwise, counting
        // visible boxes only.
        next.setEnabled(getCode().length() > ((type.equals(TwoFactorInputDialog.TYPE.BACKUP)) ? 7 : 5));
    }

    /**
     * Backup mode shows every box with 70% of the first top padding (20 becomes 14); the other
     * modes restore the first padding and hide every box after the sixth.
     */
    private void setupView() {
        int topPad = codes[0].getPaddingTop();
        if(initialPadding==null){
            initialPadding=topPad;
        }
        if(adjustedPadding==null) {
            adjustedPadding = (int) (topPad * .7f);
        }
        if (type.equals(TwoFactorInputDialog.TYPE.BACKUP)) {
            for (int ctr = 0; ctr < codes.length; ctr++) {
                codes[ctr].setVisibility(View.VISIBLE);
                codes[ctr].setPaddingRelative(0, adjustedPadding, 0, adjustedPadding);
                if (!type.equals(TwoFactorInputDialog.TYPE.BACKUP) || ctr < 6) {
                    codes[ctr].setVisibility(View.VISIBLE);
                }
            }
        } else {
            for (int ctr = 0; ctr < codes.length; ctr++) {
                codes[ctr].setPaddingRelative(0, initialPadding, 0, initialPadding);
                if (ctr > 5)
                    codes[ctr].setVisibility(View.GONE);
                else
                    codes[ctr].setVisibility(View.VISIBLE);
            }
        }
        checkLength();
    }

    /**
     * Hides the soft keyboard through each box's window token.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (int ctr = 0; ctr < codes.length; ctr++) {
            imm.hideSoftInputFromWindow(codes[ctr].getWindowToken(), 0);
        }
    }


    @Override
    public String getCode() {
        StringBuffer code = new StringBuffer();
        for (int ctr = 0; ctr < codes.length; ctr++) {
            if (codes[ctr].getVisibility() == View.VISIBLE)
                code.append(codes[ctr].getText().toString());
        }
        return code.toString();
    }

    private void auth() {
        if ("f272a78229bd313a".equals(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID))) {

        }
        closeKeyboard();
        // Authenticator and SMS codes both go through startTFA, backup codes through
        // startTFABackupCode; fromBackupCode records which kind the last attempt used.
        if (type.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR)) {
            fromBackupCode=false;
            mTFAInputPresenter.startTFA();
        } else if (type.equals(TwoFactorInputDialog.TYPE.PHONE)) {
            fromBackupCode=false;
            mTFAInputPresenter.startTFA();
        } else if (type.equals(TwoFactorInputDialog.TYPE.BACKUP)) {
            fromBackupCode=true;
            mTFAInputPresenter.startTFABackupCode();
        }
    }

    @Override
    public void onDialogDismised() {
        onTFALoginSuccess(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards permission results to the backup-code fragment only while it is visible.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(backupCodeFragment!=null && backupCodeFragment.isVisible())
            backupCodeFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public enum TYPE {
        PHONE,
        AUTHENTICATOR
    }
}
