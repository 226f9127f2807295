/*
 * Runs a background single-sign-on check for the model's own account: it forces an access-token
 * refresh and, when no marketing-consent answer is cached, fetches one, then returns true.
 * Failures come back as values rather than being thrown: the refresh's exception, or a
 * NotLoggedInException when the model has no account, so callers must test the type of the Object
 * result. deliverResult drops null results.
 */
package com.tallavik.cux.loaders;

import android.accounts.Account;
import android.content.Context;
import android.support.v4.util.Pair;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.CommonCore;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.OnAccountAddedListener;

public class SSOLoginLoader extends BaseTaskLoader<Object> {

    private static final String TAG = "SSOLoginLoader";

    private final SynapseAuthenticationModel mAuthModel;
    private final Context mContext;

    private Pair<SynapseAuthenticationModel.Status, AuthData> mLoginResultPair;
    /**
     * Ignores the successful flag and account it is handed and decides only by whether the model
     * now holds an auth token; both branches report through this loader's deliverResult.
     */
    OnAccountAddedListener onAccountAddedListener = new OnAccountAddedListener() {
        @Override
        public void onAccountAdded(boolean successful, Account account) {
            String token = mAuthModel.getAuthToken();
            if (token == null) {
                Logger.d(TAG, "Auth randomToken was null!");
                // The AUTHENTICATION status carries an empty message and no AuthData.
                Pair<SynapseAuthenticationModel.Status, AuthData> pair = new Pair<>(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.AUTHENTICATION, ""), null);
                deliverResult(pair);
            }
            else {
                // CommonCore is told of the login before the stored pair is delivered.
                CommonCore.onSSOLogin(mAuthModel.getOwnAccount());
                deliverResult(mLoginResultPair);
            }
        }
    };

    private boolean mConversionNeeded = false;

    public SSOLoginLoader(Context context, SynapseAuthenticationModel authModel, boolean conversionNeeded) {
        super(context);
        mContext = context;
        mAuthModel = authModel;
        mConversionNeeded = conversionNeeded;
    }

    @Override
    public Object loadInBackground() {
        Object result = null;

        Account account = mAuthModel.getOwnAccount();

        if (account != null) {
            try {
                // This sits inside the outer try, so an exception here skips the consent lookup
                // and becomes the result.
                mAuthModel.forceAccessTokenRefresh();

                if (MarketingItem.hasBeenShownMarketingConsentCache(mContext) == null) {
                    // Errors from the consent lookup are only printed and leave the result as
                    // true; a null access token is passed.
                    try {
                        MarketingItem.hasBeenShownMakertingConsent(mContext, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = e;
            }
        }
        else {
            result = new NotLoggedInException();
        }

        return result;
    }

    @Override
    public void deliverResult(Object data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
