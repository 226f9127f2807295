package com.tallavik.android.synapsesdk.cop;

/**
 * A password reset reply carries only its status.
 */
public class PasswordResetResponse extends CopResponse
{
}
