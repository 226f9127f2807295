/*
 * Base presenter for these account screens: it casts the shared view to the narrower view
 * interfaces, runs the terms-of-service step and stores a newly authenticated user in the
 * AccountManager. startTOSFlow launches the ToS fetch service and activity. onActivityResult then
 * keeps the returned read and consent tokens in fields and calls the subclass's onTOSAccepted, so
 * the subclass can resume its work with those tokens. lastTask holds the latest background task so
 * that onStop can cancel it when the activity is finishing.
 */
package com.tallavik.cux.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.activity.TermsOfConditionGDPRSimple;
import com.tallavik.cux.base.CommonConstants;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.CustomAccountLatch;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.services.TOSGetIntentService;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.OnAccountAddedListener;
import com.tallavik.cux.view.OOBECommonView;
import com.tallavik.cux.view.OOBETFASCommonView;
import com.tallavik.cux.view.OOBETOSCommonView;
import com.tallavik.cux.view.OOBEView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class OOBECommonPresenter extends OOBEPresenter
{
    /**
     * Set only from a RESULT_OK ToS activity result; the create-account subclass treats an empty
     * value as ToS not yet accepted.
     */
    protected String mReadToken;
    protected String mConsentToken;
    /**
     * The most recent background task a subclass started; onStop reads it to cancel it.
     */
    protected AsyncTask lastTask;

    /**
     * Ties the ToS activity result back to onActivityResult; it is public and non-final, so
     * changing it changes both the launch and the check at once.
     */
    public static int TOS_REQUEST_CODE = 115;

    protected OOBETFASCommonView getTFACommonView()
    {
        return (OOBETFASCommonView) mView;
    }

    protected OOBECommonView getCommonView()
    {
        return (OOBECommonView) mView;
    }

    /**
     * Returns null instead of throwing when the view does not implement OOBETOSCommonView, so
     * onActivityResult skips ToS handling for such views.
     */
    protected OOBETOSCommonView getTOSCommonView()
    {
        OOBETOSCommonView retvalue = null;
        try
        {
            retvalue = (OOBETOSCommonView) mView;
        } catch (Exception ex) {}
        return retvalue;
    }

    /**
     * A context that is not an Activity always passes; only a finishing or destroyed Activity
     * returns false.
     */
    protected boolean canActivityAcceptUIChanges()
    {
        if(mContext instanceof Activity)
        {
            Activity thisActivity = ((Activity)mContext);
            if(thisActivity.isFinishing() || thisActivity.isDestroyed())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The result comes back under TOS_REQUEST_CODE to the host activity, and it reaches
     * onActivityResult here only if that activity passes it on.
     */
    protected void startTOSFlow(Activity activity)
    {
        // start ToS get service
        Intent service = new Intent(activity, TOSGetIntentService.class);
        activity.startService(service);

        // start ToS activity
        Intent TOSActivity = new Intent(activity, TermsOfConditionGDPRSimple.class);
        activity.startActivityForResult(TOSActivity, TOS_REQUEST_CODE);
    }

    public OOBECommonPresenter(Context context, OOBEView view)
    {
        super(context, view);
    }

    @Override
    public void onCreate()
    {
        // do nothing
    }

    @Override
    public void onResume()
    {
        // do nothing
    }

    @Override
    public void onDestroy()
    {
        // do nothing
    }

    @Override
    public void onStart()
    {
        // do nothing
    }

    @Override
    public void onPause()
    {
        // do nothing
    }

    /**
     * Cancels a running task only when the activity is finishing, so a plain stop lets the work
     * complete; cancel(true) also interrupts the worker thread, and the subclass's onPostExecute
     * checks isCancelled to skip UI updates.
     */
    @Override
    public void onStop()
    {
        if(mContext instanceof Activity)
        {
            Activity act = ((Activity)mContext);
            if(act.isFinishing())
            {
                if(lastTask != null && lastTask.getStatus().equals(AsyncTask.Status.RUNNING))
                {
                    // force quit the thread.
                    lastTask.cancel(true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Acts only on the ToS request code, and only when the view opts into automatic handling;
        // any other result is ignored here.
        if( getTOSCommonView() != null && getTOSCommonView().handleTosAutomatically() &&
                (requestCode == TOS_REQUEST_CODE))
        {
            if(resultCode == Activity.RESULT_OK)
            {
                mReadToken = TermsOfConditionGDPRSimple.extractReadToken(data);
                mConsentToken = TermsOfConditionGDPRSimple.extractConsentToken(data);

                onTOSAccepted();
            }
            else
            {
                // user did not accept the TOS
                getTOSCommonView().onTosDecline();
            }
        }
    }

    /**
     * Called once both tokens are stored; it is package-private and abstract, so subclasses must
     * sit in this package.
     */
    abstract void onTOSAccepted();

    /**
     * Returns the package of the first installed authenticator whose type equals the app's account
     * type, or null if there is none.
     */
    private String getAuthenticatorPackage()
    {
        String retval = null;
        AccountManager am = AccountManager.get(mContext);

        AuthenticatorDescription [] authenticators = am.getAuthenticatorTypes();
        for(AuthenticatorDescription authenticator: authenticators)
        {
            if(CommonConstants.getAccountType(mContext).equals(authenticator.type))
            {
                retval = authenticator.packageName;
                break;
            }
        }
        return retval;
    }

    /**
     * Returns null when no authenticator is found or its package is not installed, and "Unknown"
     * when the package exists but gives no label.
     */
    protected CharSequence getAuthenticatorPackageLabel()
    {
        CharSequence retval = null;

        String packageName = getAuthenticatorPackage();

        if(packageName != null)
        {
            PackageManager pm = mContext.getPackageManager();
            try
            {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                if (ai != null)
                {
                    retval = pm.getApplicationLabel(ai);
                }
                if(retval == null)
                    retval = "Unknown";
            }
            catch (PackageManager.NameNotFoundException e) { }
        }

        return retval;
    }

    /**
     * Fetches the user data for the session, adds the account through LoginUtils and waits up to
     * 3000 ms for its callback, then marks the account active and records the access token and
     * refresh time on the shared authentication model. It returns true or throws;
     * ConflictWithAccountManagerStorageException covers both a rejected add and a callback that
     * brings no account.
     */
    protected boolean getAndSaveUserCredential(AuthData authData)
        throws NotLoggedInException, InvalidTokenException, CopException, IOException, InterruptedException, ConflictWithAccountManagerStorageException
    {
        SynapseAuthenticationModel synapseAuthenticationModel = ModelCache.getInstance(mContext).getAuthenticationModel();

        // The marketing-consent lookup runs only when no cached answer exists, and any failure in
        // this block, including a bad OAuth blob, is caught and ignored so it does not stop the
        // account from being stored.
        try
        {
            Token token = synapseAuthenticationModel.decryptOauth(authData.getOAuthCredentials());
            if (MarketingItem.hasBeenShownMarketingConsentCache(mContext) == null)
            {
                MarketingItem.hasBeenShownMakertingConsent(mContext, token.accessToken);
            }
        }

        catch (Exception e) { }

        UserDataV7 ud = synapseAuthenticationModel.getUserDataV7(authData.getUuid(), authData.getSessionToken());
        // Stored in the static field before the account is added, so it stays set even if storage
        // below fails.
        Constants.cachedAccountData = ud;

        // we have all the login credentials now, now we have to put into the AccountManager
        CustomAccountLatch latch = new CustomAccountLatch();
        android.accounts.AccountManager am = (android.accounts.AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        if(!LoginUtils.addNewAccount(mContext, am, ud, authData, new OnAccountAddedListener()
        {
            @Override
            public void onAccountAdded(boolean success, Account account)
            {
                latch.success(account);
            }
        }))
        {
            // we failed to use the account manager
            throw new ConflictWithAccountManagerStorageException();
        }


        latch.await(3000, TimeUnit.MILLISECONDS);
        // The callback passes its account even on failure, so a null here covers both a failed add
        // and no callback within the wait.
        if(latch.getAccount() != null)
        {
            // we have the account, now set it to active
            LoginUtils.setAccountIsActive(am, latch.getAccount(), true, mContext.getPackageName());
        }
        else
        {
            // the account did not show up in time
            throw new ConflictWithAccountManagerStorageException();
        }

        // Decrypted again outside the try above, so a decryption failure at this point propagates
        // to the caller.
        Token tok = synapseAuthenticationModel.decryptOauth(authData.getOAuthCredentials());
        synapseAuthenticationModel.lastCopSessionRefresh = System.currentTimeMillis();
        synapseAuthenticationModel.lastAcessToken = tok.accessToken;

        return true;
    }
}
