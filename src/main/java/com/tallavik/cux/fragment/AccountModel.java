/*
 * Takes a snapshot of one system account's stored user data, read from AccountManager once at
 * construction; the public fields are not refreshed afterwards.
 */
package com.tallavik.cux.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.tallavik.android.synapsesdk.UserDataV7;

public class AccountModel
{
    /**
     * Holds the same SSO id value as razerId.
     */
    public String key;
    public String avatarUrl;
    public String refreshToken;
    public String clientId;
    public String razerId;
    public String email;
    /**
     * Selection flag read and written by AccountRecyclerView to highlight a row.
     */
    public boolean selected;

    /**
     * Here the email is the account name.
     */
    public AccountModel(Context context, AccountManager am, Account account) {
        key = am.getUserData(account, "com.tallavik.account.sso.id");
        avatarUrl = am.getUserData(account, "com.tallavik.account.user_data_avatar_url");
        refreshToken = am.getUserData(account, "com.tallavik.account.sso.refresh_token");
        am.getUserData(account, "com.tallavik.account.session_token");
        clientId = am.getUserData(account, "com.tallavik.account.oauth.client_id");
        razerId = am.getUserData(account, "com.tallavik.account.sso.id");
        email = account.name;
    }

    /**
     * Takes the email from the parsed user data's primary email login instead of the account name.
     * A null userDataV7 or primary email throws here, which AccountListFragment catches and then
     * falls back to the other constructor.
     */
    public AccountModel(Context context, AccountManager am, Account account, UserDataV7 userDataV7) {
        key = am.getUserData(account, "com.tallavik.account.sso.id");
        avatarUrl = am.getUserData(account, "com.tallavik.account.user_data_avatar_url");
        refreshToken = am.getUserData(account, "com.tallavik.account.sso.refresh_token");
        am.getUserData(account, "com.tallavik.account.session_token");
        clientId = am.getUserData(account, "com.tallavik.account.oauth.client_id");
        razerId = am.getUserData(account, "com.tallavik.account.sso.id");
        email = userDataV7.GetPrimaryEmail().Login;
    }
}
