/*
 * Wraps a response string as the exception message and adds no other data.
 */
package com.tallavik.android.synapsesdk;

public class UnableToExtactEmail extends Exception {

    public UnableToExtactEmail(String responseStr){
        super(responseStr);
    }
}
