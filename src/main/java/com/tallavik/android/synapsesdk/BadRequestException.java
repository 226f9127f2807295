/*
 * Checked exception for a malformed request, always carrying the same fixed message.
 */
package com.tallavik.android.synapsesdk;

public class BadRequestException extends Exception {
    private static final long serialVersionUID = 5125412514441L;

    public BadRequestException() {
        super("Request was malformed.");
    }
}
