/*
 * Contract for reporting switch success, errors, no network or an unauthorized account, and for
 * supplying the landing intent.
 */
package com.tallavik.cux.view;

import android.accounts.Account;
import android.content.Intent;

public interface SSOSwitchView {
    void success();
    void onError(String error);
    void noNetwork();
    void unAuthorized(Account account);
    Intent getLandingActivityIntent();
}
