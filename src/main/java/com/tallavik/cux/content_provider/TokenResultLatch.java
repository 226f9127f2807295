/*
 * A CountDownLatch that also carries one token request's outcome, set before countdown and read
 * after await returns.
 */
package com.tallavik.cux.content_provider;

import java.util.concurrent.CountDownLatch;

/**
 * Token result countdown latch public class.
 */

public class TokenResultLatch extends CountDownLatch {
    public String accessToken;
    public String refreshToken;
    public String error;
    public String[] acceptedScopes;
    public long expiryTime;

    public TokenResultLatch(int count) {
        super(count);
    }
}
