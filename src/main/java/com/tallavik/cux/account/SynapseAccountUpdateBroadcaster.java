/*
 * Watches the system AccountManager for accounts of the app's account type and turns changes into
 * local broadcasts for added, removed and SSO-login events. A last-known list is seeded in the
 * constructor from a comma-separated SharedPreferences string plus the accounts present now. Each
 * update, from the listener or from checkForAccountUpdates, is diffed against that list by name,
 * one Intent is sent per difference, and then the list is replaced and saved. Receivers register
 * with getIntentFilter and read the Account from the shared extra key.
 */
package com.tallavik.cux.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.tallavik.cux.base.CommonConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SynapseAccountUpdateBroadcaster {
    private static final String TAG = "SynapseAccountUpdate";
    /**
     * Tag in each diff pair: ADDED marks names present only in the current list, REMOVED marks
     * names present only in the old list.
     */
    public enum DiffStatus {
        ADDED,
        REMOVED,
    }

    private AccountManager mAccountManager;
    /**
     * Snapshot from the previous update, compared by name in getAccountDiff and saved by
     * writeAccountsToDisk.
     */
    private ArrayList<Account> mLastKnownRazerAccounts = new ArrayList<>();

    private OnAccountsUpdateListener mOnAccountsUpdateListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            // The callback receives every account on the device, so only those matching the app's
            // account type are kept.
            ArrayList<Account> razerAccounts = new ArrayList<>();
            for (Account account : accounts) {
                if (account.type.equals(CommonConstants.getAccountType(mContext))) {
                    razerAccounts.add(account);
                }
            }

            // Sorting by name keeps the saved string in a stable order; the diff itself does not
            // depend on order.
            Collections.sort(razerAccounts, alphabeticalAccountsComparator);

            ArrayList<Pair<DiffStatus, Account>> diff = getAccountDiff(razerAccounts, mLastKnownRazerAccounts);
            parseAndSendDiff(diff);

            // The new list replaces the old reference, and trimToSize drops its spare capacity.
            mLastKnownRazerAccounts = razerAccounts;
            mLastKnownRazerAccounts.trimToSize();
            writeAccountsToDisk();
        }
    };

    /**
     * Orders by name only, using case-sensitive String.compareTo, so "Zed" sorts before "amy".
     */
    Comparator<Account> alphabeticalAccountsComparator = new Comparator<Account>() {
        @Override
        public int compare(Account o1, Account o2) {
            return o1.name.compareTo(o2.name);
        }
    };

    public SynapseAccountUpdateBroadcaster(Context context) {
        // The context is assigned first because getSystemService and getAccountType both need it.
        mContext = context;

        mAccountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);

        SharedPreferences prefs = mContext.getSharedPreferences("com.tallavik.cux.sharedprefs", Context.MODE_PRIVATE);

        // Read accounts from disk
        String accounts = prefs.getString("com.tallavik.mobilekit.account.list", "");
        // An empty string means nothing was stored. Splitting "" would give [""] and create an
        // account with an empty name.
        if (!accounts.isEmpty()) {
            // The trailing comma from writeAccountsToDisk leaves no empty element, because split
            // drops trailing empty strings: "a,b," gives ["a","b"].
            String[] splitAccounts = accounts.split(",");
            for (String accountName : splitAccounts) {
                mLastKnownRazerAccounts.add(new Account(accountName, CommonConstants.getAccountType(mContext)));
            }
        }

        // Add accounts that are found when App is opened
        for (Account account : mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext))) {
            // contains uses Account equality on name and type, which avoids duplicates. An account
            // added while the app was closed is merged here and gets no ADDED broadcast, while one
            // removed while closed stays in the list and is reported REMOVED on the next diff.
            if (!mLastKnownRazerAccounts.contains(account)) {
                mLastKnownRazerAccounts.add(account);
            }
        }
    }

    private Context mContext;

    public static final String RAZER_ACCOUNT_ADDED = "com.tallavik.mobilekit.account.added";
    public static final String RAZER_ACCOUNT_REMOVED = "com.tallavik.mobilekit.account.removed";
    public static final String RAZER_ACCOUNT_SSO_LOGIN = "com.tallavik.mobilekit.account.sso_login";

    /**
     * Matches all three actions this class sends, for use with
     * LocalBroadcastManager.registerReceiver.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RAZER_ACCOUNT_ADDED);
        intentFilter.addAction(RAZER_ACCOUNT_REMOVED);
        intentFilter.addAction(RAZER_ACCOUNT_SSO_LOGIN);
        return intentFilter;
    }

    public void checkForAccountUpdates() {
        // Arrays.asList gives a fixed-size list, which is sorted in place. Unlike the listener
        // path, mLastKnownRazerAccounts keeps the same ArrayList object through clear and addAll.
        List<Account> currentAccounts = Arrays.asList(mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext)));

        Collections.sort(currentAccounts, alphabeticalAccountsComparator);

        ArrayList<Pair<DiffStatus, Account>> diff = getAccountDiff(currentAccounts, mLastKnownRazerAccounts);
        parseAndSendDiff(diff);
        mLastKnownRazerAccounts.clear();
        mLastKnownRazerAccounts.addAll(currentAccounts);
        writeAccountsToDisk();
    }

    /**
     * Example: current [a, c] and old [a, b] give [(ADDED, c), (REMOVED, b)]. ADDED entries always
     * come first, in current-list order, then REMOVED entries in old-list order. Matching compares
     * names only, ignoring account type, using nested loops.
     */
    public ArrayList<Pair<DiffStatus, Account>> getAccountDiff(List<Account> currentAccounts, List<Account> oldAccounts) throws IllegalArgumentException {
        if (currentAccounts == null || oldAccounts == null) {
            throw new IllegalArgumentException("Can't diff a null list.");
        }

        ArrayList<Pair<DiffStatus, Account>> accountDiff = new ArrayList<>();

        for (Account currAccount : currentAccounts) {
            boolean stop = false;
            for (Account oldAccount : oldAccounts) {
                if (currAccount.name.equals(oldAccount.name)) {
                    stop = true;
                    break;
                }
            }
            if (stop) {
                continue;
            }
            accountDiff.add(new Pair<>(DiffStatus.ADDED, currAccount));
        }

        for (Account oldAccount : oldAccounts) {
            boolean stop = false;
            for (Account currAccount : currentAccounts) {
                if (oldAccount.name.equals(currAccount.name)) {
                    stop = true;
                    break;
                }
            }
            if (stop) {
                continue;
            }
            accountDiff.add(new Pair<>(DiffStatus.REMOVED, oldAccount));
        }
        return accountDiff;
    }

    /**
     * Sends one broadcast per diff entry, in diff order, so additions are sent before removals.
     */
    private void parseAndSendDiff(ArrayList<Pair<DiffStatus, Account>> diff) {
        for (Pair<DiffStatus, Account> d : diff) {
            Log.i(TAG, d.second.name + " - " + d.first.name());
            if (d.first == DiffStatus.ADDED) { // Account was added
                Log.i(TAG, "Sending ACCOUND_ADDED broadcast");
                sendAccountAddedIntent(d.second);
            } else { // Account removed
                Log.i(TAG, "Sending ACCOUND_REMOVED broadcast");
                sendAccountRemovedIntent(d.second);
            }
        }
    }

    /**
     * [a, b] is written as "a,b,", and an empty list is written as "", which the constructor reads
     * back as no accounts. apply() saves asynchronously.
     */
    private void writeAccountsToDisk() {
        StringBuilder sb = new StringBuilder();
        for (Account account : mLastKnownRazerAccounts) {
            sb.append(account.name);
            sb.append(",");
        }
        SharedPreferences prefs = mContext.getSharedPreferences("com.tallavik.cux.sharedprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.tallavik.mobilekit.account.list", sb.toString());
        editor.apply();
    }

    private void sendAccountAddedIntent(Account accountAdded) {
        Intent accountAddedIntent = new Intent(RAZER_ACCOUNT_ADDED);
        // All three intents use this same extra key, and the Account itself is Parcelable.
        accountAddedIntent.putExtra("com.tallavik.mobilekit.account.extra", accountAdded);
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(accountAddedIntent);
    }

    private void sendAccountRemovedIntent(Account accountRemoved) {
        Intent accountRemovedIntent = new Intent(RAZER_ACCOUNT_REMOVED);
        accountRemovedIntent.putExtra("com.tallavik.mobilekit.account.extra", accountRemoved);
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(accountRemovedIntent);
    }

    public void sendSSOLoginIntent(Account ssoAccount) {
        Intent ssoAccountIntent = new Intent(RAZER_ACCOUNT_SSO_LOGIN);
        ssoAccountIntent.putExtra("com.tallavik.mobilekit.account.extra", ssoAccount);
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(ssoAccountIntent);
    }

    public void initAccountListener() {
        try {
            // A null handler delivers callbacks on the main thread, and false means no callback is
            // made for the current accounts when registering. AccountManager throws
            // IllegalStateException when this listener is already added, which is printed and
            // otherwise ignored.
            mAccountManager.addOnAccountsUpdatedListener(mOnAccountsUpdateListener, null, false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void removeAccountListener() {
        mAccountManager.removeOnAccountsUpdatedListener(mOnAccountsUpdateListener);
    }
}
