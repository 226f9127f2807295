/*
 * Drives the Twitch sign-in on the start screen with two taps of the Twitch button. The first
 * redirect carries an error, and the test expects a snackbar and a hidden web view. The second
 * redirect carries an access token in its fragment and must reach the main screen. The remote
 * config supplies the redirect URI that the page's web view client watches. The linked social
 * account ties the token twitch-token-ada to AppWorld.EMAIL. A shadow replaces the circular reveal
 * with a plain animator so the page can open under Robolectric.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.razer.wifi.R;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.model.SynapseAuthenticationConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.signin.ShadowXml;

/**
 * Registers ShadowXml together with PlainReveal for every test in this class.
 */
@Config(shadows = {ShadowXml.class, TwitchSignInJobTest.PlainReveal.class})
public class TwitchSignInJobTest extends SignInJobs {
    /** The page opens with a reveal, which needs a render thread that Robolectric does not run: here a plain animator. */
    @Implements(ViewAnimationUtils.class)
    public static class PlainReveal {
        @Implementation
        protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
            // Animates only the radius values from start to end, so callers get a working Animator
            // without any circular clip of the view.
            return ValueAnimator.ofFloat(startRadius, endRadius);
        }
    }

    @Test
    public void twitchSignIn_theRedirectsTokenLandsOnMain() throws Exception {
        JsonObject config = new JsonObject();
        // The redirect URI that the Twitch login URL must carry and that the web view client then
        // compares incoming URLs against.
        config.addProperty("twitch_redirect_uri", world.signIn.url("twitch/signed-in"));
        world.signIn.putRemoteConfig(SynapseAuthenticationConfig.APP_CLIENT_ID, config);
        world.signIn.linkSocial("twitch", "twitch-token-ada", AppWorld.EMAIL);
        StartActivityV4 start = startScreen().get();
        WebView page = start.findViewById(R.id.webView);
        String redirect = world.signIn.url("twitch/signed-in") + "?provider=twitch";
        // The provider's page, which Robolectric does not load, ends by sending the page to the redirect: first refused.
        start.findViewById(R.id.twitch).performClick();
        // The login URL must carry redirect_uri unencoded and followed by another parameter; the
        // trailing & shows it is not the last one.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("redirect_uri=" + redirect + "&"));
        // A false return means the web view is left to load the URL itself. The error query
        // parameter is what makes this first attempt fail.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect + "&error=access_denied"));
        waitUntil(() -> snackbar(start).equals("Failed to get your twitch account."));
        // The failed attempt hides the web view again, which is why the second try clicks the
        // button anew.
        assertEquals(View.GONE, page.getVisibility());

        start.findViewById(R.id.twitch).performClick();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The token travels in the URL fragment rather than the query, and it matches the token
        // linked to AppWorld.EMAIL above.
        redirect += "#access_token=twitch-token-ada&scope=user_read";
        assertFalse(client.shouldOverrideUrlLoading(page, redirect));
        // Called by hand because Robolectric loads no pages, so the client only sees the token
        // redirect as a started page through this call.
        client.onPageStarted(page, redirect, null);
        assertLandsOnMain(start);
    }
}
