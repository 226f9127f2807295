package com.tallavik.android.synapsesdk.cop;

/**
 * A sign-up reply: User/registration-key, read as in a login reply.
 */
public class RegisterResponse extends LoginResponse
{
}
