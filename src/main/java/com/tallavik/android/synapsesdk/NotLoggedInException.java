package com.tallavik.android.synapsesdk;

/**
 * No signed-in user, or the saved credentials could not sign in again.
 */
public class NotLoggedInException extends Exception {

    public NotLoggedInException() {
        super();
    }
}
