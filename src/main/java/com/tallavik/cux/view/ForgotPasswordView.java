/*
 * Contract for reading the email and reporting an invalid email, button state, the reset link
 * outcome, an unknown user and no network.
 */
package com.tallavik.cux.view;

public interface ForgotPasswordView extends View {
    void onEmailInvalid();
    String getEmail();
    void enableSendEmailButton(boolean enable);
    void resetLinkSent();
    void resetLinkFailed();
    void userNotFound();
    void noNetwork();
}
