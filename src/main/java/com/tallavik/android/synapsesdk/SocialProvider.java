/*
 * Names the social account providers the SDK tells apart.
 */
package com.tallavik.android.synapsesdk;

public enum SocialProvider {
    FACEBOOK,
    SKYPE
}
