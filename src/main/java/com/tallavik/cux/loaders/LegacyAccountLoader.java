/*
 * Imports an account from the Synapse SDK, fetches its user data and registers it with the account
 * manager, reporting the outcome as a Status. Results reach the caller by two paths.
 * loadInBackground returns failure statuses directly. A successful registration returns null
 * instead, and the result is delivered later from mOnAccountAddedListener. deliverResult drops
 * null, which keeps those null returns from being delivered.
 */
package com.tallavik.cux.loaders;

import android.accounts.Account;
import android.content.Context;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.OnAccountAddedListener;

import java.io.IOException;

public class LegacyAccountLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {
    private static final String TAG = "LegacyAccountLoader";

    Context mContext = null;
    SynapseAuthenticationModel mAuthModel = null;

    public LegacyAccountLoader(Context context, SynapseAuthenticationModel authModel) {
        super(context);

        this.mContext = context;
        this.mAuthModel = authModel;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        if (mAuthModel != null) {
            AuthData authDataV7 = null;
            try {
                // Only an IOException from the import maps to NO_NETWORK; a null import result
                // maps to NOT_LOGGED_IN further down.
                authDataV7 = mAuthModel.importAccountFromSynapseSdk();
            } catch (IOException e) {
                e.printStackTrace();
                return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, "");
            }

            // saves account info into account manager
            if (authDataV7 != null) {
                try {
                    UserDataV7 userDataV7 = mAuthModel.getUserDataV7(authDataV7.getUuid(), authDataV7.getSessionToken());

                    if (userDataV7 != null) {
                        // A true return hands delivery to mOnAccountAddedListener, so null is
                        // returned here; false means the account was not stored, and NOT_LOGGED_IN
                        // is reported.
                        if (LoginUtils.addNewAccount(mContext, mAuthModel.mAccountManager, userDataV7, authDataV7, mOnAccountAddedListener)) {
                            return null;
                        } else {
                            return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "");
                        }
                    }
                } catch (NotLoggedInException | InvalidTokenException | CopException | IOException | ConflictWithAccountManagerStorageException e) {
                    // Any failure while fetching user data or adding the account is reported as
                    // NOT_LOGGED_IN rather than as a network error.
                    Logger.d(TAG, e.getMessage());
                    e.printStackTrace();
                    return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "");
                }

                // Reached when getUserDataV7 returned null; nothing is delivered in that case.
                return null;
            } else {
                return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "");
            }
        }

        return null;
    }

    @Override
    public void deliverResult(SynapseAuthenticationModel.Status data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }

    /**
     * Sets the final status from whether the model now has an auth token: null gives
     * NOT_LOGGED_IN, and any other value gives OK.
     */
    OnAccountAddedListener mOnAccountAddedListener = new OnAccountAddedListener() {
        @Override
        public void onAccountAdded(boolean success, Account account) {
            String authToken = mAuthModel.getAuthToken();

            if (authToken == null) {
                Logger.d(TAG, "Auth randomToken was null!");
                deliverResult(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, ""));
            } else {
                deliverResult(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.OK, ""));
            }
        }
    };
}
