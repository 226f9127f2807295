package com.tallavik.android.synapsesdk;

/**
 * The session token was refused by the server (error 4114); callers refresh it and retry.
 */
public class InvalidTokenException extends Exception {

    public InvalidTokenException() {
        super();
    }
}
