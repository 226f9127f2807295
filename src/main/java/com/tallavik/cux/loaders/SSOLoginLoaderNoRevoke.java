/*
 * Logs in through single sign-on without revoke for the model's own account in the background and
 * returns a status/AuthData pair. loadInBackground calls LoginWithSSONoRevoke and stores the pair
 * in mLoginResultPair. When that pair is OK and carries AuthData, it fetches the user's UserDataV7
 * and registers the account through LoginUtils.addNewAccount. onAccountAddedListener is passed
 * along with it, so the account-added callback can later deliver the stored pair or an
 * AUTHENTICATION failure. Each failure maps to a pair with a Code, a message and null AuthData; a
 * null auth model yields null, which deliverResult drops.
 */
package com.tallavik.cux.loaders;

import android.accounts.Account;
import android.content.Context;
import android.support.v4.util.Pair;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.CommonCore;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.OnAccountAddedListener;

import java.io.IOException;

public class SSOLoginLoaderNoRevoke extends BaseTaskLoader<Pair<SynapseAuthenticationModel.Status, AuthData>> {

    /**
     * Uses the same tag text as SSOLoginLoader, so log lines from both classes read alike.
     */
    private static final String TAG = "SSOLoginLoader";

    private final SynapseAuthenticationModel mAuthModel;
    private final Context mContext;

    /**
     * Written by loadInBackground and read by the listener, so the listener can only deliver a
     * login result after the login call has run.
     */
    private Pair<SynapseAuthenticationModel.Status, AuthData> mLoginResultPair;
    /**
     * The outcome depends only on whether the model holds an auth token after the account is
     * added, not on the successful flag.
     */
    OnAccountAddedListener onAccountAddedListener = new OnAccountAddedListener() {
        @Override
        public void onAccountAdded(boolean successful, Account account) {
            String token = mAuthModel.getAuthToken();
            if (token == null) {
                Logger.d(TAG, "Auth randomToken was null!");
                Pair<SynapseAuthenticationModel.Status, AuthData> pair = new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.AUTHENTICATION, ""), null);
                deliverResult(pair);
            }
            else {
                CommonCore.onSSOLogin(mAuthModel.getOwnAccount());
                deliverResult(mLoginResultPair);
            }
        }
    };

    private boolean mConversionNeeded = false;

    /**
     * Always requests conversion; no constructor argument can turn it off.
     */
    public SSOLoginLoaderNoRevoke(Context context, SynapseAuthenticationModel authModel) {
        super(context);
        mContext = context;
        mAuthModel = authModel;
        mConversionNeeded = true;
    }

    @Override
    public Pair<SynapseAuthenticationModel.Status, AuthData> loadInBackground() {
        if (mAuthModel != null) {
            Account account = mAuthModel.getOwnAccount();

            if (account != null) {
                try {
                    // Only IOException is mapped here, to NO_NETWORK; the pair's first element
                    // must be non-null for the check below.
                    mLoginResultPair = mAuthModel.LoginWithSSONoRevoke(account, mConversionNeeded);
                } catch (IOException e) {
                    e.printStackTrace();
                    return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, "No Network"), null);
                }

                // A null pair, any code other than OK, or missing AuthData all fall through to the
                // generic NOT_LOGGED_IN pair below.
                if (mLoginResultPair != null
                        && mLoginResultPair.first.code == SynapseAuthenticationModel.Code.OK
                        && mLoginResultPair.second != null) {
                    AuthData authData = mLoginResultPair.second;
                    try {
                        // The user data is looked up with the uuid and session token returned by
                        // the login itself.
                        UserDataV7 dataV7 = mAuthModel.getUserDataV7(authData.getUuid(), authData.getSessionToken());
                        // When no user data comes back, no account is added, but the OK login pair
                        // is still returned.
                        if (dataV7 != null) {
                            // A false return from addNewAccount becomes NOT_LOGGED_IN, asking the
                            // user to log in again.
                            if (!LoginUtils.addNewAccount(mContext, mAuthModel.mAccountManager, dataV7, authData, onAccountAddedListener)) {
                                return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "Unable to add account, please login again."), null);
                            }
                        }
                    } catch (ConflictWithAccountManagerStorageException e) {
                        return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "conflict with exiting apps." + e.getMessage()), null);
                    } catch (IOException e) {
                        return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, "Unable to add account, please login again."), null);
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                        return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "Unable to add account, please login again."), null);
                    } catch (InvalidTokenException e) {
                        e.printStackTrace();
                        return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.INVALID_REFRESH_TOKEN, "Unable to add account, please login again."), null);
                    } catch (CopException e) {
                        e.printStackTrace();
                        return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.COP, "Unable to automatically log in, please try again."), null);
                    }

                    // The same pair can also be delivered later by the account-added listener.
                    return mLoginResultPair;
                }
                else {
                    return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "Automatic login failed, please try manually logging in."), null);
                }
            }
            else {
                return new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "Unable to determine which account to use, please try manually logging in."), null);
            }
        }
        else {
            // A null result is never delivered, because deliverResult filters nulls.
            return null;
        }
    }

    @Override
    public void deliverResult(Pair<SynapseAuthenticationModel.Status, AuthData> data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
