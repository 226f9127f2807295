package com.tallavik.android.synapsesdk;

/**
 * The stored refresh token is missing, aged out or refused; the user must sign in again.
 */
public class InvalidRefreshTokenException extends Exception {

    public InvalidRefreshTokenException() {
        super();
    }
}
