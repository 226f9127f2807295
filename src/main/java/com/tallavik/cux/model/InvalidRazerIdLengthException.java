/*
 * Checked exception carrying just the caller's message, handed to Exception's constructor.
 */
package com.tallavik.cux.model;

public class InvalidRazerIdLengthException extends Exception{

    public InvalidRazerIdLengthException(String message) {
        super(message);
    }
}
