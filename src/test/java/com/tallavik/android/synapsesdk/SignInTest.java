/*
 * Drives SynapseSDK's account calls end to end against SignInServer: setUp makes a fresh server
 * and an SDK pointed at its COP and OAuth URLs, and tearDown stops it. The tests cover
 * registration and ID checks, profile and password changes, session expiry with refresh-token
 * renewal, SMS second-factor sign-in with backup codes, and remote configuration chosen by client
 * id. passTime moves the server's clock, so expiry is tested without waiting.
 */
package com.tallavik.android.synapsesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.JsonObject;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.models.AuthData;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.signin.ShadowXml;
import stubs.signin.SignInServer;

/**
 * The SDK's sign-in jobs, run through its own classes against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowXml.class)
public class SignInTest {
    private static final String EMAIL = "ada@example.com";
    private static final String PASSWORD = "analytical1";

    private SignInServer server;
    private SynapseSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        // The client id "portal-app" given here is the key the remote-configuration test stores
        // its data under.
        sdk = SynapseSDK.createInstance(RuntimeEnvironment.getApplication(), 7, "portal", server.copUrl(),
                server.oauthUrl(), "PortalTest/1.0", "portal-app", new String[] {"sso", "cop"}, AuthenticatorType.NONE, 7);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers the fixed account with ID "ada_l" and nickname "Ada", then signs in and returns
     * the session data that later calls need.
     */
    private AuthData signUpAndIn() throws Exception {
        sdk.Register(EMAIL, PASSWORD, false, "ada_l", "Ada", null, null);
        return sdk.Login(EMAIL, PASSWORD);
    }

    private static RazerUser user(AuthData data) {
        return new RazerUser(data.getUuid(), data.getSessionToken(), EMAIL, null, null);
    }

    @Test
    public void signUpThenSignIn_wrongPasswordAndTakenEmailRefused() throws Exception {
        assertTrue(sdk.RazerIdAvailable("ada_l"));
        String key = sdk.Register(EMAIL, PASSWORD, true, "ada_l", "Ada", null, null);
        assertFalse(key.isEmpty());
        // ID lookups ignore case: after "ada_l" is registered, the upper-case form counts as
        // taken; the e-mail check in the next Register behaves the same way.
        assertFalse(sdk.RazerIdAvailable("ADA_L"));
        try {
            sdk.Register(EMAIL.toUpperCase(), PASSWORD, false, null, null, null, null);
            fail("an e-mail can sign up once");
        } catch (AuthenticationException expected) {
            assertEquals("Account Already exists", expected.GetMessage());
        }

        AuthData data = sdk.Login(EMAIL, PASSWORD);
        // decryptOauthString turns AuthData's OAuth credentials into a Token; its expiry is
        // compared with System.currentTimeMillis, so it is in epoch milliseconds.
        Token token = sdk.decryptOauthString(data.getOAuthCredentials());
        assertFalse(token.refreshToken.isEmpty());
        assertTrue(token.expiry > System.currentTimeMillis());
        UserDataV7 user = sdk.GetUserDataV7(data.getUuid(), data.getSessionToken());
        assertEquals("ada_l", user.GetRazerId());
        assertEquals(EMAIL, user.GetPrimaryEmail().Login);
        assertFalse(user.GetPrimaryEmail().Verified);

        try {
            sdk.Login(EMAIL, "analytical2");
            fail("a wrong password signs in");
        } catch (AuthenticationException expected) {
            assertEquals("Invalid login, please check login ID and password", expected.GetMessage());
        }
    }

    @Test
    public void userDataReadBackAfterChange_wrongCurrentPasswordRefused() throws Exception {
        AuthData data = signUpAndIn();
        UserDataV7 change = new UserDataV7();
        change.SetNickname("Countess");
        change.SetGender(Gender.female);
        change.SetLanguage(Language.FrenchCanadian);
        change.SetWeight(57.5f);
        change.SetWeightFitnessUnit(FitnessUnit.Metric);
        // Null current and new passwords make this a profile-only change; the read-back below
        // checks each field set and that the ID and UUID are kept.
        assertTrue(sdk.PutUserDataV7(user(data), null, null, change));

        UserDataV7 back = sdk.GetUserDataV7(data.getUuid(), data.getSessionToken());
        assertEquals("Countess", back.GetNickname());
        assertEquals(Gender.female, back.GetGender());
        assertEquals(Language.FrenchCanadian, back.GetLanguage());
        assertEquals(57.5f, back.GetWeight(), 0f);
        assertEquals(FitnessUnit.Metric, back.GetWeightFitnessUnit());
        assertEquals("ada_l", back.GetRazerId());
        assertEquals(data.getUuid(), back.getUUID());

        try {
            sdk.PutUserDataV7(user(data), "not-my-password", "engine2024", new UserDataV7());
            fail("a password changes without the current one");
        } catch (CopException expected) {
            // A wrong current password raises CopException with 4004 as its first error code.
            assertEquals(4004, expected.GetErrors().get(0).intValue());
        }
        // With the right current password the same call succeeds, and Login then accepts the new
        // password.
        assertTrue(sdk.PutUserDataV7(user(data), PASSWORD, "engine2024", new UserDataV7()));
        assertNotNull(sdk.Login(EMAIL, "engine2024"));
    }

    @Test
    public void staleSessionGets4114_refreshGivesNewTokens_deadRefreshTokenSendsToSignIn() throws Exception {
        AuthData data = signUpAndIn();
        Token saved = sdk.decryptOauthString(data.getOAuthCredentials());
        // Moves the server's clock by two days counted in seconds (2 * 24 * 3600 = 172800), after
        // which the session token is refused with InvalidTokenException.
        server.passTime(2 * 24 * 3600);
        try {
            sdk.GetUserDataV7(data.getUuid(), data.getSessionToken());
            fail("a day-old session still reads user data");
        } catch (InvalidTokenException expected) {
        }

        // Renewal uses the Token saved before the session went stale and returns new session,
        // access and refresh tokens, while the account's data stays readable.
        AuthData renewed = sdk.LoginSSONoRevoke(user(data), saved, data.getLastLoginTimeMs());
        assertNotEquals(data.getSessionToken(), renewed.getSessionToken());
        Token fresh = sdk.decryptOauthString(renewed.getOAuthCredentials());
        assertNotEquals(saved.refreshToken, fresh.refreshToken);
        assertNotEquals(saved.accessToken, fresh.accessToken);
        assertEquals("Ada", sdk.GetUserDataV7(renewed.getUuid(), renewed.getSessionToken()).GetNickname());

        // Another 46 days pass, one beyond the 45-day refresh-token life named in the failure
        // message, so the fresh token is refused with InvalidRefreshTokenException.
        server.passTime(46 * 24 * 3600);
        try {
            sdk.LoginSSONoRevoke(user(renewed), fresh, System.currentTimeMillis());
            fail("a refresh token past its 45 days still refreshes");
        } catch (InvalidRefreshTokenException expected) {
        }
    }

    /**
     * Returns the Requires2FaException that a sign-in from the given machine id raises, so callers
     * can use its transaction id; a sign-in that succeeds fails the test.
     */
    private Requires2FaException askedForSecondFactor(String machine) throws Exception {
        try {
            sdk.Login(EMAIL, PASSWORD, machine, null, null);
        } catch (Requires2FaException asked) {
            return asked;
        }
        throw new AssertionError("signed in from " + machine + " without a second factor");
    }

    @Test
    public void twoFactorAsked_wrongCodeAskedAgain_rightCodeSignsInAndTrustsMachine_backupCodesWorkOnce() throws Exception {
        sdk.Register(EMAIL, PASSWORD, false, "ada_l", "Ada", null, null);
        server.requireTwoFactor(EMAIL, "+4712345678");
        Requires2FaException asked = askedForSecondFactor("machine-1");
        assertEquals(Requires2FaException.TYPE_PHONE, asked.type);
        assertTrue(asked.getPhone().endsWith("5678"));
        String code = server.lastCodeSentTo("+4712345678");
        // Adds one, wraps modulo 1000000 and zero-pads to six digits, so for any six-digit code
        // the result differs: "999999" becomes "000000" and "004321" becomes "004322".
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        try {
            // The first argument is false for a texted code and true at the backup-code calls
            // below; a wrong code raises Requires2FaException again.
            sdk.Login2FASMS(false, wrong, asked.getTransactionId(), "machine-1", null);
            fail("a wrong code signs in");
        } catch (Requires2FaException expected) {
        }

        AuthData data = sdk.Login2FASMS(false, code, asked.getTransactionId(), "machine-1", null);
        assertEquals("Ada", sdk.GetUserDataV7(data.getUuid(), data.getSessionToken()).GetNickname());
        // Once the right code has been accepted from machine-1, a plain Login from that machine id
        // returns a session without asking for a second factor.
        assertNotNull(sdk.Login(EMAIL, PASSWORD, "machine-1", null, null).getSessionToken());

        // generateBackupCodes needs the OTP token from the second-factor sign-in and returns ten
        // codes.
        List<String> backup = sdk.generateBackupCodes(data.getUuid(), data.getSessionToken(), data.getOTPToken());
        assertEquals(10, backup.size());
        // machine-2 was never verified, so each askedForSecondFactor call gets a new transaction;
        // the first use of backup code 0 signs in and the second is refused.
        assertNotNull(sdk.Login2FASMS(true, backup.get(0), askedForSecondFactor("machine-2").getTransactionId(), null, null));
        try {
            sdk.Login2FASMS(true, backup.get(0), askedForSecondFactor("machine-2").getTransactionId(), null, null);
            fail("a backup code works twice");
        } catch (Requires2FaException expected) {
        }
    }

    @Test
    public void remoteConfigurationReadForTheClientOnly() throws Exception {
        JsonObject config = new JsonObject();
        config.addProperty("android_min_version_required", "12");
        // Stored under the client id given at createInstance; setUtilsURL points the SDK at the
        // server's utils endpoint before the JSON string is read back.
        server.putRemoteConfig("portal-app", config);
        sdk.setUtilsURL(server.utilsUrl());
        assertEquals("12", new JSONObject(sdk.getRemoteConfiguration()).getString("android_min_version_required"));
        // Switching to a client id with no stored configuration makes getRemoteConfiguration throw
        // WSException.
        sdk.SetOAuthInfo("other-app", null);
        try {
            sdk.getRemoteConfiguration();
            fail("another client's configuration is served");
        } catch (WSException expected) {
        }
    }
}
