/*
 * Starts from the Bluetooth-off detour prepared by TroubleShooterWorld. It picks the first router
 * the search lists and presses Pair, which must open the network-customising page with its SSID
 * field shown.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;

import android.support.v7.widget.RecyclerView;

import com.razer.wifi.R;
import com.velvatec.portal.view.CustomizeNetworkPage;
import com.velvatec.portal.view.LocatingPortalPage;

import org.junit.Test;

/** A moved router re-paired when Bluetooth was off at the troubleshooter's reset page. */
public class TroubleShooterBluetoothOffTest extends TroubleShooterWorld {
    @Test
    public void routerMoved_withBluetoothOff_theCheckPageLeadsOnToPairing() throws Exception {
        MainActivity main = searchAfterBluetoothWasOff();
        RecyclerView routers = (RecyclerView) shown(LocatingPortalPage.class, R.id.portal_list);
        waitUntil(() -> routers.getChildCount() > 0);
        // Only the first listed router is picked; the wait above ensures at least one is listed.
        routers.getChildAt(0).performClick();
        waitUntil(() -> AppWorld.clickText(main.getWindow().getDecorView(), main.getString(R.string.caption_pair_button)));
        shown(CustomizeNetworkPage.class, R.id.ssid_edit);
    }
}
