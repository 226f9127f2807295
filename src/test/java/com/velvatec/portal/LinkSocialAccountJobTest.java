/*
 * Signs in with Facebook as a user whose e-mail matches an account that no social login links to
 * yet. The test sets a current Facebook token and taps the Facebook button. It builds the link
 * page from the intent that sign-in started, tries a wrong password, then the right one, and
 * confirms the linked dialog. It ends by calling the model's third-party login directly, to show
 * that the link was saved at the service.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.facebook.AccessToken;
import com.razer.wifi.R;
import com.tallavik.cux.activity.CuxV2ActivityLinkAccount;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.model.SynapseAuthenticationConfig;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LinkSocialAccountJobTest extends SignInJobs {
    @Test
    public void socialSignInOfAnUnlinkedAccount_linkedWithTheAccountsPassword_landsOnMain() throws Exception {
        // The Facebook user has the e-mail of an account here, to which nothing links them yet.
        world.signIn.addSocialAccount("facebook", "fb-token-ada", AppWorld.EMAIL);
        StartActivityV4 start = startScreen().get();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-ada", "0", "1001", null, null, null, null, null, null));
        start.findViewById(R.id.login_facebook).performClick();
        // The link page is built from the intent that the start screen started, so it receives the
        // social sign-in's details.
        CuxV2ActivityLinkAccount link = Robolectric.buildActivity(CuxV2ActivityLinkAccount.class,
                opened(start, CuxV2ActivityLinkAccount.class).intent).setup().get();
        assertTrue(AppWorld.text(link.getWindow().getDecorView()).contains(AppWorld.EMAIL));

        type(link, R.id.password, "not-the-password1");
        tap(link, R.id.signIn);
        // With a wrong password the snackbar shows the auth error, and the page must stay open so
        // the user can try again.
        waitUntil(() -> snackbar(link).equals(link.getString(R.string.cux_auth_error_msg)));
        assertFalse(link.isFinishing());

        type(link, R.id.password, AppWorld.PASSWORD);
        tap(link, R.id.signIn);
        // "werw" is the tag of the dialog that confirms the link. Waiting for it shows that the
        // right password was accepted.
        waitUntil(() -> link.getSupportFragmentManager().findFragmentByTag("werw") != null);
        DialogFragment linked = (DialogFragment) link.getSupportFragmentManager().findFragmentByTag("werw");
        // The click goes to the text view inside the OK view, which closes the dialog and lets the
        // flow continue to the main screen.
        linked.getView().findViewById(R.id.ok).findViewById(R.id.textView).performClick();
        assertLandsOnMain(link);

        // Linked at the sign-in service: the next Facebook sign-in needs no password.
        FutureTask<String> again = new FutureTask<>(() -> model().loginWithThirdParty("fb-token-ada", "facebook",
                SynapseAuthenticationConfig.APP_CLIENT_ID, null).razer_id);
        new Thread(again).start();
        waitUntil(again::isDone);
        assertNotNull(again.get());
    }
}
