/*
 * Checked exception whose only content is the message passed to Exception's constructor.
 */
package com.tallavik.cux.model;

public class InvalidRazerIdCharsException extends Exception{

    public InvalidRazerIdCharsException(String message) {
        super(message);
    }
}
