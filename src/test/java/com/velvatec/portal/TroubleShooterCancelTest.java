package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;

import com.razer.wifi.R;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.LocatingPortalPage;

import org.junit.Test;

/** The troubleshooter's search for a moved router, cancelled while it locates: it leads home, as Back does. */
public class TroubleShooterCancelTest extends TroubleShooterWorld {
    @Test
    public void routerMoved_cancelWhileLocating_leadsHome() throws Exception {
        MainActivity main = searchAfterBluetoothWasOff();
        shown(LocatingPortalPage.class, R.id.button_3);
        waitUntil(() -> AppWorld.clickText(main.getWindow().getDecorView(), main.getString(R.string.gen_cancel)));
        waitUntil(() -> AppWorld.on(AdminHomePage.class));
    }
}
