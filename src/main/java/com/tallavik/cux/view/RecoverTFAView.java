/*
 * Contract for progress and outcomes of sending the recovery email and resending the SMS, plus
 * errors.
 */
package com.tallavik.cux.view;

public interface RecoverTFAView {
    void error(String message);
    void sendEmailShowProgress();
    void sendEmailHideProgress();
    void sendEmailSuccessful();
    void resendSMSShowProgress();
    void resendSMSHideProgress();
    void resendSMSSuccessful(String statusMessage);
}
