/*
 * Contract for supplying the email to resend to and reporting the resend result.
 */
package com.tallavik.cux.view;

import com.tallavik.cux.model.SynapseAuthenticationModel;

public interface VerifyAccountView extends View {
    String emailToResend();
	void verificationResent();
	void verificationResendFailed(SynapseAuthenticationModel.Status status);
}
