/*
 * Exception whose only content is the message string given to its constructor.
 */
package com.tallavik.android.synapsesdk;

public class UsageException extends Exception {
	
	public UsageException(String message) {
        super(message);
    }
}
