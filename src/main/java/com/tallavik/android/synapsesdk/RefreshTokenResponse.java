/*
 * Outcomes a token refresh can report, as returned by IAuthenticator.RefreshToken.
 */
package com.tallavik.android.synapsesdk;

public enum RefreshTokenResponse {
    SUCCESS,
    FAILED,
    FAILED_NEED_ACTIVITY,
    FAILED_NO_NETWORK,
    FAILED_PASSWORD_MISMATCH
}
