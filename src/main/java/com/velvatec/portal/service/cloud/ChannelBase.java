/*
 * Contract shared by the HTTP and Bluetooth transports: send one request, report its outcome
 * through the listener.
 */
package com.velvatec.portal.service.cloud;

import java.util.Map;

public interface ChannelBase {
    void sendRequest(String verb, String url, Map<String, String> headers, String jsonData, RestServiceListener listener);
}
