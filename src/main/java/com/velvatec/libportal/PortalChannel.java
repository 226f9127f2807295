/*
 * Sends REST-style requests to a device: a one-letter verb code, a URI, headers and a JSON
 * parameter string go in, and the outcome comes back as a status and result text on
 * ChannelRequestListener. newInstance wraps a Portal in PortalChannelImpl.
 */
package com.velvatec.libportal;

import java.util.Map;

/**
 * Send plain text REST HTTP Request through SMDS
 */
public abstract class PortalChannel {
    public static final String VERB_GET_ABBREV       = "G";
    public static final String VERB_POST_ABBREV      = "P";
    public static final String VERB_PUT_ABBREV       = "T";
    public static final String VERB_DELETE_ABBREV    = "D";

    /**
     * Negative codes are produced locally; otherwise the listener receives the status read from
     * the response.
     */
    public static final int FAIL         = -1;
    public static final int FAIL_TIMEOUT = -2;
    public static final int SYNTAX_ERROR    = -3;

    public interface ChannelRequestListener {
        void onRequestResult(int status, String result);
    }

    public static PortalChannel newInstance(Portal portal) {
        return new PortalChannelImpl(portal);
    }

    public abstract void sendRequest(String requestVerb, String requestUri,
                                     Map<String, String> requestHeaders, String requestParam, ChannelRequestListener listener);
}
