/*
 * Exception whose only content is the message string given to its constructor.
 */
package com.tallavik.android.synapsesdk;

public class UnknownException extends Exception {

    public UnknownException(String message){
        super(message);
    }

}
