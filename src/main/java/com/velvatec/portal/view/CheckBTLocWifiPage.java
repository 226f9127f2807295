/*
 * Shows whether Bluetooth and Wi-Fi are on, with a check or deny icon for each, and leaves the
 * page once both are on. updateUI reads both states and sets the icons and texts. It runs on every
 * resume, and on each Bluetooth or Wi-Fi broadcast through a receiver registered from onStart to
 * onStop. The exit either goes back to mPreviousPage through the activity's back handling, which
 * bAllowBack permits, or moves forward by portal type.
 */
package com.velvatec.portal.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.ConnManager;
import com.velvatec.portal.view.common.TypefacedButton;
import com.razer.wifi.R;

import timber.log.Timber;

public class CheckBTLocWifiPage extends PageBase {

    @BindView(R.id.header_1)
    TextView header1;
    @BindView(R.id.header_2)
    TextView header2;
    @BindView(R.id.button_1)
    TypefacedButton button1;
    @BindView(R.id.button_2)
    TypefacedButton button2;
    @BindView(R.id.button_next)
    TypefacedButton buttonNext;
    @BindView(R.id.bt_onoff)
    ImageView btOnoff;
    @BindView(R.id.wifi_onoff)
    ImageView wifiOnoff;

    /**
     * Returned by onBackPressed; it turns true only right before this page calls
     * mActivity.onBackPressed itself, so until then a back press gets false.
     */
    private boolean bAllowBack = false;
    /**
     * Set when updateUI() starts the exit, so later rechecks do not start it again.
     */
    private boolean bLeaving = false;
    /**
     * Chooses the layout in onCreateView and the destination in toLocatingPage; stays ONBOARD
     * unless newInstance passes another type.
     */
    private LocatingPortalPage.LocationPortalType mLocationPortalType = LocatingPortalPage.LocationPortalType.ONBOARD;
    private IntentFilter mIntentFilter;
    private BTLocWifiReceiver mReceiver = new BTLocWifiReceiver();

    /**
     * Stores the portal type and the page to return to on the new instance, and sets two
     * base-class flags to true and false.
     */
    public static CheckBTLocWifiPage newInstance(PageBase previousPage, LocatingPortalPage.LocationPortalType locPortalType) {
        Timber.i("[CheckBTLocWifiPage] newInstance.");
        CheckBTLocWifiPage fragment = new CheckBTLocWifiPage();
        fragment.mLocationPortalType = locPortalType;
        fragment.mPreviousPage = previousPage;
        fragment.mNeedLocPermission = true;
        fragment.mNeedbtlocwifi = false;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_checkbtlocwifi, container, false);

        mUnbinder = ButterKnife.bind(this, view);

        header1.setText(R.string.header_location_checkbtlocwifi);
        header2.setText("");

        // ONBOARD shows only the next button; other types show the cancel button (button_1) and
        // the settings button (button_2) instead.
        if (mLocationPortalType == LocatingPortalPage.LocationPortalType.ONBOARD) {
            buttonNext.setVisibility(View.VISIBLE);
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }
        else {
            buttonNext.setVisibility(View.GONE);
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
        }

        // Register for broadcasts on Bluetooth and Wi-Fi state changes
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Toolbar
        mActivity.enableToolbar(false, 0, null);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts update the UI only while the page is
        // started.
        mActivity.registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.unregisterReceiver(mReceiver);
    }

    @OnClick(R.id.button_1)
    public void onClickCancel() {
        // Looks up the network matching Config's bda value and hands it to the admin home page.
        Network network = Config.getInstance().getNetworks().getNetworkByBda(Config.getInstance().getbda());
        PageController.toAdminHomePage(mActivity, network);
    }

    @OnClick({R.id.button_next, R.id.button_2})
    public void onClick_SettingsButton() {
        // Bluetooth is checked before Wi-Fi, so with both off the Bluetooth settings open first;
        // only with both on does the page leave, the same way updateUI does.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bOnBT = btAdapter != null && btAdapter.isEnabled();
        boolean bOnWifi = ConnManager.getInstance().isWifiOn();
        if (!bOnBT) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else if (!bOnWifi) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            if (mPreviousPage != null) {
                bAllowBack = true;
                mActivity.onBackPressed();
            } else {
                toLocatingPage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that coming back from a settings screen lets updateUI start the exit again.
        bLeaving = false;
        updateUI();
    }

    /**
     * Wi-Fi is read first and Bluetooth second, so Bluetooth texts overwrite Wi-Fi ones: Wi-Fi off
     * with Bluetooth on gives header_wifi_check and caption_turn_on_wifi; Bluetooth off gives
     * header_bluetooth_check and caption_turn_on_bluetooth whatever Wi-Fi is; with both off only
     * the header is then replaced by the both-settings title.
     */
    private void updateUI() {
        int nextButtonText = R.string.caption_next_button;
        int header1Text = R.string.header_good_to_go;
        boolean bOnWifi = ConnManager.getInstance().isWifiOn();
        if (bOnWifi) {
            wifiOnoff.setImageResource(R.mipmap.permission_check_icon);
        } else {
            wifiOnoff.setImageResource(R.mipmap.permission_deny_icon);
            header1Text = R.string.header_wifi_check;
            nextButtonText = R.string.caption_turn_on_wifi;
        }

        // A null adapter, meaning the device has no Bluetooth, counts as off.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bOnBT = btAdapter != null && btAdapter.isEnabled();
        if (bOnBT) {
            btOnoff.setImageResource(R.mipmap.permission_check_icon);
        } else {
            header1Text = R.string.header_bluetooth_check;
            btOnoff.setImageResource(R.mipmap.permission_deny_icon);
            nextButtonText = R.string.caption_turn_on_bluetooth;
        }

        if((!bOnWifi) && (!bOnBT) )
            header1Text = R.string.header_turn_both_settings_on_title;

        buttonNext.setText(nextButtonText);
        header1.setText(header1Text);
        header2.setText(R.string.header_turn_both_settings_on);

        // With both on, the page leaves: back to mPreviousPage when it exists, otherwise forward
        // through toLocatingPage.
        if (bOnWifi && bOnBT && !bLeaving) {
            bLeaving = true;
            if (mPreviousPage != null) {
                bAllowBack = true;
                mActivity.onBackPressed();
            } else {
                toLocatingPage();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return bAllowBack;
    }

    /**
     * ONBOARD goes to the color check page; any other type opens the locating portal page with
     * that type.
     */
    private void toLocatingPage() {
        if (mLocationPortalType == LocatingPortalPage.LocationPortalType.ONBOARD) {
            PageController.toSetupColorCheckPage(mActivity);
        } else {
            PageController.toLocatingPortalPageWithType(mActivity, mLocationPortalType);
        }
    }

    private class BTLocWifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts to the three actions added to mIntentFilter and reruns updateUI on the UI
            // thread, since it changes views.
            if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_STATE_CHANGED)
                    || intent.getAction().equals(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)
                    ) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        }
    }
}
