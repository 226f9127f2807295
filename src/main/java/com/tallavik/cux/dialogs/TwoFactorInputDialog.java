/*
 * A dialog collects a two-factor code, either from an authenticator app or sent by SMS, and hands
 * it to InputTFAPresenter. The presenter reports back through the InputTFAView callbacks
 * implemented here. The factory methods store the mode, ids, email, phone and remaining-code count
 * in the arguments bundle, and onCreateView reads them back to set up the text and icon. A
 * recovery dialog opened from the "having trouble" link can switch the field to backup-code entry
 * or supply a new transaction id. A receiver registered in onCreate and removed in onDestroyView
 * fills the field from "SMS_NIP" broadcasts.
 */
package com.tallavik.cux.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.R;
import com.tallavik.cux.presenter.InputTFAPresenter;
import com.tallavik.cux.view.InputTFAView;

import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TwoFactorInputDialog extends DialogFragmentBase implements InputTFAView {

    /**
     * Argument keys: the factory methods write under these names and onCreateView reads under the
     * same names, so both sides must change together.
     */
    protected static String KEY_TRANSACTION_ID = "transactionId";
    protected static String KEY_AUTH_ID = "authId";
    protected static String KEY_TYPE = "type";
    protected static String KEY_PHONE = "phoneNumber";
    protected static String KEY_EMAIL = "email";
    protected static String KEY_REMAINING_CODES = "remainingCodes";

    protected static String KEY_BACKUP_SMS = "KEY_BACKUP_SMS";
    protected static String KEY_BACKUP_SMS_ID = "KEY_BACKUP_SMS_ID";
    protected static String KEY_BACKUP_AUTH = "KEY_BACKUP_AUTH";
    protected static String KEY_BACKUP_AUTH_ID = "KEY_BACKUP_AUTH_ID";

    /**
     * Filled from the arguments in onCreateView. transactionId and authId can later be replaced by
     * the presenter or the recovery dialog, and verify always sends the current values.
     */
    protected String transactionId;
    protected String authId;
    protected String email;
    protected String phone;
    protected int remainingCodes;
    String backupPhoneID;
    String backupAuthID;

    /**
     * Passed as-is to the recovery dialog factories when the trouble link is tapped.
     */
    boolean hasBackupSMS;
    boolean hasBackupAuth;
    ImageView img_ic_cell;
    Button btn_verify;
    TextView tv_instructions;

    TextView tv_having_problems;

    Button back;
    private EditText code;

    private InputTFAPresenter presenter;
    private MaterialProgressBar progress;

    // Fills the code field with a code delivered through the "SMS_NIP" broadcast
    BroadcastReceiver nipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onCreate, before onCreateView assigns the field, so a
            // broadcast can arrive while code is still null.
            if(code != null) {
                code.setText(intent.getStringExtra("nip"));
            }
        }
    };

    AppCompatCheckBox dontAskForCodes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this dialog as its view, so its results arrive through showProgress,
        // success, error and the id setters below.
        presenter = new InputTFAPresenter(getContext(), this);
        getContext().registerReceiver(nipReceiver, new IntentFilter("SMS_NIP"));

        // The dialog cannot be dismissed by the back key or outside taps. It closes only through
        // the back button, success, email recovery or an invalid id.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.cux_dialog_two_factor_input, null);
        tv_instructions = (TextView) root.findViewById(R.id.tv_instructions);
        tv_having_problems = (TextView) root.findViewById(R.id.tv_having_problems);
        img_ic_cell = (ImageView) root.findViewById(R.id.img_ic_cell);
        String mystring = new String(getString(R.string.cux_tfa_having_trouble));
        SpannableString content = new SpannableString(mystring);
        // The underline runs from index 0 to the full length, so the whole link text is
        // underlined.
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        tv_having_problems.setText(content);
        tv_having_problems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TwoFactorRecoveryDialog dialog;
                // type is assigned further down this method, but the click can only happen after
                // onCreateView returns. PHONE opens SMS recovery with the transaction id and
                // phone; every other type opens authenticator recovery with authId.
                if (type.equals(TYPE.PHONE)) {
                    dialog = TwoFactorRecoveryDialog.createDialogForSMS(  transactionId, phone ,email, remainingCodes, hasBackupAuth, null);

                } else {
                    dialog = TwoFactorRecoveryDialog.createDialogForAuthenticator(authId, email, remainingCodes, hasBackupSMS, null);
                }

                dialog.setmRecoveryResultListener(recoveryResultListener);
                dialog.show(getChildFragmentManager(), "recovery");

                // The keyboard is closed while the recovery dialog is shown over this one.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);


            }
        });
        progress = (MaterialProgressBar) root.findViewById(R.id.progress);
        dontAskForCodes = (AppCompatCheckBox) root.findViewById(R.id.checkbox_dont_ask_for_codes);
        Bundle bundle = getArguments();
        // valueOf throws if the stored string is missing or is not an enum name, so the arguments
        // must come from createAuthenticatorUi or createPhoneUi.
        type = TYPE.valueOf(bundle.getString(KEY_TYPE));
        phone = bundle.getString(KEY_PHONE);
        transactionId = bundle.getString(KEY_TRANSACTION_ID);
        authId = bundle.getString(KEY_AUTH_ID);
        email = bundle.getString(KEY_EMAIL);
        // getInt yields 0 when the key is absent.
        remainingCodes = bundle.getInt(KEY_REMAINING_CODES);

        // Only AUTHENTICATOR and PHONE change the instructions; any other type keeps the layout
        // defaults.
        if (type.equals(TYPE.AUTHENTICATOR)) {
            tv_instructions.setText(R.string.cux_tfa_enter_the_code_generated_by_your_mobile_authenticator);
            img_ic_cell.setImageResource(R.drawable.icon_cell);
        } else if (type.equals(TYPE.PHONE)) {
            tv_instructions.setText(String.format(getString(R.string.cux_tfa_code_sent_to), phone));
        }
        back = (Button) root.findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told of the cancel before the dialog goes away; with no listener
                // it just dismisses.
                if(mResultListener != null) {
                    mResultListener.onCancel();
                }
                dismiss();
            }
        });

        code = (EditText) root.findViewById(R.id.et_2fa_code);
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Send IME action submits. Other actions return false, so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    verify();
                    handled = true;
                }
                return handled;
            }
        });

        btn_verify = (Button) root.findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });
        // Waits 600 ms before focusing the field and opening the keyboard. If the fragment has
        // been detached by then, getContext is null and nothing happens. Any exception raised here
        // is swallowed.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        try {
                            if (getContext() != null) {
                                code.requestFocusFromTouch();
                                code.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(code, 0);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                },
                600);
        return root;
    }

    /**
     * Handles results from the recovery dialog; the two backup callbacks do nothing.
     */
    private TwoFactorRecoveryDialog.RecoveryResultListener recoveryResultListener = new TwoFactorRecoveryDialog.RecoveryResultListener() {
        @Override
        public void backupAuth(String authId) {
        }

        @Override
        public void backupSMS(String authId) {
        }

        @Override
        public void resendSMSSuccessFul(String transactionID) {

            // A resent SMS carries a new transaction id. Backup-code mode is also switched off, so
            // the next verify sends a normal SMS code.
            TwoFactorInputDialog.this.transactionId = transactionID;
            isMagicCodeMode = false;
            tv_instructions.setText(String.format(getString(R.string.cux_tfa_code_sent_to), phone));


        }

        @Override
        public void emailRecoverySent() {
            TwoFactorInputDialog.this.dismiss();

        }

        @Override
        public void magicCodeRecoveryMode() {
            // Switches the field to backup-code entry. The field is cleared, and verify passes
            // isMagicCodeMode as true to the presenter.
            tv_instructions.setText(R.string.cux_tfa_enter_a_backup_code_generated);
            img_ic_cell.setImageResource(R.drawable.icon_code);
            isMagicCodeMode = true;
            code.setText("");
        }
    };
    private TYPE type;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window background is made transparent, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreate.
        getContext().unregisterReceiver(nipReceiver);
    }

    @Override
    public void showProgress() {
        // While a request runs, the keyboard is hidden and the verify button's whole parent
        // container is swapped for the progress bar. hideProgress swaps them back.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
        progress.setVisibility(View.VISIBLE);
        ((View) btn_verify.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
        ((View) btn_verify.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void success(AuthData authData) {
        // The listener is optional. The dialog closes either way.
        if (mResultListener != null)
            mResultListener.loginSuccessful(authData);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
        dismiss();
    }

    @Override
    public void error(String error) {
        // The rejected code is cleared so the user can type a new one; the message is shown as a
        // long toast.
        if(code != null) {
            code.setText("");
        }
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setNewAuthId(String authId) {
        // Replaced ids from the presenter are used by the next verify call.
        this.authId = authId;
    }

    @Override
    public void setNewTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public void invalidTransactionIDOrAuthid() {
        // Closes without calling any ResultListener method.
        dismiss();
    }

    /**
     * Stored in the arguments by name through toString and restored with valueOf.
     */
    public enum TYPE {
        PHONE,
        AUTHENTICATOR,
        BACKUP
    }

    /**
     * Builds an authenticator-mode dialog. No transaction id or phone is stored, so both read back
     * as null. Each instance also gets a random UUID under "custom_id".
     */
    public static TwoFactorInputDialog createAuthenticatorUi(String authId, String email
            , int remainingCodes, final ResultListener resultListener) {
        TwoFactorInputDialog dialog = new TwoFactorInputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("custom_id", UUID.randomUUID().toString());
        bundle.putString(KEY_TYPE, TYPE.AUTHENTICATOR.toString());
        bundle.putString(KEY_AUTH_ID, authId);
        bundle.putString(KEY_EMAIL, email);
        bundle.putInt(KEY_REMAINING_CODES, remainingCodes);
        dialog.setArguments(bundle);
        dialog.setResultListener(resultListener);
        return dialog;
    }

    /**
     * Builds a phone-mode dialog. No authId is stored, so it reads back as null until the
     * presenter sets one.
     */
    public static TwoFactorInputDialog createPhoneUi(String transactionId, String phoneNumber, String email
            , int remainingCodes, final ResultListener resultListener) {

        TwoFactorInputDialog dialog = new TwoFactorInputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("custom_id", UUID.randomUUID().toString());
        bundle.putString(KEY_TYPE, TYPE.PHONE.toString());
        bundle.putString(KEY_TRANSACTION_ID, transactionId);
        bundle.putString(KEY_PHONE, phoneNumber);
        bundle.putString(KEY_EMAIL, email);
        bundle.putInt(KEY_REMAINING_CODES, remainingCodes);
        dialog.setArguments(bundle);
        dialog.setResultListener(resultListener);
        return dialog;
    }

    /**
     * The listener is kept only in a field, not in the arguments bundle.
     */
    public void setResultListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    private ResultListener mResultListener;
    /**
     * Receives the outcome: loginSuccessful from success and onCancel from the back button.
     */
    public interface ResultListener {
        void loginSuccessful(AuthData authData);

        void failed(String error);

        void onCancel();
    }

    /**
     * Set by the recovery dialog's backup-code option and cleared when an SMS is resent.
     */
    private boolean isMagicCodeMode = false;
    private void verify() {
        // An empty field only shows a toast; the presenter is not called.
        if (code.getText().length() == 0) {
            Toast.makeText(getContext(), "Please enter the code", Toast.LENGTH_SHORT).show();
        } else {
            String android_id = null;
            // The device's ANDROID_ID is sent only when "don't ask for codes" is ticked; otherwise
            // null is passed.
            if(dontAskForCodes.isChecked()) {
                android_id = Settings.Secure.getString(getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            // The two presenter calls take the ids in different orders: the authenticator call
            // takes authId first, and the SMS call takes transactionId first. A BACKUP type
            // reaches neither call.
            if (type.equals(TYPE.AUTHENTICATOR)) {
                presenter.verifyWithAuthenticator(isMagicCodeMode, code.getText().toString(), authId, android_id, transactionId);
            } else if (type.equals(TYPE.PHONE)) {
                presenter.veririfyWithSMS(isMagicCodeMode, code.getText().toString(), transactionId, android_id, authId);
            }

        }
    }
}
