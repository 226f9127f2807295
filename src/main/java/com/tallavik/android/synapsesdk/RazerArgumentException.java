package com.tallavik.android.synapsesdk;

/**
 * A user data value out of its allowed range, named by field. Unchecked, so setters may throw it
 * undeclared.
 */
public class RazerArgumentException extends RuntimeException {

    public RazerArgumentException(String field, String message) {
        super(field + ": " + message);
    }
}
