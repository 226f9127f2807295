package com.tallavik.cux.custom;

/**
 * A result code with an optional message, e.g. the outcome of a password reset.
 */
public class Status<T> {
    public T status;
    public String message;

    public Status(T status) {
        this(status, null);
    }

    public Status(T status, String message) {
        this.status = status;
        this.message = message;
    }
}
