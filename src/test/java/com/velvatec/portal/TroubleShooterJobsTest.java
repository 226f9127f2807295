package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.ServiceHost;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.AllDonePage;
import com.velvatec.portal.view.CustomizeNetworkPage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.TroubleShooterColorCheckPage;
import com.velvatec.portal.view.TroubleShooterNewRegionPage;
import com.velvatec.portal.view.TroubleShooterPage;
import com.velvatec.portal.view.TroubleShooterResetPage;
import com.velvatec.portal.view.TroubleShooterRouterStatusPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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
 * The troubleshooter as a user reaches it: the phone set the router up in one region (the world's cloud), the
 * router and the phone are now in another, whose service redirects the account to the first; the home page then
 * shows the troubleshooter bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXml.class, RoutingGattShadow.class, RoutingGattServerShadow.class}, qualifiers = "w400dp-h1600dp")
public class TroubleShooterJobsTest {
    private static final String ROUTER = "AA:BB:CC:00:02:10";

    private AppWorld world;
    private CloudServer here;
    private RouterRadio radio;
    /** The app's wipe of its data (Config.clearUserData) takes the world's host setting along; it is put back. */
    private final SharedPreferences.OnSharedPreferenceChangeListener keepHost = (prefs, key) -> {
        if (!prefs.contains(com.velvatec.portal.Config.PREF_SETTINGS_HOST)) {
            com.velvatec.portal.Config.getInstance().setIntData(com.velvatec.portal.Config.PREF_SETTINGS_HOST, ServiceHost.LOCAL);
        }
    };

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        // A refresh that an earlier test left pending on its main looper would hold every later one.
        ReflectionHelpers.setStaticField(NetInfoProvider.class, "mInstance", null);
        radio = RouterRadio.install(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(keepHost);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        world.stop();
        if (here != null) {
            here.stop();
        }
    }

    private static boolean on(Class<?> page) {
        return page.isInstance(PageController.getActivePage());
    }

    /** The view with this id on the page on top, once that page is of this class and shows the view. */
    private static View shown(Class<?> page, int id) throws Exception {
        View[] view = new View[1];
        waitUntil(() -> on(page) && PageController.getActivePage().getView() != null
                && (view[0] = PageController.getActivePage().getView().findViewById(id)) != null && view[0].isShown());
        return view[0];
    }

    private static String text(Class<?> page, int id) throws Exception {
        return ((TextView) shown(page, id)).getText().toString();
    }

    /** Set up in the first region, then moved with the phone: the home page with the troubleshooter bar. */
    private MainActivity movedToAnotherRegion() throws Exception {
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

    @Test
    public void j23_routerMoved_reRegisteredHereAndPairedAgain() throws Exception {
        MainActivity main = movedToAnotherRegion();
        shown(TroubleShooterPage.class, R.id.rel_menu_item_moved).performClick();
        View begin = shown(TroubleShooterNewRegionPage.class, R.id.btn_setup1);
        assertFalse(begin.isEnabled());
        ((CheckBox) shown(TroubleShooterNewRegionPage.class, R.id.chk_near_router)).setChecked(true);
        begin.performClick();

        View next = shown(TroubleShooterResetPage.class, R.id.btn_setup1);
        assertFalse(com.velvatec.portal.Config.getInstance().isCrossRegion());
        next.performClick();
        RecyclerView routers = (RecyclerView) shown(LocatingPortalPage.class, R.id.portal_list);
        waitUntil(() -> routers.getChildCount() > 0);
        routers.getChildAt(0).performClick();
        waitUntil(() -> AppWorld.clickText(main.getWindow().getDecorView(), main.getString(R.string.caption_pair_button)));

        ((EditText) shown(CustomizeNetworkPage.class, R.id.ssid_edit)).setText("Elsewhere");
        ((EditText) shown(CustomizeNetworkPage.class, R.id.password_edit)).setText("engine-1843");
        shown(CustomizeNetworkPage.class, R.id.button_apply).performClick();
        shown(AllDonePage.class, R.id.button_home).performClick();
        waitUntil(() -> main.getString(R.string.text_portal_status_online_zero_guest).equals(
                text(AdminHomePage.class, R.id.network_status_bar)));
        assertEquals("Elsewhere", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.troubleshooter_bar).getVisibility());
    }

    @Test
    public void statusLights_eachColourLeadsToItsPage() throws Exception {
        MainActivity main = movedToAnotherRegion();
        int[][] lights = {
                {R.id.status_green, R.string.region_setup_status_restart_router_title, R.string.region_setup_status_restart_router},
                {R.id.status_blink_blue, R.string.region_setup_status_updating_router_settings_title,
                        R.string.region_setup_status_updating_router_settings},
                {R.id.status_red, R.string.region_setup_status_no_internet_connection_title,
                        R.string.region_setup_status_no_internet_connection},
                {R.id.status_no_light, R.string.region_setup_status_no_power_title, R.string.region_setup_status_no_power},
                {R.id.status_not_near_the_router, R.string.region_setup_status_check_connections_title,
                        R.string.region_setup_status_check_connections},
        };
        for (int[] light : lights) {
            // The usual place: the status-light question; the colour picked opens its page, whose help leads back.
            shown(TroubleShooterPage.class, R.id.rel_menu_item_usual_place).performClick();
            shown(TroubleShooterRouterStatusPage.class, light[0]).performClick();
            assertEquals(main.getString(light[1]), text(TroubleShooterColorCheckPage.class, R.id.txt_setup_header));
            assertEquals(main.getString(light[2]), text(TroubleShooterColorCheckPage.class, R.id.txt_setup_desc));
            shown(TroubleShooterColorCheckPage.class, R.id.txt_setup_help_link).performClick();
        }
        shown(TroubleShooterPage.class, R.id.button_1).performClick();
        shown(AdminHomePage.class, R.id.troubleshooter_bar);
    }
}
