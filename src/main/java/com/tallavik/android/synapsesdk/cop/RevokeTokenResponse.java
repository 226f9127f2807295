package com.tallavik.android.synapsesdk.cop;

/**
 * A revoke reply has the shape of a token reply (JSON, or an OAuth error).
 */
public class RevokeTokenResponse extends TokenResponse
{
}
