/*
 * Holds one user's authentication result (identifiers, session token, registration key, SSO and
 * OAuth credentials, login type, last login time and an optional OTP token) as a Data callback
 * payload. Each value is set only by a constructor and read back unchanged through its getter.
 */
package com.tallavik.android.synapsesdk.models;

public class AuthData implements Data {
    private String mUuid;
    private String mSessionToken;
    private String mRegistrationKey;
    private String mSSOCredentials;
    private String mOAuthCredentials;
    private String mOAuthLoginType;
    private long mLastLoginTimeMs;
    private String mOTPToken;

    /**
     * This constructor leaves mOTPToken unset, so getOTPToken returns null for objects built this
     * way.
     */
    public AuthData(String uuid, String sessionToken, String registrationKey, String ssoCredentials, String oAuthCredentials, String oAuthLoginType, long lastLoginTimeMs) {
        mUuid = uuid;
        mSessionToken = sessionToken;
        mRegistrationKey = registrationKey;
        mSSOCredentials = ssoCredentials;
        mOAuthCredentials = oAuthCredentials;
        mOAuthLoginType = oAuthLoginType;
        mLastLoginTimeMs = lastLoginTimeMs;
    }

    /**
     * Same as the seven-argument constructor, but it also stores the OTP token.
     */
    public AuthData(String uuid, String sessionToken, String registrationKey, String ssoCredentials, String oAuthCredentials, String oAuthLoginType, long lastLoginTimeMs, String otpToken) {
        mUuid = uuid;
        mSessionToken = sessionToken;
        mRegistrationKey = registrationKey;
        mSSOCredentials = ssoCredentials;
        mOAuthCredentials = oAuthCredentials;
        mOAuthLoginType = oAuthLoginType;
        mLastLoginTimeMs = lastLoginTimeMs;
        mOTPToken = otpToken;
    }

    public String getOTPToken() {
        return mOTPToken;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public String getRegistrationKey() {
        return mRegistrationKey;
    }

    public String getSSOCredentials() {
        return mSSOCredentials;
    }

    public String getOAuthCredentials() {
        return mOAuthCredentials;
    }

    public String getOAuthLoginType() {
        return mOAuthLoginType;
    }

    public long getLastLoginTimeMs() { return mLastLoginTimeMs; }
}
