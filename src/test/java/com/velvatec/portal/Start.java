package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;

import android.app.Activity;

import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.LandingPage;
import com.velvatec.portal.view.PageBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.signin.ShadowXml;

/**
 * The start (README): starts the stand-ins, runs the launcher Splash under Robolectric with the real App, signs in
 * on the sign-in stand-in and follows the app to MainActivity, LandingPage and the page after it, printing what
 * each screen shows. Run with: mvn -q -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppWorld world = new AppWorld();
        try {
            System.out.println("Stand-ins: cloud " + world.cloud.baseUrl() + ", sign-in " + world.signIn.copUrl());
            System.out.println("Signing in as " + AppWorld.EMAIL);
            MainActivity main = world.signInFromSplash(Start::show);
            show(main, PageController.getActivePage());
            waitUntil(() -> !(PageController.getActivePage() instanceof LandingPage)
                    && PageController.getActivePage().getView() != null);
            show(main, PageController.getActivePage());
        } finally {
            world.stop();
        }
    }

    private static void show(Activity activity) {
        show(activity, null);
    }

    private static void show(Activity activity, PageBase page) {
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + (page == null ? "" : " / " + page.getClass().getSimpleName()));
        System.out.print(AppWorld.text(activity.getWindow().getDecorView()));
    }
}
