/*
 * Checked exception, with or without a detail message, signalling an invalid access token.
 */
package com.tallavik.android.synapsesdk;

public class InvalidAccessTokenException extends Exception {

	private static final long serialVersionUID = -950171774250886835L;

	public InvalidAccessTokenException() {
		super();
	}

	public InvalidAccessTokenException(String detailMessage) {
		super(detailMessage);
	}
}
