/*
 * Contract for reading the entered email and reporting progress, save, removal, network and error
 * outcomes.
 */
package com.tallavik.cux.view;

public interface ChangeEmailView extends View{
    void unauthorized();
    String emailValue();
    void showProgress();
    void hideProgress();
    void saved(String email);
    void removed();
    void noNetwork();
    void onError(String error);
}
