/*
 * Contract for reading the current and new passwords and reporting progress, the saved message, a
 * wrong current password, unauthorized, no network or errors.
 */
package com.tallavik.cux.view;

public interface ChangePasswordView extends View {
    void unauthorized();
    void invalidCurrentPassword();
    String existingPasswordValue();
    String newPasswordValue();
    void showProgress();
    void hideProgress();
    void saved(String message);
    void noNetwork();
    void onError(String error);
}
