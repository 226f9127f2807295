/*
 * Authentication failure raised as a CopException, built either from a CopResponse or from a plain
 * error message.
 */
package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.CopResponse;

public class AuthenticationException extends CopException {
    private static final long serialVersionUID = -950171774250886835L;

    public AuthenticationException(CopResponse copResponse) {
        super(copResponse);
    }

    public AuthenticationException(String error) {
        super(error);
    }
}
