package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.razer.wifi.R;
import com.velvatec.portal.view.CheckBTLocWifiPage;
import com.velvatec.portal.view.CustomizeNetworkPage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.TroubleShooterNewRegionPage;
import com.velvatec.portal.view.TroubleShooterPage;
import com.velvatec.portal.view.TroubleShooterResetPage;

import org.junit.Test;

/** A moved router re-paired when Bluetooth was off at the troubleshooter's reset page. */
public class TroubleShooterBluetoothOffTest extends TroubleShooterWorld {
    @Test
    public void routerMoved_withBluetoothOff_theCheckPageLeadsOnToPairing() throws Exception {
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
        RecyclerView routers = (RecyclerView) shown(LocatingPortalPage.class, R.id.portal_list);
        waitUntil(() -> routers.getChildCount() > 0);
        routers.getChildAt(0).performClick();
        waitUntil(() -> AppWorld.clickText(main.getWindow().getDecorView(), main.getString(R.string.caption_pair_button)));
        shown(CustomizeNetworkPage.class, R.id.ssid_edit);
    }
}
