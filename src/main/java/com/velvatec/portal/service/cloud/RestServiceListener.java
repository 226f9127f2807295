/*
 * Callback receiving a request's status code, negative on local failure, and its body text.
 */
package com.velvatec.portal.service.cloud;

public interface RestServiceListener {
    void onRequestResult(int status, String content);
}
