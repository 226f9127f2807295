/*
 * Makes the sign-in service demand a terms agreement for the test email, then signs in. Inside the
 * terms screen handed over by agreeToTerms, it checks the consent sentence and its two links
 * before agreeing. Each link is clicked directly on its span and must start the web-view screen
 * with the URL that matches its label. After agreeing, sign-in must finish on the main screen.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.clickText;
import static com.velvatec.portal.AppWorld.text;
import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.cux.activity.CuxV2ActivityTFAInput;
import com.tallavik.cux.activity.LogoutOrSSOScreen;
import com.tallavik.cux.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.cux.activity.SplashActivity;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.activity.TermsOfConditionGDPRSimple;
import com.tallavik.cux.activity.WebViewActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.model.TosModel;
import com.tallavik.cux.presenter.OOBECreateAccountPresenter;
import com.tallavik.cux.services.TOSGetIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubs.signin.ShadowXml;

public class TermsJobTest extends SignInJobs {
    @Test
    public void terms_askedOnSignIn_agreedThenSignedIn() throws Exception {
        // Must come before signIn, so that the very first sign-in is the one that asks for terms.
        world.signIn.requireTerms(AppWorld.EMAIL);
        StartActivityV4 start = signIn(startScreen(), AppWorld.EMAIL);
        agreeToTerms(start, terms -> {
            TextView sentence = terms.findViewById(R.id.termsOfCondition);
            // The cast holds only while the links are spans on the text; plain text would throw
            // ClassCastException here.
            Spanned shown = (Spanned) sentence.getText();
            assertEquals("By going on, you agree to the Terms of service and the Privacy policy.", shown.toString());
            // Each link names its page and opens it.
            ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
            // Exactly two links, one for the terms of service and one for the privacy policy; any
            // other count fails before any click.
            assertEquals(2, links.length);
            for (ClickableSpan link : links) {
                // The label is the text the span covers, e.g. "Terms of service", and it selects
                // the expected URL below.
                String label = shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString();
                link.onClick(sentence);
                // getNextStartedActivity removes the intent it returns, so each pass reads the
                // intent its own click started; a click that starts nothing yields null and a
                // NullPointerException on the next line.
                Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
                // Any label other than "Terms of service" is treated as the privacy link, so a
                // wrong label shows up as a URL mismatch.
                assertEquals(label.equals("Terms of service") ? terms.getString(R.string.cux_terms_of_service_2)
                                : terms.getString(R.string.cux_url_privacy_policy),
                        page.getStringExtra(IntentFactory.EXTRA_PAGE_URL));
            }
        });
        // Runs after agreeToTerms returns, so the links were checked before the agreement let
        // sign-in go on.
        assertLandsOnMain(start);
    }
}
