package com.tallavik.android.synapsesdk.cop;

/**
 * A merge reply: User/ID of the merged account, read as in a login reply.
 */
public class AccountMergeResponse extends LoginResponse
{
}
