/*
 * Collects a Razer ID, a nickname, or both, showing only the fields that the requested-field flags
 * ask for and that the cached authentication model still has empty. If neither field is needed, it
 * forwards to the landing-page intent and finishes without showing its layout. The keyboard Done
 * action and the save button hand off to the presenter's onSaveId. The presenter reads the entered
 * text back through getRazerId and getRazerNickname. saved and saveFailed choose a toast based on
 * which fields were shown, and the back key or the logout dialog leads to onLoggedOut, which
 * restarts at the landing page.
 */
package com.tallavik.cux.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.custom.CustomEditText;
import com.tallavik.cux.dialogs.DialogFragmentBase;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.CreateRazerIdPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.CreateRazerIdView;

public class CreateRazerIdActivity extends BaseActivity implements DialogFragmentBase.OnClickListener,
        CreateRazerIdView {
    private final static String TAG = CreateRazerIdActivity.class.getSimpleName();
    /**
     * Custom id that onClick matches to tell the logout dialog fragment apart from other dialogs
     * reporting to this listener.
     */
    private final static String DIALOG_LOGOUT = "CreateRazerIdActivity.logout";
    private CreateRazerIdPresenter mPresenter;
    private EditText mRazerIdEditText;
    private EditText mRazerNicknameEditText;
    /**
     * Set in onCreate: true only when flag bit 1 is set and the cached ID is null or empty. It
     * decides whether the ID field is shown and which toast text is used.
     */
    public boolean mRazerIdEnabled = true;
    public boolean mNicknameEnabled = true;

    private TextView mSkipTextView;

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Returns an empty string when the ID field was never looked up because the ID was not
     * requested, so callers never get null.
     */
    @Override
    public String getRazerId() {
        if (mRazerIdEditText != null)
            return mRazerIdEditText.getText().toString();
        return "";
    }

    @Override
    public String getRazerNickname() {
        if (mRazerNicknameEditText != null)
            return mRazerNicknameEditText.getText().toString();
        return "";
    }

    /**
     * Bit mask read once in onCreate. Bits 1 and 2 request the ID and the nickname, and bits 4 and
     * 8 must both be set to show the skip link. For example, 13 (1+4+8) with an empty cached ID
     * shows the ID field and the skip link.
     */
    private int mRequestedFieldFlags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new CreateRazerIdPresenter(this, this);
        mRequestedFieldFlags = IntentFactory.getRequestedFieldFlags();

        String id = ModelCache.getInstance(this).getAuthenticationModel().getRazerId();
        String nickname = ModelCache.getInstance(this).getAuthenticationModel().getNickName();
        // Bit 1: Razer ID requested, bit 2: nickname requested
        mRazerIdEnabled = (mRequestedFieldFlags & 1) == 1 &&
                (id == null || id.isEmpty());
        // Example: with flags 3 and a cached nickname that is not empty, only mRazerIdEnabled can
        // be true, so only the ID field appears.
        mNicknameEnabled = (mRequestedFieldFlags & 2) == 2 &&
                (nickname == null || nickname.isEmpty());

        // Nothing is left to ask, so the layout is never set. The return stops the findViewById
        // calls below from running without content.
        if ((!mNicknameEnabled) && (!mRazerIdEnabled)) {
            // If the landing intent is null, the activity simply finishes and the previous screen
            // shows.
            if (IntentFactory.getLandingPageIntent(getIntent()) != null) {
                startActivity(IntentFactory.getLandingPageIntent(getIntent()));
            }
            finish();
            return;
        }
        setContentView(R.layout.cux_activity_create_razer_id);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.cux_fade_in);
        if (mRazerIdEnabled) {
            if (findViewById(R.id.et_razer_id_activity_id_cannot_change_msg) != null) {
                findViewById(R.id.et_razer_id_activity_id_cannot_change_msg).setVisibility(View.VISIBLE);
            }
            if (findViewById(R.id.tv_unavailable_feature) != null) {
            }
            if (findViewById(R.id.tv_unavailable_feature2) != null) {
            }
            // The cast needs the layout to supply a CustomEditText for this id.
            mRazerIdEditText = (CustomEditText) findViewById(R.id.et_razer_id_activity_link_razer_id);
            mRazerIdEditText.setVisibility(View.VISIBLE);
            mRazerIdEditText.startAnimation(anim);
            mRazerIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // When the nickname is also shown, Done moves focus there instead of saving.
                    // The nickname field is assigned further down in onCreate, before any key
                    // event can arrive.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (mNicknameEnabled) {
                            mRazerNicknameEditText.requestFocus();
                        } else {
                            mPresenter.onSaveId();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        if (mNicknameEnabled) {
            mRazerNicknameEditText = (CustomEditText) findViewById(R.id.et_razer_id_activity_link_razer_nickname);
            mRazerNicknameEditText.setVisibility(View.VISIBLE);
            mRazerNicknameEditText.startAnimation(anim);
            // When both fields are shown, the nickname gets a 2dp top margin under the ID field
            // and the prompt switches to the combined text.
            if (mRazerIdEnabled) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, Utils.dpToPixel(2.0f), 0, 0);
                mRazerNicknameEditText.setLayoutParams(layoutParams);

                TextView tv = ((TextView) findViewById(R.id.choose_id_msg_tv));
                tv.setText(R.string.cux_lbl_choose_id_activity_create_razer_idnickname);
            } else {
                TextView tv = ((TextView) findViewById(R.id.choose_id_msg_tv));
                tv.setText(R.string.cux_lbl_choose_id_activity_create_razer_nickname);
            }
            mRazerNicknameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // This listener exists only when bit 2 is set, so the first test is always
                    // false here and Done saves only when a nickname was typed. Otherwise it
                    // returns false and the default editor action runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE &&
                            (((mRequestedFieldFlags & 2) != 2)
                            || !mRazerNicknameEditText.getText().toString().isEmpty())) {
                        mPresenter.onSaveId();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        mSkipTextView = (TextView) findViewById(R.id.skip_TV);
        // Both bits are needed. Flags 5 (1+4) leave the skip link hidden.
        if (((mRequestedFieldFlags & 4) == 4)
                && ((mRequestedFieldFlags & 8) == 8)) {
            mSkipTextView.setVisibility(View.VISIBLE);
            mSkipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.onSkipClick();
                }
            });
        }

        boolean shouldShowUpNavigation = false;
        if (getIntent().getExtras() != null) {
            shouldShowUpNavigation = getIntent().getExtras().getBoolean("com.tallavik.cux.base.IntentFactory.EXTRA_TRANSITION_ANIMATED_KEY");

        }
        // The save button is wired whichever fields are shown. It goes through the same onSaveId
        // path as the Done actions.
        findViewById(R.id.btn_save_activity_link_razer_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onSaveId();
            }
        });
        setLoginRequired(false);
    }

    /**
     * Back never leaves the screen directly. The dialog's logout button logs out through the
     * cached model, and cancel, or a touch outside since the dialog is cancelable, only dismisses
     * it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RazerDialog);
        builder.setCancelable(true)
                .setMessage(R.string.cux_dialog_logout_message)
                .setNegativeButton(R.string.cux_dialog_logout_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.cux_dialog_logout_label_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModelCache.getInstance(CreateRazerIdActivity.this).getAuthenticationModel().logOut();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    protected void onLoggedOut() {
        // Wraps the landing intent through CreateStartIntent and finishes, so this screen is not
        // left on the back stack.
        Intent i = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(this, i, true, true));
        finish();
        return;
    }

    /**
     * The else branch covers the nickname-only case, since at least one field was enabled for the
     * layout to be shown.
     */
    @Override
    public void saved() {
        int message_id;
        if (mNicknameEnabled && mRazerIdEnabled) {
            message_id = R.string.toast_text_created_activity_create_razer_idnickname;
        } else if (mRazerIdEnabled) {
            message_id = R.string.toast_text_created_activity_create_razer_id;
        } else {
            message_id = R.string.toast_text_created_activity_create_razer_nickname;
        }

        Toast.makeText(this, message_id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides progress first. A NO_NETWORK code replaces any server message with the disconnected
     * text. Otherwise the server message is kept, and an empty one falls back to text matching the
     * fields shown. For example, code NO_NETWORK with message "x" toasts the network text.
     */
    @Override
    public void saveFailed(SynapseAuthenticationModel.Status reason) {
        hideProgress();
        String message = reason.message;
        switch (reason.code) {
            case NO_NETWORK:
                message = getResources().getString(R.string.cux_toast_text_error_network_disconnected);
                break;
        }
        if (message.isEmpty()) {
            if (mNicknameEnabled && mRazerIdEnabled) {
                message = getResources().getString(R.string.toast_text_error_activity_create_razer_idnickname);
            } else if(mRazerIdEnabled) {
                message = getResources().getString(R.string.toast_text_error_activity_create_razer_id);
            } else {
                message = getResources().getString(R.string.toast_text_error_activity_create_razer_nickname);
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the logout dialog's positive button acts. Other buttons and other dialogs are ignored.
     */
    @Override
    public void onClick(DialogFragmentBase dialog, int i) {
        if (DIALOG_LOGOUT.equals(dialog.getCustomId())) {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The presenter's logout runs off the main thread. onPostExecute runs on the
                    // main thread and calls onLoggedOut whatever status comes back.
                    new AsyncTask<String, Void, SynapseAuthenticationModel.Status>() {
                        @Override
                        protected SynapseAuthenticationModel.Status doInBackground(String... strings) {
                            return mPresenter.logout();
                        }

                        @Override
                        protected void onPostExecute(SynapseAuthenticationModel.Status logoutStatus) {
                            super.onPostExecute(logoutStatus);
                            onLoggedOut();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    break;
            }
        }
    }

}
