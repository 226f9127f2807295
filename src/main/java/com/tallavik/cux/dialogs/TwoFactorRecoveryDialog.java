/*
 * Builds a two-factor recovery dialog with several choices: resend an SMS code, enter a backup
 * code, switch to a backup authenticator or backup SMS, send a recovery email, or open a contact
 * page. One of three static factories fills the argument bundle with a mode (PHONE, BACKUP or
 * AUTHENTICATOR) plus ids. onCreateView reads that bundle back and shows, hides or wires each row
 * to match. SMS and email taps go through the presenter, which reports progress and results
 * through the RecoverTFAView callbacks here. The other choices call the RecoveryResultListener
 * directly, so the caller must set it first.
 */
package com.tallavik.cux.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.cux.R;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.presenter.RecoverTFAPresenter;
import com.tallavik.cux.view.RecoverTFAView;

import java.util.Locale;
import java.util.UUID;

public class TwoFactorRecoveryDialog extends TwoFactorInputDialog implements RecoverTFAView
{
    private TextView tv_magic_code_remaining;
    private RelativeLayout smsAuthenticator;
    private View smsAuthenticatorDivider;
    private View emailRecovery;
    private View magicCodeDivider;
    private View emailRecoveryDivider;
    private View emailRecoveryArrow;
    private View emailRecoveryProgress;
    private View smsResendArrow;
    private View smsResendProgress;
    private TextView tv_obfuscated_email;
    private View tvBackupAuth;
    private View tvBackupSms;
    private View spacer;
    private View contactUs;
    private View magicCode;
    private TextView btn_cancel;
    private TextView tv_obfuscated_phone;
    /**
     * Receives the user's chosen recovery path. When it is null, the backup-code and backup-option
     * taps do nothing and the dialog stays open.
     */
    private RecoveryResultListener mRecoveryResultListener;
    /**
     * Sends the resend-SMS and recovery-email requests, then calls back into this dialog's
     * show/hide progress, success and error methods.
     */
    private RecoverTFAPresenter presenter;
    /**
     * Mode read from the arguments in onCreateView. It decides which rows are hidden and whether
     * the backup flags are forced on.
     */
    TwoFactorInputDialog.TYPE type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the click handlers set up later can always
        // reach it.
        presenter = new RecoverTFAPresenter(getContext(), this);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Removes the window title so only the inflated layout is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The superclass view is built but its return value is dropped; the dialog shows only its
        // own inflated layout below.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cux_dialog_two_factor_recovery, null);
        tv_magic_code_remaining = (TextView) view.findViewById(R.id.tv_magic_code_remaining);
        smsAuthenticator = (RelativeLayout) view.findViewById(R.id.smsAuthenticator);
        smsAuthenticatorDivider = view.findViewById(R.id.smsAuthenticatorDivider);
        emailRecovery = view.findViewById(R.id.emailReovery);
        magicCodeDivider = view.findViewById(R.id.magicCodeDivider);
        emailRecoveryDivider = view.findViewById(R.id.emailReoveryDivider);
        emailRecoveryArrow = view.findViewById(R.id.emailRecoveryArrow);
        emailRecoveryProgress = view.findViewById(R.id.emailReoveryProgress);
        smsResendArrow = view.findViewById(R.id.smsResendArrow);
        smsResendProgress = view.findViewById(R.id.smsResendProgress);
        tv_obfuscated_email = (TextView) view.findViewById(R.id.tv_obfuscated_email);
        tvBackupAuth = view.findViewById(R.id.tv_backupAuthenticator);
        tvBackupSms = view.findViewById(R.id.tv_backupSms);
        spacer = view.findViewById(R.id.spacer);

        contactUs = view.findViewById(R.id.contactUs);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the hosting context is an Activity; the cast fails otherwise. The
                // landing-page intent is derived from that activity's own launch intent.
                Intent i = IntentFactory.getLandingPageIntent(((Activity) getContext()).getIntent());
                // The device language code, such as "en", is added to the support URL so the page
                // can match the user's locale.
                String lang = Locale.getDefault().getLanguage();
                String url = "https://support.vendor.example/contact-us/?c=" + lang;
                getContext().startActivity(IntentFactory.CreateWebViewIntent(getContext(), i, getString(R.string.cux_tfa_contact_us), url));
                dismiss();
            }
        });

        magicCode = view.findViewById(R.id.magicCode);
        magicCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mRecoveryResultListener != null)
                {
                    // With no backup codes left, only a toast is shown and the dialog stays open.
                    // Any nonzero count, even a negative one, goes on to backup-code entry.
                    if(remainingCodes == 0)
                    {
                        Toast.makeText(getContext(), getString(R.string.cux_you_have_used_up_all), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        mRecoveryResultListener.magicCodeRecoveryMode();
                        dismiss();
                    }
                }
            }
        });

        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        tv_obfuscated_phone = (TextView) view.findViewById(R.id.tv_obfuscated_phone);

        // Requires arguments set by one of the create factories. A missing bundle, or a missing or
        // unknown type string, makes the following reads and valueOf throw.
        Bundle bundle = getArguments();
        transactionId = bundle.getString(KEY_TRANSACTION_ID);
        authId = bundle.getString(KEY_AUTH_ID);
        type = TYPE.valueOf(bundle.getString(KEY_TYPE));
        phone = bundle.getString(KEY_PHONE);
        email = bundle.getString(KEY_EMAIL);
        hasBackupAuth = bundle.getBoolean(KEY_BACKUP_AUTH, false);
        backupAuthID = bundle.getString(KEY_BACKUP_AUTH_ID);
        hasBackupSMS = bundle.getBoolean(KEY_BACKUP_SMS, false);
        backupPhoneID = bundle.getString(KEY_BACKUP_SMS_ID);

        // In BACKUP mode, a present auth id alone turns on the backup authenticator option,
        // whatever the stored flag says.
        if(type.equals(TYPE.BACKUP) && authId != null)
        {
            hasBackupAuth = true;
        }

        // Likewise, a present transaction id turns on the backup SMS option in BACKUP mode.
        if(type.equals(TYPE.BACKUP) && transactionId != null)
        {
            hasBackupSMS = true;
        }

        //backup auth
        if(hasBackupAuth)
        {
            tvBackupAuth.setVisibility(View.VISIBLE);
            tvBackupAuth.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(mRecoveryResultListener != null)
                    {
                        // Passes backupAuthID from the arguments, not authId. The listener decides
                        // what to do next, and the dialog closes.
                        mRecoveryResultListener.backupAuth(backupAuthID);
                        dismiss();
                    }
                }
            });
        }

        //backup sms
        if(hasBackupSMS)
        {
            tvBackupSms.setVisibility(View.VISIBLE);
            tvBackupSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(mRecoveryResultListener != null)
                    {
                        mRecoveryResultListener.backupSMS(backupPhoneID);
                        dismiss();
                    }
                }
            });
        }

        //spacer
        if(tvBackupSms.getVisibility() == View.GONE && tvBackupAuth.getVisibility() == View.GONE)
        {
            spacer.setVisibility(View.VISIBLE);
        }

        // Stored in the inherited field that the backup-code click handler checks for zero.
        remainingCodes = bundle.getInt(KEY_REMAINING_CODES);
        tv_magic_code_remaining.setText(R.string.cux_enter_one_of_your_backup_codes);

        // AUTHENTICATOR mode drops the SMS row and its dividers, so no phone number is needed. The
        // authenticator factory never supplies one.
        if(type.equals(TYPE.AUTHENTICATOR))
        {
            smsAuthenticator.setVisibility(View.GONE);
            smsAuthenticatorDivider.setVisibility(View.GONE);
            magicCodeDivider.setVisibility(View.GONE);
        }
        else
        {
            tv_obfuscated_phone.setText(phone);
            smsAuthenticator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // While a resend is in progress, its progress view is visible and further taps
                    // are ignored. This stops duplicate SMS requests.
                    if(smsResendProgress.getVisibility() != View.VISIBLE)
                    {
                        presenter.resendSMS(transactionId);
                    }
                }
            });
        }

        // BACKUP mode offers no backup-code entry. It also hides the spacer even if it was just
        // shown above.
        if(type.equals(TYPE.BACKUP))
        {
            magicCode.setVisibility(View.GONE);
            spacer.setVisibility(View.GONE);
        }

        if(email != null)
        {
            emailRecovery.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    presenter.sendRecoveryEmail(email);
                }
            });

            StringBuffer obfuscatedEmail = new StringBuffer();
            boolean foundat = false;
            for(int ctr = 0; ctr < email.length(); ctr++)
            {
                if(email.charAt(ctr) == '@') foundat = true;

                if(ctr > 0 && foundat == false)
                    obfuscatedEmail.append("*");
                else
                    obfuscatedEmail.append(email.charAt(ctr));
            }
            tv_obfuscated_email.setText(obfuscatedEmail);
        }
        else
        {
            // With no email, the recovery-email row and its divider are hidden, so it can't be
            // tapped.
            emailRecovery.setVisibility(View.GONE);
            emailRecoveryDivider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Left with an empty body, so no superclass onViewCreated work runs for this dialog.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
    }

    @Override
    public void sendEmailShowProgress()
    {
        // Swaps the arrow for a spinner while the presenter sends the recovery email;
        // sendEmailHideProgress reverses the swap.
        emailRecoveryArrow.setVisibility(View.GONE);
        emailRecoveryProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void sendEmailHideProgress()
    {
        emailRecoveryArrow.setVisibility(View.VISIBLE);
        emailRecoveryProgress.setVisibility(View.GONE);
    }

    @Override
    public void sendEmailSuccessful()
    {
        // Unlike a successful SMS resend, this does not dismiss the dialog.
        if(mRecoveryResultListener != null)
        {
            mRecoveryResultListener.emailRecoverySent();
        }
    }

    @Override
    public void resendSMSShowProgress()
    {
        // Showing this progress view is also what the SMS row's click handler checks to block
        // repeat resends.
        smsResendProgress.setVisibility(View.VISIBLE);
        smsResendArrow.setVisibility(View.GONE);
    }

    @Override
    public void resendSMSHideProgress()
    {
        smsResendProgress.setVisibility(View.GONE);
        smsResendArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void resendSMSSuccessful(String trasactionID)
    {
        // Dismisses first, then hands the new transaction id to the listener so it can go on with
        // the fresh SMS code.
        dismiss();
        if(mRecoveryResultListener != null)
        {
            mRecoveryResultListener.resendSMSSuccessFul(trasactionID);
        }
    }

    @Override
    public void error(String error)
    {
        super.error(error);
    }

    /**
     * Builds the PHONE-mode arguments. The backup SMS flag is never set here, so it reads as
     * false.
     */
    public static TwoFactorRecoveryDialog createDialogForSMS(String transactionId, String phoneNumber, String email, int remainingCodes, boolean haSAuthenticator, String backupAuthId)
    {
        Bundle bundle = new Bundle();
        // Each call stores a fresh random id under "custom_id".
        bundle.putString("custom_id", UUID.randomUUID().toString());
        bundle.putString(KEY_TYPE, TYPE.PHONE.toString());
        bundle.putString(KEY_PHONE, phoneNumber);
        bundle.putString(KEY_TRANSACTION_ID, transactionId);
        bundle.putString(KEY_EMAIL, email);
        bundle.putInt(KEY_REMAINING_CODES, remainingCodes);
        bundle.putBoolean(KEY_BACKUP_AUTH, haSAuthenticator);
        bundle.putString(KEY_BACKUP_AUTH_ID, backupAuthId);

        TwoFactorRecoveryDialog dialog = new TwoFactorRecoveryDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static TwoFactorRecoveryDialog createDialogForBackup(String authid, String transactionId, String email, String phoneNumber, int remainingCodes, String backupSMSID, String backupAuthId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("custom_id", UUID.randomUUID().toString());
        bundle.putString(KEY_TYPE, TYPE.BACKUP.toString());
        bundle.putString(KEY_AUTH_ID, authid);
        bundle.putString(KEY_EMAIL, email);
        bundle.putString(KEY_PHONE, phoneNumber);
        bundle.putString(KEY_TRANSACTION_ID, transactionId);
        bundle.putString(KEY_EMAIL, email);
        bundle.putInt(KEY_REMAINING_CODES, remainingCodes);
        // Each backup flag is true exactly when its matching id is non-null.
        bundle.putBoolean(KEY_BACKUP_AUTH, backupAuthId != null);
        bundle.putString(KEY_BACKUP_AUTH_ID, backupAuthId);
        bundle.putBoolean(KEY_BACKUP_SMS, backupSMSID != null);
        bundle.putString(KEY_BACKUP_SMS_ID, backupSMSID);

        TwoFactorRecoveryDialog dialog = new TwoFactorRecoveryDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Builds AUTHENTICATOR-mode arguments with no phone and no backup-authenticator flag, so that
     * option stays off.
     */
    public static TwoFactorRecoveryDialog createDialogForAuthenticator(String authId, String email, int remainingCodes, boolean hasSMS, String backupSMSID)
    {
        Bundle bundle = new Bundle();
        bundle.putString("custom_id", UUID.randomUUID().toString());
        bundle.putString(KEY_TYPE, TYPE.AUTHENTICATOR.toString());
        bundle.putString(KEY_AUTH_ID, authId);
        bundle.putString(KEY_EMAIL, email);
        bundle.putInt(KEY_REMAINING_CODES, remainingCodes);
        bundle.putBoolean(KEY_BACKUP_SMS, hasSMS);
        bundle.putString(KEY_BACKUP_SMS_ID, backupSMSID);

        TwoFactorRecoveryDialog dialog = new TwoFactorRecoveryDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Should be called before the dialog is shown, because most row taps do nothing without a
     * listener.
     */
    public void setmRecoveryResultListener(RecoveryResultListener recoveryResultListener)
    {
        mRecoveryResultListener = recoveryResultListener;
    }

    /**
     * Callbacks for each recovery choice. Every caller in this dialog checks the listener for null
     * first.
     */
    public interface RecoveryResultListener
    {
        public void resendSMSSuccessFul(String transactionID);
        public void magicCodeRecoveryMode();
        public void emailRecoverySent();
        public void backupAuth(String backupAuthtID);
        public void backupSMS(String backupSMSId);
    }
}
