/*
 * Shows a reset step of the troubleshooter with a next button and a cancel button, with the
 * toolbar and drawer hidden. Next checks that Bluetooth and Wi-Fi are both on before moving to the
 * portal-locating page. Otherwise it opens the page that checks Bluetooth, location and Wi-Fi,
 * tagged with the TROUBLESHOOTER type. Cancel and the back key both return to the admin home page
 * for the network that matches the stored bda.
 */
package com.velvatec.portal.view;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.ConnManager;
import com.velvatec.portal.view.common.TypefacedButton;
import com.razer.wifi.R;

public class TroubleShooterResetPage extends PageBase {
    @BindView(R.id.btn_setup1)
    TypefacedButton btnSetup1;

    public static TroubleShooterResetPage newInstance() {
        TroubleShooterResetPage fragment = new TroubleShooterResetPage();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_setup_page_tpl2, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        mActivity.enableToolbar(false, 0, null, false);
        mActivity.enableDrawer(false, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        Config config = Config.getInstance();
                // Does the same lookup as onCancelClick: the network whose bda equals the one
                // stored in Config.
                Network network = config.getNetworks().getNetworkByBda(config.getbda());
                PageController.toAdminHomePage(mActivity, network);
        return false;
    }

    @OnClick({R.id.btn_setup1, R.id.btn_setup2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setup1:
                onNextStepClick();
                break;

            case R.id.btn_setup2:
                onCancelClick();
                break;
        }
    }

    private void onNextStepClick() {
        // getDefaultAdapter returns null on a device without Bluetooth, and the null check below
        // counts that as Bluetooth off.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBTOn = btAdapter != null && btAdapter.isEnabled();
        boolean isWifiOn = ConnManager.getInstance().isWifiOn();

        // Example: with Bluetooth on but Wi-Fi off the test is false, so the check page opens
        // instead of the locating page.
        if (isBTOn && isWifiOn) {
            PageController.toLocatingPortalPage(mActivity);
        } else {
            // TROUBLESHOOTER is passed as the LocatingPortalPage type for this flow, with no extra
            // argument.
            PageController.toCheckBTLocWifiPage(mActivity, null, LocatingPortalPage.LocationPortalType.TROUBLESHOOTER);
        }
    }

    private void onCancelClick() {
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
    }
}
