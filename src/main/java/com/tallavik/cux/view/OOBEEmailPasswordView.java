package com.tallavik.cux.view;

/**
 * Every implementer also inherits the TOS, TFA and no-network callbacks through OOBETOSCommonView.
 */
public interface OOBEEmailPasswordView extends OOBETOSCommonView {
    /**
     * Retrieve email field
     * @return current value of email text input field.
     */
    String getEmail();

    /**
     * Retrieve password field
     * @return current value of password input field.
     */
    String getPassword();

    /**
     * If this view can provide a SSI link key.
     * @return SSI linkKey or null if this view does not need a linkKey.
     */
    String getSSILinkKey();

    /**
     * Inform View that email input field has invalid value.
     */
    void onEmailInvalid();

    /**
     * Inform view that password input field has invalid value.
     */
    void onPasswordInvalid();
}
