package com.tallavik.cux.view;

/**
 * Account creation. Each failure type has its own callback, and onCreateAccountFailedGeneral
 * carries the server message.
 */
public interface OOBEiCreateAccountView extends OOBEEmailPasswordView {
    /**
     *
     * @return Razer ID input field contents.
     */
    String getRazerid();

    /**
     * Informs the view that the create account process has started.
     */
    void onCreateAccountStart();

    /**
     * Informs the view that the create account process was successful.
     */
    void onCreateAccountSuccess();

    /**
     * Informs the view that the email given is already taken. The user already exists.
     */
    void onCreateAccountFailedEmailTaken();

    /**
     * Informs the view that there was a failure during create account that requires the user to resubmit (generally
     * this likely a server error).
     */
    void onCreateAccountFailedGeneral(String errorMessage);

    /**
     * Informs the view that email validation failed, since the email given is invalid.
     */
    void onCreateAccountFailedInvalidEmail();

    /**
     * Informs the view that the Razer ID given is already taken.
     */
    void onCreateAccountFailedRazerIdTaken();

    /**
     * Informs the view that the Razer ID given contains invalid characters.
     */
    void onCreateAccountFailedRazerIdWithInvalidChars();
}
