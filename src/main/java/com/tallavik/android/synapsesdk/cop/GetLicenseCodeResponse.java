package com.tallavik.android.synapsesdk.cop;

/**
 * The same AppList reply as a license post.
 */
public class GetLicenseCodeResponse extends PostLicenseCodeResponse
{
}
