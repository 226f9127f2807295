package com.tallavik.cux.view;

/**
 * Login flow. onLoginStart comes before exactly one of the success or failure callbacks.
 */
public interface OOBEiLoginView extends OOBEEmailPasswordView {
    /**
     * Informs the view that the login process has started.
     */
    void onLoginStart();

    /**
     * Informs the view that the login process was successful.
     */
    void onLoginSuccess();

    /**
     * Informs the view that the login failed since the email password combo was wrong.
     */
    void onLoginFailureInvalidCredentials();

    /**
     * When there are too many failed attempts to logging in, this view is called and the user
     * is temporarily banned until further notice.
     */
    void onLoginFailureTemporarilyBanned();

    /**
     * Informs the view that there was a failure during login that requires the user to resubmit (generally
     * this likely a server error).
     */
    void onLoginFailedGeneral(String errorMessage);
}
