package com.velvatec.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.model.InvalidEmailException;
import com.tallavik.cux.model.InvalidRazerIdCharsException;
import com.tallavik.cux.model.InvalidRazerIdLengthException;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.model.RazerITakenException;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.OOBECreateAccountPresenter;
import com.tallavik.cux.utils.LoginUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.signin.ShadowXml;

/** The rules and error paths the sign-in jobs rest on: password rules and sign-up error codes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class SignInRulesTest {
    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        MarketingItem.URL = world.signIn.url("emailpref");
    }

    @After
    public void tearDown() {
        world.stop();
    }

    private static SynapseAuthenticationModel model() {
        return ModelCache.getInstance(RuntimeEnvironment.getApplication()).getAuthenticationModel();
    }

    @Test
    public void passwordRules_eachMissingKindOfCharacterIsABrokenRule() {
        boolean[] broken = new boolean[4];
        PasswordRuleModel[] rules = OOBECreateAccountPresenter.checkRules("abc");
        for (int i = 0; i < rules.length; i++) {
            broken[i] = rules[i].ruleBroken.get();
        }
        assertEquals("[false, true, true, true]", java.util.Arrays.toString(broken));
        for (PasswordRuleModel rule : OOBECreateAccountPresenter.checkRules("aB3#")) {
            assertEquals(false, rule.ruleBroken.get());
        }
    }

    @Test
    public void signUpErrorCodes_mapToTheScreensReasons() throws Exception {
        String[][] refused = {{"grace", "grace_h"}, {"grace@example.com", "ada_l"}, {"grace@example.com", "gh"},
                {"grace@example.com", "grace h!"}};
        Class<?>[] reasons = {InvalidEmailException.class, RazerITakenException.class,
                InvalidRazerIdLengthException.class, InvalidRazerIdCharsException.class};
        for (int i = 0; i < refused.length; i++) {
            try {
                model().SignupWithEmail(refused[i][0], AppWorld.PASSWORD, false, refused[i][1], null, null, null);
                fail(refused[i][0] + " " + refused[i][1]);
            } catch (Exception e) {
                assertEquals(reasons[i], e.getClass());
            }
        }
        SynapseAuthenticationModel.Status taken = model().SignupWithEmail(AppWorld.EMAIL, AppWorld.PASSWORD, false,
                "ada_2", null, null, null).first;
        assertEquals(SynapseAuthenticationModel.Code.CREATION, taken.code);
        assertTrue(taken.message, taken.message.toLowerCase().contains("already exists"));
    }
}
