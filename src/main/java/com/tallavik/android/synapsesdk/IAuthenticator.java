/*
 * Declares the account operations an authenticator offers: listing and adding accounts, signing
 * in, refreshing and confirming credentials, and changing the password. AuthenticatorFactory
 * returns null for NONE instead of an instance, so a caller must check for an authenticator before
 * using one.
 */
package com.tallavik.android.synapsesdk;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * An account store that can sign the user in (see CommsAuthenticator).
 */
public interface IAuthenticator {
    boolean HasAuthenticator();

    void GetAuthenticatorVersion();

    void SetAuthenticatorIcon(int resourceId);

    void SetAuthenticatorIcon(Bitmap icon);

    Account[] GetAccounts();

    void AddAccount(Activity activity) throws OperationCanceledException, AuthenticatorException, IOException;

    boolean Login(Account account, Activity activity) throws OperationCanceledException, AuthenticatorException, IOException;

    boolean TryAutoLogin(Activity activity);

    void ClearSavedCredentials();

    /**
     * Both overloads report their outcome as a RefreshTokenResponse value rather than by throwing.
     */
    RefreshTokenResponse RefreshToken(Activity activity);

    RefreshTokenResponse RefreshToken();

    boolean ConfirmCredentials(Activity activity, String cred);

    void ChangePassword(Activity activity, IRazerUser currentUser) throws NotLoggedInException, OperationCanceledException, AuthenticatorException, IOException;
}
