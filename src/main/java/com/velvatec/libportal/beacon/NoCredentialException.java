/*
 * Checked exception whose message is always "No credential.".
 */
package com.velvatec.libportal.beacon;

public class NoCredentialException extends Exception
{
    public NoCredentialException()
    {
        super("No credential.");
    }
}
