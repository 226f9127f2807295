/*
 * Walks two troubleshooter paths from the home page's troubleshooter bar, in the moved-router
 * setup from TroubleShooterWorld. The first path re-registers the router in the new region, pairs
 * it and renames its network. The home page must then come back online, with the new name and
 * without the bar. The second path opens each status-light page in turn, checks its header and
 * description, and follows its help link back to the menu.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.AllDonePage;
import com.velvatec.portal.view.CustomizeNetworkPage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.TroubleShooterColorCheckPage;
import com.velvatec.portal.view.TroubleShooterNewRegionPage;
import com.velvatec.portal.view.TroubleShooterPage;
import com.velvatec.portal.view.TroubleShooterResetPage;
import com.velvatec.portal.view.TroubleShooterRouterStatusPage;

import org.junit.Test;

/** The troubleshooter as a user reaches it from the home page's troubleshooter bar. */
public class TroubleShooterJobsTest extends TroubleShooterWorld {
    @Test
    public void j23_routerMoved_reRegisteredHereAndPairedAgain() throws Exception {
        MainActivity main = movedToAnotherRegion();
        shown(TroubleShooterPage.class, R.id.rel_menu_item_moved).performClick();
        View begin = shown(TroubleShooterNewRegionPage.class, R.id.btn_setup1);
        // Begin stays disabled until the near-the-router box is checked.
        assertFalse(begin.isEnabled());
        ((CheckBox) shown(TroubleShooterNewRegionPage.class, R.id.chk_near_router)).setChecked(true);
        begin.performClick();

        View next = shown(TroubleShooterResetPage.class, R.id.btn_setup1);
        // Once the new-region page has been passed, the config must not report a cross-region
        // setup.
        assertFalse(com.velvatec.portal.Config.getInstance().isCrossRegion());
        next.performClick();
        RecyclerView routers = (RecyclerView) shown(LocatingPortalPage.class, R.id.portal_list);
        waitUntil(() -> routers.getChildCount() > 0);
        routers.getChildAt(0).performClick();
        // clickText inside waitUntil keeps trying until the Pair caption is on screen and the
        // click lands.
        waitUntil(() -> AppWorld.clickText(main.getWindow().getDecorView(), main.getString(R.string.caption_pair_button)));

        ((EditText) shown(CustomizeNetworkPage.class, R.id.ssid_edit)).setText("Elsewhere");
        ((EditText) shown(CustomizeNetworkPage.class, R.id.password_edit)).setText("engine-1843");
        // Applies the new SSID "Elsewhere", which must later appear as the toolbar title.
        shown(CustomizeNetworkPage.class, R.id.button_apply).performClick();
        shown(AllDonePage.class, R.id.button_home).performClick();
        // Waits until the status bar reads online with zero guests, the state expected of the
        // re-paired router.
        waitUntil(() -> main.getString(R.string.text_portal_status_online_zero_guest).equals(
                text(AdminHomePage.class, R.id.network_status_bar)));
        assertEquals("Elsewhere", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The troubleshooter bar must be gone once the router has been set up again in this
        // region.
        assertEquals(View.GONE, main.findViewById(R.id.troubleshooter_bar).getVisibility());
    }

    @Test
    public void statusLights_eachColourLeadsToItsPage() throws Exception {
        MainActivity main = movedToAnotherRegion();
        // Each row holds the status-light option id, then the expected header and description
        // strings on its colour-check page; another light needs one more row here.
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
            // The help link must lead back to the troubleshooter menu, where the next pass looks
            // for its usual-place item.
            shown(TroubleShooterColorCheckPage.class, R.id.txt_setup_help_link).performClick();
        }
        // After the last light, button_1 must return home with the bar still shown, since nothing
        // on this path set the router up again.
        shown(TroubleShooterPage.class, R.id.button_1).performClick();
        shown(AdminHomePage.class, R.id.troubleshooter_bar);
    }
}
