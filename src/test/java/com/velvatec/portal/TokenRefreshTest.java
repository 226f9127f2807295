/*
 * Signs in by email through the model, then registers that account in Android's AccountManager and
 * marks it active. It then moves the sign-in service's clock forward two hours so the current
 * access token is refused. A marketing-consent call with the old token must fail with
 * UnauthorizedException. A forced refresh must return a different token, which the same call then
 * accepts.
 */
package com.velvatec.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.utils.LoginUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Refresh after an invalid token: the server refuses a dead access token, the refresh token gets a new one. */
public class TokenRefreshTest extends SignInJobs {
    @Test
    public void deadAccessToken_isRefreshedWithTheRefreshToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The second element of the returned pair carries the auth data, whose uuid and session
        // token feed the user-data lookup below.
        AuthData auth = (AuthData) model().LoginWithEmail(AppWorld.EMAIL, AppWorld.PASSWORD, "machine", null, null).second;
        android.accounts.AccountManager am = android.accounts.AccountManager.get(app);
        // A one-slot array lets the callback lambda hand the account back, and waitUntil then
        // blocks until it arrives.
        android.accounts.Account[] added = new android.accounts.Account[1];
        LoginUtils.addNewAccount(app, am, model().getUserDataV7(auth.getUuid(), auth.getSessionToken()), auth,
                (ok, account) -> added[0] = account);
        AppWorld.waitUntil(() -> added[0] != null);
        LoginUtils.setAccountIsActive(am, added[0], true, app.getPackageName());
        // The token held before time moves on; the refreshed token is compared against it.
        String before = offMainThread(() -> model().refreshAndGetAccessToken());

        // 2 * 3600 = 7200 seconds of service time, after which the token taken above must be
        // refused.
        world.signIn.passTime(2 * 3600);
        try {
            offMainThread(() -> MarketingItem.hasBeenShownMakertingConsent(app, before));
            fail("a dead access token was taken");
        } catch (ExecutionException e) {
            // Future.get wraps the task's exception in an ExecutionException, so the type check is
            // on its cause.
            assertEquals(UnauthorizedException.class, e.getCause().getClass());
        }
        // The forced refresh must return a new token; an equal token fails the next assertion.
        String after = offMainThread(() -> model().forceAccessTokenRefresh());
        assertNotEquals(before, after);
        offMainThread(() -> MarketingItem.hasBeenShownMakertingConsent(app, after));
    }

    /** The model refuses network calls on the main thread. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        // A fresh single thread for each call, shut down in finally; get blocks the test until the
        // call finishes and rethrows any failure as an ExecutionException.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(call).get();
        } finally {
            thread.shutdown();
        }
    }
}
