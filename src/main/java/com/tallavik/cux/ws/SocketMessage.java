package com.tallavik.cux.ws;

/**
 * Name should be self explanatory. Will return a socket payload needed by the websocket protocol
 */
public abstract class SocketMessage {

    /**
     * Returns the exact text frame that is sent over the socket.
     */
    public abstract String getSocketPayload();
}
