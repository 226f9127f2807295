/*
 * Exception whose only content is the message string given to its constructor.
 */
package com.tallavik.android.synapsesdk;

public class UnauthorizedException extends Exception {

    public UnauthorizedException(String mesage){
        super(mesage);
    }
}
