/*
 * Contract for toggling the progress bar and the submit button and for reporting no network.
 */
package com.tallavik.cux.view;

public interface FeedbackView extends View {
    void showProgressBar();
    void hideProgressBar();
    void disableSubmitButton();
    void enableSubmitButton();
    void noNetwork();
}
