package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.LoginResponse;

/**
 * Exception thrown by an error during the login process that carries the
 * registration key returned by the login response. <br>
 *
 *
 */
public class LoginCopException extends CopException {
	/**
	 * Key used to verify registration
	 */
	protected String m_registrationKey;

	/**
	 * Creates a login exception with empty data
	 */
	public LoginCopException() {
	}

	/**
	 * Creates a login exception with the given data
	 *
	 * @param loginResponse
	 */
	public LoginCopException(LoginResponse loginResponse) {
		super(loginResponse);
		// The key is read once, here, and a null loginResponse throws. The no-argument constructor
		// leaves the key null.
		m_registrationKey = loginResponse.GetRegistrationKey();
	}

	/**
	 * Gets the registration key
	 *
	 * @return the registration key
	 */
	public String GetRegistrationKey() {
		return m_registrationKey;
	}
}
