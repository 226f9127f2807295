/*
 * Carries a numeric status code from a WS response along with the message. The no-argument form
 * leaves the code at 0, and toString prints both the code and the message.
 */
package com.tallavik.android.synapsesdk;

/**
 * Exception caused by WS response's status code.
 */
public class WSException extends Exception {

    public int code;

    public WSException(int code, String message) {
        super(message);
        this.code = code;
    }

    public WSException() {
        super();
    }

    public int getErrorCode(){
        return code;
    }

    @Override
    public String toString() {
        return "StatusCode:" + code + ", message:" + this.getMessage();
    }
}
