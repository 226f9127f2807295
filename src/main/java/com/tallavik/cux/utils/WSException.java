/*
 * Checked exception that carries a numeric status code with its message; the no-argument
 * constructor leaves code 0 and the message null.
 */
package com.tallavik.cux.utils;

public class WSException extends Exception {
    public int code;

    public WSException(int code, String message) {
        super(message);
        this.code = code;
    }

    public WSException() {

    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return "StatusCode:" + code + ", message:" + getMessage();
    }
}
