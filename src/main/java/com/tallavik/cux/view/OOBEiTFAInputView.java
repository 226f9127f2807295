package com.tallavik.cux.view;

import java.util.ArrayList;

/**
 * TFA code entry. onTFAResendStart and onTFAResendEnd bracket each resend attempt.
 */
public interface OOBEiTFAInputView extends OOBECommonView {
    /**
     * Retrieve input code field contents.
     */
    String getCode();

    /**
     * Retrieve TFA linkKey.
     */
    String getLinkKey();

    /**
     * Informs the view that the TFA login has started.
     */
    void onTFALoginStart();

    /**
     * Informs the view that the TFA login was successful.
     */
    void onTFALoginSuccess(String backupCodeAlert);

    /**
     * Informs the view that the TFA login was successful but the backup codes are running low.
     */
    void onTFALoginSuccessButLowBackupCodes(String backupCodeAlert, int alertCount);

    /**
     * Informs the view that there was an invalid code used.
     */
    void onTFAFailedInvalidCode();

    /**
     * Informs the view that there was a failure during TFA login that requires the user to resubmit. (general server error)
     */
    void onTFAFailedGeneral(String errorMessage);

    /**
     * Informs the view that the resend TFA resend process has started.
     */
    void onTFAResendStart();

    /**
     * Informs the view that the resending TFA was successful.
     */
    void onTFAResendSMSSuccess();

    /**
     * Informs the view that the resending TFA is done processing.
     */
    void onTFAResendEnd();

    /**
     * Inform the view that the new backup codes generated.
     */
    void onTFAGenerateNewBackCodesSuccess(ArrayList<String> backupCodes);
}
