/*
 * Signs in with Google on the start screen and stands in for the phone's account picker. The test
 * links a Google token to the account, taps the Google button and captures the picker intent. It
 * then feeds a successful sign-in result back, as if the picker had answered, and expects the app
 * to land on the main screen.
 */
package com.velvatec.portal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.razer.wifi.R;
import com.tallavik.cux.activity.StartActivityV4;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GoogleSignInJobTest extends SignInJobs {
    @Test
    public void googleSignIn_theAccountPickersAnswerLandsOnMain() throws Exception {
        world.signIn.linkSocial("google", "google-id-token-ada", AppWorld.EMAIL);
        StartActivityV4 start = startScreen().get();
        start.findViewById(R.id.login_google).performClick();
        // Robolectric records the started activity instead of running it; its intent is needed
        // later to address the result.
        ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", picker.intent.getAction());

        // The phone's account picker stands in here: it answers with the account the user picked, as Play services do.
        JSONObject picked = new JSONObject(GoogleSignInAccount.createDefault().zac());
        // The default account's JSON is kept and only the token and e-mail are replaced, so they
        // match the link made at the start.
        picked.put("tokenId", "google-id-token-ada").put("email", AppWorld.EMAIL);
        Intent answer = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(picked.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // The result is delivered with the same intent that started the picker, so the start
        // screen treats it as the answer to its own request.
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        assertLandsOnMain(start);
    }
}
