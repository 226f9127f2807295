/*
 * Login contract built on the email/password getters and the base View. The presenter reports
 * success, a failure status, no network, a 2FA prompt with its data, and low or new backup codes.
 * It also passes ToS tokens to show, errors, an unreadable email, ssiConflict details and sso
 * success.
 */
package com.tallavik.cux.view;

import com.tallavik.android.synapsesdk.models.Data;
import com.tallavik.cux.model.SynapseAuthenticationModel;

import java.util.ArrayList;

public interface LoginView extends EmailPasswordView, View {
    void onLoginSuccess();
    void onLoginFailed(SynapseAuthenticationModel.Status status);
    void noNetwork();
    void show2FaDialog(Data data );
    void lowBackupCodes(int backupCodesCount, String email, String token);
    void showBackupCodes(ArrayList<String> backupCodes);
    void showError(String error);
    void hideErrorMessage();
    void showTOS(String tosToReadToken, String tosFinalToken);
    void unableToExtractEmail();
    void ssiConflict(String email, String provider1, String provider2, String token);
    void ssoLoginSuccess();
}
