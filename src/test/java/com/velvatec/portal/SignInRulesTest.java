/*
 * Checks three rules the sign-in tests depend on, using the world and model from the SignInJobs
 * base. When its video copy fails, the launcher must still hand over to the account library's
 * splash. The password checker must flag each missing kind of character. Each refused sign-up must
 * surface as its own exception type, and an email already in use must come back as a creation
 * status.
 */
package com.velvatec.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallavik.cux.activity.SplashActivity;
import com.tallavik.cux.model.InvalidEmailException;
import com.tallavik.cux.model.InvalidRazerIdCharsException;
import com.tallavik.cux.model.InvalidRazerIdLengthException;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.model.RazerITakenException;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.OOBECreateAccountPresenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules and error paths the sign-in jobs rest on: the launcher's hand-over, password rules and sign-up error codes. */
public class SignInRulesTest extends SignInJobs {
    @Test
    public void splash_aVideoThatCannotBeCopied_stillHandsOverToTheAccountScreens() throws Exception {
        // A directory where the copy's temporary file goes makes the copy fail.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "splashVideo.tmp").mkdirs());
        // Built and set up in one chain, so the launch that tries the video copy runs before the
        // check below waits for the hand-over.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Fails (times out) unless the account library's splash is started.
        opened(splash, SplashActivity.class);
    }

    @Test
    public void passwordRules_eachMissingKindOfCharacterIsABrokenRule() {
        // Sized for four rules: if checkRules returned more than four, the loop below would throw
        // ArrayIndexOutOfBoundsException.
        boolean[] broken = new boolean[4];
        PasswordRuleModel[] rules = OOBECreateAccountPresenter.checkRules("abc");
        for (int i = 0; i < rules.length; i++) {
            broken[i] = rules[i].ruleBroken.get();
        }
        // For "abc" only the first of the four rules holds, since the string has lowercase letters
        // and none of the other three kinds.
        assertEquals("[false, true, true, true]", java.util.Arrays.toString(broken));
        // "aB3#" has one lowercase letter, one uppercase letter, one digit and one symbol, so
        // every rule must hold.
        for (PasswordRuleModel rule : OOBECreateAccountPresenter.checkRules("aB3#")) {
            assertEquals(false, rule.ruleBroken.get());
        }
    }

    @Test
    public void signUpErrorCodes_mapToTheScreensReasons() throws Exception {
        // Each row is email then id, and row i must fail with reasons[i], so both arrays keep the
        // same length and order: a bare name as email, an id already in use, a two-letter id, and
        // an id with a space and '!'.
        String[][] refused = {{"grace", "grace_h"}, {"grace@example.com", "ada_l"}, {"grace@example.com", "gh"},
                {"grace@example.com", "grace h!"}};
        Class<?>[] reasons = {InvalidEmailException.class, RazerITakenException.class,
                InvalidRazerIdLengthException.class, InvalidRazerIdCharsException.class};
        for (int i = 0; i < refused.length; i++) {
            try {
                // fail sits inside the try, but its AssertionError is an Error, not an Exception,
                // so it escapes the catch and the test fails when no exception is thrown.
                model().SignupWithEmail(refused[i][0], AppWorld.PASSWORD, false, refused[i][1], null, null, null);
                fail(refused[i][0] + " " + refused[i][1]);
            } catch (Exception e) {
                assertEquals(reasons[i], e.getClass());
            }
        }
        // A fresh id with an email already registered is not thrown; it is returned as a CREATION
        // status whose message must say the account already exists.
        SynapseAuthenticationModel.Status taken = model().SignupWithEmail(AppWorld.EMAIL, AppWorld.PASSWORD, false,
                "ada_2", null, null, null).first;
        assertEquals(SynapseAuthenticationModel.Code.CREATION, taken.code);
        assertTrue(taken.message, taken.message.toLowerCase().contains("already exists"));
    }
}
