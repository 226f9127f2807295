package com.tallavik.cux.view;

/**
 * Single sign-in through Twitch, Google or Facebook. The provider-specific start callbacks say
 * which provider is in use.
 */
public interface OOBEiSSIView extends OOBETOSCommonView{
    /**
     * Informs the view that the Twitch account could not be retrieved during SSI.
     */
    void onSSIFailedToGetTwitchAccount();

    /**
     * Informs the view that the Google account could not be retrieved during SSI.
     */
    void onSSIFailedToGetGoogleAccount();

    /**
     * Informs the view that an email address was not present through SSI.
     */
    void onSSIFailedEmailNotPresent();
    /**
     * Called when the provider is treated as unverified.
     */
    void onSSIFailedUnverifiedProvider();

    /**
     * Informs the view that the Facebook App is not published publicly. This means that the email address
     * result given was a facebook specific unique value.
     */
    void onSSIFailedFacebookAppNotPublishedPublicly();

    /**
     * Informs the view that there was a general error, and the request needs to be retried.
     */
    void onSSIFailedGeneral(String errorMessage);

    /**
     * Informs the view that a SSI login has started successfully.
     */
    void onSSIStart();
    /**
     * Carries the email, the two provider names and the value named oauth_verifier.
     */
    void onSSIConflict(String email, String provider1, String provider2, String oauth_verifier);

    /**
     * Informs the view that SSI has successfully completed.
     */
    void onSSISuccess();

    /**
     * Informs the view that the provider being used is Twitch.
     */
    void onTwitchStart();

    /**
     * Informs the view that the provider being used is Google.
     */
    void onGoogleStart();

    /**
     * Informs the view that the provider being used is Facebook.
     */
    void onFacebookStart();

    /**
     * Informs the view that the user has declined TOS - with SSI.
     */
    void onSSIFailedUserDeclined();
}
