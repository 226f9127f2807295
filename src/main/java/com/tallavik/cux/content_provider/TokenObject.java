package com.tallavik.cux.content_provider;

/**
 * Token Object that can be returned to another app file.
 */

public class TokenObject {
    public String accessToken;
    public String refreshToken;
    public String[] grantedScopes;
    public long expiryTime;

}
