package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.LoginResponse;

/**
 * An exception that holds the registration key that indicates that the login ID
 * is not verified yet. <br>
 *
 *
 */
public class LoginIDNotVerifiedException extends LoginCopException {

	private static final long serialVersionUID = -950171774250886835L;

	/**
	 * Creates a Login ID Not Verified Exception
	 *
	 * @param loginResponse
	 */
	public LoginIDNotVerifiedException(LoginResponse loginResponse) {
		// The parent constructor takes the registration key from the response.
		super(loginResponse);
	}

	/**
	 * Creates a login exception with no data
	 */
	public LoginIDNotVerifiedException() {
	}

	/**
	 * Creates a login exception with the given registration key
	 *
	 * @param registractionKey
	 */
	public LoginIDNotVerifiedException(String registractionKey) {
		// Only the key is set here; no response data is stored.
		m_registrationKey = registractionKey;
	}
}
