/*
 * Static setup point for the library, called once with the application context. Every init
 * overload goes through initInternal, which creates the account-change broadcaster, records
 * display metrics, adds a log adapter, starts Fresco and loads the authentication model. Some
 * overloads also set the multiple-account flag in IntentFactory and remember the
 * ProfileNavActivity and AccountActivity classes that other code asks for. The activity lifecycle
 * hooks forward to the broadcaster and do nothing until init has run.
 */
package com.tallavik.cux;

import android.accounts.Account;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tallavik.cux.account.SynapseAccountUpdateBroadcaster;
import com.tallavik.cux.activity.account.AccountActivity;
import com.tallavik.cux.activity.profilenav.ProfileNavActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.utils.Utils;

public class CommonCore {

    /**
     * Process-wide state that stays null unless an init overload that takes these classes is
     * called.
     */
    private static Class<? extends ProfileNavActivity> mProfileNavClass;
    private static Class<? extends AccountActivity> mAccountClass;
    private static SynapseAccountUpdateBroadcaster mSynapseAccountUpdateBroadcaster;

    /**
     * Leaves multiple-account support off and registers no activity classes, so getProfileNavClass
     * and getAccountClass throw after this init.
     */
    public static void init(Context applicationContext) {
        init(applicationContext, false);
    }

    public static void init(Context applicationContext, boolean allowMultipleAccount) {
        IntentFactory.sSupportMutipleAccount = allowMultipleAccount;
        initInternal(applicationContext);
    }

    /**
     * This overload does not touch sSupportMutipleAccount, so the flag keeps its previous value,
     * and it leaves mAccountClass unset.
     */
    public static void init(Context applicationContext, Class<? extends ProfileNavActivity> profileNavClass) {
        initInternal(applicationContext);

        mProfileNavClass = profileNavClass;
    }

    public static void init(Context applicationContext,
                            Class<? extends ProfileNavActivity> profileNavClass,
                            Class<? extends AccountActivity> accountClass) {
        init(applicationContext, profileNavClass, accountClass, false);
    }

    public static void init(Context applicationContext,
                            Class<? extends ProfileNavActivity> profileNavClass,
                            Class<? extends AccountActivity> accountClass,
                            boolean multipleAccountSupport) {
        IntentFactory.sSupportMutipleAccount = multipleAccountSupport;
        initInternal(applicationContext);

        mProfileNavClass = profileNavClass;
        mAccountClass = accountClass;
    }

    /**
     * Every init overload calls this, and each call replaces mSynapseAccountUpdateBroadcaster with
     * a new instance.
     */
    public static void initInternal(Context applicationContext) {
        mSynapseAccountUpdateBroadcaster = new SynapseAccountUpdateBroadcaster(applicationContext);
        Utils.setDisplayMetrics(applicationContext.getResources().getDisplayMetrics());
        Logger.addLogAdapter(new AndroidLogAdapter());
        Fresco.initialize(applicationContext);
        // Called only for its effect; the returned model is discarded.
        ModelCache.getInstance(applicationContext).getAuthenticationModel();
    }

    public static void onActivityResume() {
        if (mSynapseAccountUpdateBroadcaster != null) {
        }
    }

    /**
     * Turns an SSO login into a local broadcast that receivers using the broadcaster's intent
     * filter can pick up. Before init this does nothing.
     */
    public static void onSSOLogin(Account ssoAccount) {
        if (mSynapseAccountUpdateBroadcaster != null) {
            mSynapseAccountUpdateBroadcaster.sendSSOLoginIntent(ssoAccount);
        }
    }

    /**
     * Paired with onActivityStop: start attaches the AccountManager listener and stop detaches it,
     * so live account updates arrive only while an activity is started.
     */
    public static void onActivityStart() {
        if (mSynapseAccountUpdateBroadcaster != null) {
            mSynapseAccountUpdateBroadcaster.initAccountListener();
        }
    }

    public static void onActivityStop() {
        if (mSynapseAccountUpdateBroadcaster != null) {
            mSynapseAccountUpdateBroadcaster.removeAccountListener();
        }
    }

    /**
     * Throws unless an init overload that takes profileNavClass has run. The single-Context
     * overloads never set it.
     */
    public static Class<? extends ProfileNavActivity> getProfileNavClass() {
        if (mProfileNavClass == null) {
            throw new RuntimeException("ProfileNavActivity Class not set in CommonCore!");
        }

        return mProfileNavClass;
    }

    public static Class<? extends AccountActivity> getAccountClass() {
        if (mAccountClass == null) {
            throw new RuntimeException("AccountActivity class not set in CommonCore!");
        }

        return mAccountClass;
    }
}
