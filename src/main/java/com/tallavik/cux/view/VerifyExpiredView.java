/*
 * Inherits every LoginView callback and adds still-unverified and verification resend outcomes.
 */
package com.tallavik.cux.view;

import com.tallavik.cux.model.SynapseAuthenticationModel;

public interface VerifyExpiredView extends LoginView {
    void stillUnverified();
	void verificationResent();
	void verificationResendFailed(SynapseAuthenticationModel.Status status);
}
