/*
 * Callbacks for each password text change and for a validation flag.
 */
package com.tallavik.cux.view;

public interface EmailPasswordFieldsValidation {
    void onPasswordTextChanged(String password);
    void onValidationUpdated(boolean isUpdated);
}
