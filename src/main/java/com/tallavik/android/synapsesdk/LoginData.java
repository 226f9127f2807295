package com.tallavik.android.synapsesdk;

/**
 * Login data is used to get the information about the login ID.
 *
 *
 */
public class LoginData {

	/**
	 * Username
	 */
	public String Login;

	/**
	 * Determines if the login ID is verified
	 */
	public boolean Verified;

	/**
	 * determines if the login ID is the primary
	 */
	public boolean Primary;

	/**
	 * Login creation time stamp
	 */
	public long createdTS;

	/**
	 * Determines if the login ID is the current login being used
	 */
	public boolean currentLogin;

	/**
	 * Creates a Login data with empty information
	 */
	public LoginData() {
		// Primary, createdTS and currentLogin stay at false and 0 here.
		Login = "";
		Verified = false;
	}

	/**
	 * Creates a login data with the given id name and verification value
	 *
	 * @param email
	 * @param verified
	 */
	public LoginData(String email, boolean verified) {
		this.Login = email;
		this.Verified = verified;
		this.Primary = false;
	}

	public LoginData(String email, boolean verified, boolean primary) {
		// createdTS defaults to 0 and currentLogin to false.
		this(email, verified, primary, 0, false);
	}

	/**
	 * Creates a Login data with the given id name, primary value, creation time
	 * and if current account or not
	 *
	 * @param currentLogin
	 * @param createdTS
	 */
	public LoginData(String email, boolean verified, boolean primary, long createdTS, boolean currentLogin) {
		this.Login = email;
		this.Verified = verified;
		this.Primary = primary;
		this.createdTS = createdTS;
		this.currentLogin = currentLogin;
	}

	/**
	 * comparison using the Login name
	 */
	@Override
	public boolean equals(Object o) {
		// Equality uses only Login, case-sensitively. Verified, Primary, createdTS and
		// currentLogin are ignored. The other object's Login must not be null.
		if (o instanceof LoginData)
			return ((LoginData) o).Login.equals(Login);

		return false;
	}

	@Override
	public int hashCode() {
		return Login == null ? 0 : Login.hashCode();
	}

	@Override
	public String toString() {
		return "LoginData [Login=" + Login + ", Verified=" + Verified + "]";
	}
}
