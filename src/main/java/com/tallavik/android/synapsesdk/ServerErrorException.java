/*
 * Exception for a failed server request, holding either a fixed default message or the given
 * response text.
 */
package com.tallavik.android.synapsesdk;

public class ServerErrorException extends Exception {

	private static final long serialVersionUID = 1251672472341L;

	public ServerErrorException() {
		super("Server error during request.");
	}

	public ServerErrorException(String response) {
		super(response);
	}
}
