package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.on;
import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.ServiceHost;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.CheckBTLocWifiPage;
import com.velvatec.portal.view.TroubleShooterNewRegionPage;
import com.velvatec.portal.view.TroubleShooterPage;
import com.velvatec.portal.view.TroubleShooterResetPage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.cloud.CloudServer;
import stubs.router.RouterRadio;
import stubs.router.RoutingGattServerShadow;
import stubs.router.RoutingGattShadow;
import stubs.signin.ShadowXml;

/**
 * The troubleshooter's world, for one job per test class (the account library's singletons keep the tokens of the
 * first test in a JVM): the phone set the router up in one region (the world's cloud), the
 * router and the phone are now in another, whose service redirects the account to the first; the home page then
 * shows the troubleshooter bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXml.class, RoutingGattShadow.class, RoutingGattServerShadow.class}, qualifiers = "w400dp-h1600dp")
abstract class TroubleShooterWorld {
    private static final String ROUTER = "AA:BB:CC:00:02:10";

    private AppWorld world;
    private CloudServer here;
    private RouterRadio radio;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        // A refresh that an earlier test left pending on its main looper would hold every later one.
        ReflectionHelpers.setStaticField(NetInfoProvider.class, "mInstance", null);
        radio = RouterRadio.install(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        world.stop();
        if (here != null) {
            here.stop();
        }
    }

    /** The view with this id on the page on top, once that page is of this class and shows the view. */
    static View shown(Class<?> page, int id) throws Exception {
        View[] view = new View[1];
        waitUntil(() -> on(page) && PageController.getActivePage().getView() != null
                && (view[0] = PageController.getActivePage().getView().findViewById(id)) != null && view[0].isShown());
        return view[0];
    }

    static String text(Class<?> page, int id) throws Exception {
        return ((TextView) shown(page, id)).getText().toString();
    }

    /** Set up in the first region, then moved with the phone: the home page with the troubleshooter bar. */
    MainActivity movedToAnotherRegion() throws Exception {
        world.cloud.routerOnline(AppWorld.router(ROUTER, null, "Home"));
        world.setUpEarlier(ROUTER);
        // The earlier run also kept the networks of its last refresh.
        boolean[] stored = new boolean[1];
        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(NetInfo netInfo) {
                stored[0] = true;
            }
        });
        waitUntil(() -> stored[0]);

        here = CloudServer.start();
        System.setProperty(ServiceHost.PROPERTY_LOCAL_URL, here.baseUrl());
        world.cloud.routerGone(ROUTER);
        radio.add(ROUTER, here);

        MainActivity main = world.signInFromSplash();
        shown(AdminHomePage.class, R.id.troubleshooter_bar).performClick();
        assertEquals(world.cloud.baseUrl(), com.velvatec.portal.Config.getInstance().getRedirectUrl());
        shown(TroubleShooterPage.class, R.id.rel_menu_item_moved);
        return main;
    }

    /** Moved, with Bluetooth off at the reset page: the check page, once it is on again, leads on to the search. */
    MainActivity searchAfterBluetoothWasOff() throws Exception {
        MainActivity main = movedToAnotherRegion();
        shown(TroubleShooterPage.class, R.id.rel_menu_item_moved).performClick();
        ((CheckBox) shown(TroubleShooterNewRegionPage.class, R.id.chk_near_router)).setChecked(true);
        shown(TroubleShooterNewRegionPage.class, R.id.btn_setup1).performClick();
        View next = shown(TroubleShooterResetPage.class, R.id.btn_setup1);
        BluetoothAdapter.getDefaultAdapter().disable();
        next.performClick();
        View settings = shown(CheckBTLocWifiPage.class, R.id.button_2);
        BluetoothAdapter.getDefaultAdapter().enable();
        settings.performClick();
        return main;
    }
}
