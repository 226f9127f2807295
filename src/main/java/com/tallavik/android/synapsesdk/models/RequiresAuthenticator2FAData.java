/*
 * Result payload for authenticator-based two-factor sign-in, holding the auth id, email and
 * remaining code count fixed by the constructor.
 */
package com.tallavik.android.synapsesdk.models;

public class RequiresAuthenticator2FAData implements Data {
    private String authId;
    private String email;
    private int remainingCodes;

    public RequiresAuthenticator2FAData(String authId, String email, int remainingCodes) {
        this.authId = authId;
        this.email = email;
        this.remainingCodes = remainingCodes;
    }

    public String getAuthId() {
        return authId;
    }

    public String getEmail() {
        return email;
    }

    public int getRemainingCodes() {
        return remainingCodes;
    }
}
