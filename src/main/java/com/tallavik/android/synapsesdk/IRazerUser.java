package com.tallavik.android.synapsesdk;

import android.accounts.Account;

import com.tallavik.android.synapsesdk.cop.Token;

/**
 * The signed-in user as the requests see it: server id, session token and OAuth token.
 */
public interface IRazerUser {
    String GetId();

    String GetToken();

    String GetUsername();

    String GetServerIp();

    Account GetAccount();

    boolean IsOnline();

    Token GetOAuthToken();
}
