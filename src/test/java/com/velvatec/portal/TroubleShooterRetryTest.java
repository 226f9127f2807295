/*
 * Points this region's service address at a port where nothing answers, so the first move of the
 * account fails. It waits for the retry prompt, restores the address and taps retry. The retry
 * must then reach the reset page.
 */
package com.velvatec.portal;

import android.view.View;
import android.widget.CheckBox;

import com.razer.wifi.R;
import com.velvatec.portal.data.ServiceHost;
import com.velvatec.portal.view.TroubleShooterNewRegionPage;
import com.velvatec.portal.view.TroubleShooterPage;
import com.velvatec.portal.view.TroubleShooterResetPage;

import org.junit.Test;

/** A moved router whose first move of the account to this region fails: the retry moves it. */
public class TroubleShooterRetryTest extends TroubleShooterWorld {
    @Test
    public void routerMoved_theMoveFailsOnce_theRetryMovesTheAccount() throws Exception {
        MainActivity main = movedToAnotherRegion();
        shown(TroubleShooterPage.class, R.id.rel_menu_item_moved).performClick();
        ((CheckBox) shown(TroubleShooterNewRegionPage.class, R.id.chk_near_router)).setChecked(true);
        View begin = shown(TroubleShooterNewRegionPage.class, R.id.btn_setup1);

        // This region's service can't be reached for the first try.
        String here = System.getProperty(ServiceHost.PROPERTY_LOCAL_URL);
        // A loopback address where no service answers, so the first move fails.
        System.setProperty(ServiceHost.PROPERTY_LOCAL_URL, "http://127.0.0.1:9");
        begin.performClick();
        String retry = main.getString(R.string.cux_gdpr_retry);
        AppWorld.waitUntil(() -> AppWorld.text(main.getWindow().getDecorView()).contains(retry));
        // Restored before the retry tap, so the retry reaches this region's service. Here must not
        // be null, since System.setProperty rejects a null value.
        System.setProperty(ServiceHost.PROPERTY_LOCAL_URL, here);
        AppWorld.waitUntil(() -> AppWorld.clickText(main.getWindow().getDecorView(), retry));

        shown(TroubleShooterResetPage.class, R.id.btn_setup1);
    }
}
