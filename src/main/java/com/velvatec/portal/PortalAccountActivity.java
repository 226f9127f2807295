/*
 * Builds the account rows, fills them from the user data and saves edits. onCreateItems adds
 * headers, launcher rows and editable rows, each tagged with an ID_ constant, and show uses that
 * constant to find the row again when onUserDataLoaded writes the server's values. An edit
 * dialog's result goes through a Field listener to save, which stores it in mChange and restarts
 * the LOADER_SAVE loader. onCreateLoader then picks the library loader by the change's type, and
 * onLoadFinished reloads the user data after a successful save.
 */
package com.velvatec.portal;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.view.View;
import android.widget.Toast;

import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.Gender;
import com.tallavik.android.synapsesdk.RazerArgumentException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.activity.account.AccountActivity;
import com.tallavik.cux.activity.account.AccountItemEditableListener;
import com.tallavik.cux.activity.account.databinding.AccountItemEditable;
import com.tallavik.cux.activity.account.databinding.AccountItemHeader;
import com.tallavik.cux.activity.account.databinding.AccountItemSubtitle;
import com.tallavik.cux.loaders.SetBirthDateLoader;
import com.tallavik.cux.loaders.SetGenderLoader;
import com.tallavik.cux.loaders.SetUserDataLoader;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.Constants;

import java.text.DateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * The account screen opened from the profile screen's account row. The account library's base
 * shows the avatar, refreshes the user data and holds the edit dialogs; this app adds the rows:
 * the e-mail and password launchers and the profile fields, each saved through the library's
 * loaders under the loader id that the base's onLoadFinished handles.
 */
public class PortalAccountActivity extends AccountActivity {

    /**
     * Loader id of every save. onCreateLoader handles only this id and hands any other id to the
     * base, so it has to differ from the ids the base uses, such as LOADER_USER_DATA.
     */
    private static final int LOADER_SAVE = 700;
    /**
     * Row ids; show looks rows up by them through getItemById, so each id must be unique among the
     * rows.
     */
    private static final int ID_EMAIL = 1;
    private static final int ID_PASSWORD = 2;
    private static final int ID_NICKNAME = 3;
    private static final int ID_FIRST_NAME = 4;
    private static final int ID_LAST_NAME = 5;
    private static final int ID_GENDER = 6;
    private static final int ID_BIRTHDAY = 7;
    private static final int ID_ABOUT_ME = 8;

    /** The change being saved: a Gender, a birth Date, or UserDataV7 holding the changed text fields. */
    private Object mChange;

    @Override
    public boolean requiresProfilePubsub() {
        return false;
    }

    @Override
    public boolean requiresRazerIdWebCookieInjection() {
        return false;
    }

    @Override
    protected void onCreateItems() {
        addItem(new AccountItemHeader(this, R.string.account_header_sign_in));
        addItem(new AccountItemSubtitle(this, R.string.account_row_email, 0, ID_EMAIL, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchEmailUpdateScreen();
            }
        }));
        addItem(new AccountItemSubtitle(this, R.string.account_row_password, 0, ID_PASSWORD, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPasswordUpdateScreen();
            }
        }));
        addItem(new AccountItemHeader(this, R.string.account_header_profile));
        // The three name rows share TextField; its resource id is both the dialog title and the
        // key onEditSave uses to pick the setter.
        addItem(new AccountItemEditable(getString(R.string.account_row_nickname), "", ID_NICKNAME, new TextField(R.string.account_row_nickname)));
        addItem(new AccountItemEditable(getString(R.string.account_row_first_name), "", ID_FIRST_NAME, new TextField(R.string.account_row_first_name)));
        addItem(new AccountItemEditable(getString(R.string.account_row_last_name), "", ID_LAST_NAME, new TextField(R.string.account_row_last_name)));
        addItem(new AccountItemEditable(getString(R.string.account_row_gender), "", ID_GENDER, new Field<Gender>() {
            @Override
            public void onEditRequested(int position) {
                editGender(position);
            }
        }));
        addItem(new AccountItemEditable(getString(R.string.account_row_birthday), "", ID_BIRTHDAY, new Field<Date>() {
            @Override
            public void onEditRequested(int position) {
                editDate(position);
            }
        }));
        // About me keeps TextField's save, where it falls into the final else branch as
        // SetAboutMe, but it opens the base's long-text dialog instead of the single-line one.
        addItem(new AccountItemEditable(getString(R.string.account_row_about_me), "", ID_ABOUT_ME, new TextField(R.string.account_row_about_me) {
            @Override
            public void onEditRequested(int position) {
                editLongString(getString(R.string.account_row_about_me), position);
            }
        }));
    }

    @Override
    protected void onEmailUpdated(String newEmail) {
        Timber.i("[PortalAccountActivity] onEmailUpdated.");
        show(ID_EMAIL, newEmail);
    }

    @Override
    protected void onUserDataLoaded(UserDataV7 data) {
        Timber.i("[PortalAccountActivity] onUserDataLoaded.");
        show(ID_EMAIL, data.GetPrimaryEmail() == null ? null : data.GetPrimaryEmail().Login);
        show(ID_NICKNAME, data.GetNickname());
        show(ID_FIRST_NAME, data.GetFirstName());
        show(ID_LAST_NAME, data.GetLastName());
        // The gender's ordinal indexes R.array.genders, so that array must list genders in enum
        // order; for example ordinal 1 shows genders[1]. Undefined, any value after it, or no
        // gender at all leaves the row blank.
        show(ID_GENDER, data.HasGender() && data.GetGender().ordinal() < Gender.Undefined.ordinal()
                ? getResources().getStringArray(R.array.genders)[data.GetGender().ordinal()] : null);
        show(ID_BIRTHDAY, data.HasBirthdate() ? DateFormat.getDateInstance().format(data.GetBirthdate()) : null);
        show(ID_ABOUT_ME, data.GetAboutMe());
    }

    private void show(int id, String value) {
        // Null becomes empty text, so a field the server lacks clears the row instead of leaving
        // older text in it.
        getItemById(id).subText.set(SpannableString.valueOf(value == null ? "" : value));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The runtime type of the pending change picks the loader: Gender first, then Date, and
        // anything else is cast to UserDataV7. save sets mChange to one of these three types
        // before every restart.
        if (id != LOADER_SAVE) {
            return super.onCreateLoader(id, args);
        } else if (mChange instanceof Gender) {
            return new SetGenderLoader(this, mAuthModel, (Gender) mChange);
        } else if (mChange instanceof Date) {
            return new SetBirthDateLoader(this, mAuthModel, (Date) mChange);
        }
        return new SetUserDataLoader(this, mAuthModel, (UserDataV7) mChange);
    }

    /** A saved change reloads the user data from the server, which also renews the stored copy. */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The base handles the result first. The cast assumes each save loader delivers a
        // SynapseAuthenticationModel.Status, and only an OK code restarts the user-data load, so a
        // failed save triggers no reload.
        super.onLoadFinished(loader, data);
        if (loader.getId() == LOADER_SAVE && ((SynapseAuthenticationModel.Status) data).code == SynapseAuthenticationModel.Code.OK) {
            mLoaderManager.restartLoader(LOADER_USER_DATA, null, this);
        }
    }

    /**
     * mChange must be set before the restart because onCreateLoader reads it while building the
     * loader. restartLoader drops any earlier save loader and builds a new one, so each edit is
     * sent even though every save reuses the same id.
     */
    private void save(Object change) {
        mChange = change;
        mLoaderManager.restartLoader(LOADER_SAVE, null, this);
    }

    /**
     * Common listener of the editable rows, which hands the dialog's result to save unchanged;
     * TextField overrides this to wrap the text in UserDataV7 first.
     */
    private abstract class Field<T> implements AccountItemEditableListener<T> {
        @Override
        public void onEditSave(T result) {
            save(result);
        }
    }

    /** A text field of the user data, edited in the base's text dialog. */
    private class TextField extends Field<String> {
        private final int mName;

        TextField(int name) {
            mName = name;
        }

        @Override
        public void onEditRequested(int position) {
            editString(getString(mName), position);
        }

        @Override
        public void onEditSave(String value) {
            UserDataV7 change = new UserDataV7();
            try {
                // Any resource other than the three name rows is treated as about me, which is how
                // the about-me row's saves get routed.
                if (mName == R.string.account_row_nickname) {
                    change.SetNickname(value);
                } else if (mName == R.string.account_row_first_name) {
                    change.SetFirstName(value);
                } else if (mName == R.string.account_row_last_name) {
                    change.SetLastName(value);
                } else {
                    change.SetAboutMe(value);
                }
            } catch (RazerArgumentException e) {
                // A setter rejected the value. Its message is shown, the rows are refilled from
                // the cached account data when there is any, and nothing is saved.
                Toast.makeText(PortalAccountActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                if (Constants.cachedAccountData != null) {
                    onUserDataLoaded(Constants.cachedAccountData);
                }
                return;
            }
            save(change);
        }
    }
}
