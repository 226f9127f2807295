/*
 * Shows and edits the master portal's wireless settings: SSID, password and security per band,
 * separate 2.4/5 GHz networks, web GUI and beamforming, plus entries to other settings pages, five
 * of which need the router reachable over Bluetooth. refreshValues copies the portal's access
 * points into the widgets, and every edit ends in updateApplyStatus, which shows the toolbar apply
 * button only while the widgets differ from the model. Applying sends the Wi-Fi changes through
 * CloudSvc, then GetNetworkInfoHandler polls NetInfoProvider until the fetched portal matches the
 * request. updateSuccess then runs the web GUI and beamforming requests one after another. A
 * background Bluetooth search and a Bluetooth/location broadcast receiver decide whether the
 * Bluetooth-only items are enabled.
 */
package com.velvatec.portal.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.lbs.MyLocManager;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PostWebUIReq;
import com.velvatec.portal.service.cloud.request.PutApReq;
import com.velvatec.portal.service.cloud.request.PutApReqNetwork;
import com.velvatec.portal.service.cloud.request.PutBeamReq;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.ConnManager;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.ScanBackground;
import com.velvatec.portal.util.Validator;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Portal setting page
 * To manage wireless/wired portal as well as updating portal setting such as
 * SSID, password, web gui switch ...
 *
 * @see com.velvatec.portal.data.Portal
 * @see com.velvatec.portal.data.AccessPoint
 */
public class PortalSettingsPage extends PageBase {

	/**
	 * Portal whose settings are shown. newInstance sets it to the network's master portal, and it
	 * is replaced by the freshly fetched portal once a sync check passes.
	 */
	private com.velvatec.portal.data.Portal mPortal;
	/**
	 * Network that holds mPortal. It is passed to the mesh-quality and firmware pages and decides
	 * whether the mesh item is shown.
	 */
	private Network mNetwork;
	/**
	 * 2.4 GHz WLAN access point of mPortal, reloaded by each refreshValues. When it is null the
	 * 2.4 GHz fields are left untouched and isAp2gChanged is false.
	 */
	private AccessPoint mAp2g;
	/**
	 * First 5 GHz WLAN access point; after the swap in refreshValues it holds the higher or equal
	 * channel of the pair.
	 */
	private AccessPoint mAp5g;
	/**
	 * Second 5 GHz access point, set only when the portal reports at least two; after the swap it
	 * holds the lower channel. When present it is the reference for the beamforming switch.
	 */
	private AccessPoint mAp5gLow;

	/**
	 * True once the beamforming switch listener has fired and the flag has not been cleared. While
	 * it is true, refreshValues leaves the switch alone, so a pending user choice is not replaced
	 * by the stored value.
	 */
	private boolean mIsBeamCheckChanged=false;
	/**
	 * Helper for the Bluetooth-selected portal, created anew each time the Bluetooth items are
	 * enabled.
	 */
	private PortalHelper mPortalHelper;
	/**
	 * Set by onPause after it cancels the Bluetooth search, so onResume knows to run
	 * updateBLEItems again; onResume clears it.
	 */
	private boolean mIsBleSearchPaused = false;



    /**
     * Receives portals found by the background Bluetooth search. A result is used only when its
     * Bluetooth address equals the stored BDA, ignoring case; null portals and a blank BDA are
     * skipped. On a match the portal gets the stored credentials and becomes the selected portal.
     * The search is then cancelled and this listener detached, so no later result is handled, and
     * the Bluetooth-only items are enabled.
     */
    private ScanBackground.Listener scanListener = new ScanBackground.Listener() {
        @Override
        public void onFound(Portal portal) {
            if(portal==null){
                Timber.i("[PortalSettings] onFound, but portal is null, skip");
                return;
            }

            String bda = com.velvatec.portal.Config.getInstance().getbda();
            if(StringUtils.isBlank(bda)){
                Timber.i("[PortalSettings] onFound, bda is null, skip");
                return;
            }

            if( !bda.equalsIgnoreCase( portal.getBluetoothDevice().getAddress() )){
                Timber.i("[PortalSettings] onFound, bda and portal address are not match, skip");
                return;
            }

            Timber.i("[PortalSettings] onFound, set selected portal.");
            // Credentials are attached before the portal is published in Config, so later users of
            // the selected portal see it ready.
            portal.setCredential( Data.getInstance().getCredentials().get() );
            com.velvatec.portal.Config.getInstance().setSelectedPortal(portal);
            ScanBackground.getInstance().cancelSearch();
            ScanBackground.getInstance().setListener(null);
            setEnabledForBLEItems(true);
        }
    };

	// UI widgets binding
	@BindView(R.id.ssid_2g_edit)
	EditText Ssid2GEdit;
	@BindView(R.id.ssid_5g_edit)
	EditText Ssid5GEdit;
	@BindView(R.id.password_2g_edit)
	EditText Password2GEdit;
	@BindView(R.id.password_5g_edit)
	EditText Password5GEdit;
	@BindView(R.id.show_password_2g_button)
	ImageView showPassword2GButton;
	@BindView(R.id.show_password_5g_button)
	ImageView showPassword5GButton;
	@BindView(R.id.channel_2g_text)
	TextView Channel2G;
	@BindView(R.id.channel_5g_text)
	TextView Channel5G;
	@BindView(R.id.channel_5g_low_text)
	TextView Channel5GLow;
	@BindView(R.id.security_mode_2g_switch)
	SwitchCompat Security2GSwitch;
	@BindView(R.id.security_mode_5g_switch)
	SwitchCompat Security5GSwitch;
	@BindView(R.id.panel_2g)
	LinearLayout Panel2G;
	@BindView(R.id.panel_5g)
	LinearLayout Panel5G;
	@BindView(R.id.panel_password_2g)
	LinearLayout PanelPassword2G;
	@BindView(R.id.panel_password_5g)
	LinearLayout PanelPassword5G;
	@BindView(R.id.separate_network_enabled_switch)
	SwitchCompat ssidSeparateSwitch;
	@BindView(R.id.webgui_enabled_switch)
	SwitchCompat webSwitch;
	@BindView(R.id.channel_5g_low)
	LinearLayout channel5gLow;
	@BindView(R.id.beamforming_switch)
	SwitchCompat beamFormingSwitch;

	@BindView(R.id.panel_password_5g_line)
	View panelPassword5gLine;
	@BindView(R.id.panel_password_2g_line)
	View panelPassword2gLine;

	@BindView(R.id.speed_test_view)
	TextView speedTestView;
	@BindView(R.id.imv_speed_test)
	ImageView speedTestIcon;
	@BindView(R.id.mac_filter_view)
	TextView macFilterView;
	@BindView(R.id.imv_mac_filter)
	ImageView macFilterIcon;
	@BindView(R.id.edit_internet_settings_view)
	TextView editInternetSettingsView;
	@BindView(R.id.imv_edit_internet_settings)
	ImageView editInternetSettingsIcon;
	@BindView(R.id.light_settings)
	TextView lightSettings;
	@BindView(R.id.imv_light_settings)
	ImageView lightSettingsIcon;
	@BindView(R.id.mesh_quality_view)
	TextView meshQualityView;
	@BindView(R.id.mesh_quality_view_line)
	View meshQualityViewLine;

	@BindView(R.id.time_zone_view)
	TextView timeZoneView;
	@BindView(R.id.imv_time_zone)
	ImageView timeZoneIcon;
	@BindView(R.id.parental_control)
	TextView parentalControl;

	// For submit retry. Max: 1 minute/5 seconds = 12
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Network id returned when the 2.4 GHz configuration is added after a router update; -1 until
	 * then. GetNetworkInfoHandler only tries to reconnect when this is not -1.
	 */
	private int mNetworkId2G = -1;//new network registration
	/**
	 * Retries left for GetNetworkInfoHandler. Each apply path sets it to 12 before the first
	 * check, and each failed check decrements it. A failed check that finds it at 0 or below shows
	 * an error dialog instead of retrying.
	 */
	private int mRetryCount = 7;

	/**
	 * When false, onBackPressed skips the unsaved-change comparison. The leave dialog's discard
	 * button clears it.
	 */
	private boolean mCheckDataChangedOnBack = true;
	/**
	 * Receiver for Bluetooth state and location mode changes. initBtLocReceive registers it and
	 * deInitBtLocReceive unregisters it.
	 */
	private BTLocReceiver mReceiver = new BTLocReceiver();
	private IntentFilter mIntentFilter;

	@OnClick(R.id.time_zone_view)
	public void onClick_TimeZone(){
		// Go to time zone page
		PageController.toTimeZonePage(mActivity, mPortal);
	}

	/**
	 * The lock icons are visible only while the Bluetooth items are disabled (see
	 * setEnabledForBLEItems). A tap on one explains why the item is unavailable instead of opening
	 * its page.
	 */
	@OnClick(R.id.imv_time_zone)
	public void onClick_TimeZoneIcon(){
		showBLEDisabledAlert();
	}

	@OnClick(R.id.light_settings)
	public void onClick_LightSettings(){
		// Go to indicator light page
		PageController.toIndictorLightPage(mActivity, mPortal);
	}

	@OnClick(R.id.imv_light_settings)
	public void onClick_LightSettingsIcon(){
		showBLEDisabledAlert();
	}

	@OnClick(R.id.mac_filter_view)
	public void onClick_MacFilter(){
		PageController.toMacFilterPage(mActivity, mPortal);
	}

	@OnClick(R.id.imv_mac_filter)
	public void onClick_MacFilterIcon(){
		showBLEDisabledAlert();
	}

	/**
	 * This item is visible only when the network has mesh portals; see onCreateView.
	 */
	@OnClick(R.id.mesh_quality_view)
	public void onClick_MeshQuality(){
		PageController.toMeshQualityPage(mActivity, mNetwork);
	}

	@OnClick(R.id.speed_test_view)
	public void onClick(){
		PageController.toSpeedTestPage(mActivity, mPortal);
	}

	@OnClick(R.id.imv_speed_test)
	public void onClick_SpeedTest(){
		showBLEDisabledAlert();
	}

    @OnClick(R.id.firmware_version_view)
    void onClick_FirmwareVersion() {
    	PageController.toFirmwarePage(mActivity, mNetwork);
	}

	/**
	 * Builds a one-button dialog from the custom_alert layout saying the router must be nearby
	 * over Bluetooth. The button listener is attached after show and uses the dialog reference
	 * created just before, so a tap dismisses that same dialog.
	 */
	private void showBLEDisabledAlert(){
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);

		View dialogView = getLayoutInflater().inflate(R.layout.custom_alert, null);
		((TextView)dialogView.findViewById(R.id.tvTitle)).setText(R.string.device_ble_required_nearby_title);
		((TextView)dialogView.findViewById(R.id.tvContent)).setText(R.string.device_ble_required_nearby_desc);
		((Button)dialogView.findViewById(R.id.btnPositive)).setText(R.string.ok);

		dialogBuilder.setView(dialogView);
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();

		dialogView.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@OnClick(R.id.parental_control)
	public void onClick_ParentalControl(){
		PageController.toParentalControlPage(mActivity, mPortal);
	}

	/**
	 * Called after each stage of an apply finishes. It dismisses the waiting dialog and starts at
	 * most one further stage: the web GUI request if that switch differs from mPortal, otherwise
	 * the beamforming request if that switch differs from the access point. Each of those stages
	 * calls back here when done, so pending changes run in the order Wi-Fi, web GUI, beamforming.
	 * When nothing is left, the call only dismisses the dialog.
	 */
	private void updateSuccess(){
		DialogUtils.dismiss();

		if(isWebGUIChanged()){
			applyWebGUIChanged();
		}else if(isBeamFormingChanged()){
			applyBeamFormingChanged();
		}
	}


	/**
	 * Create a new instance for the portal setting page
	 *
	 * @param network
	 * @return The new instance for this page
	 * @see com.velvatec.portal.data.Network
	 */
	public static PortalSettingsPage newInstance(Network network) {
		// The portal comes from network.getMasterPortal(), so network must not be null. Both
		// fields are set directly on the fragment before it is shown.
		PortalSettingsPage fragment = new PortalSettingsPage();
		fragment.mNetwork = network;
		fragment.mPortal = network.getMasterPortal();
		return fragment;
	}

	@Nullable
	@Override
	/**
	 * @see PageBase#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.page_portal_setting, container, false);
		mUnbinder = ButterKnife.bind(this, rootView);


		// Without a portal nothing can be shown, so the page goes back and skips registering the
		// receiver, which deInitBtLocReceive tolerates.
		if (mPortal == null) {
			// Should not happen
			Timber.e("mPortal is null, back to admin home.");
			onBackPressed();
		} else {
			refreshValues();
			// The web GUI switch is set only here, not in refreshValues, so the user's choice
			// survives each onStart reload.
			webSwitch.setChecked(mPortal.getWebGUIStatus());
			mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
			mActivity.enableToolbar(true, 1, mPortal.getProductName());
			mActivity.enableToolbarDarkStyle(false);
			// The mesh quality item and its divider are shown only when the network has at least
			// one mesh portal.
			meshQualityView.setVisibility(View.GONE);
			if (mNetwork.getMeshPortals().size() > 0) {
				meshQualityView.setVisibility(View.VISIBLE);
			}
			meshQualityViewLine.setVisibility(meshQualityView.getVisibility());

            updateBLEItems();

			initBtLocReceive();
		}

		return rootView;
	}


    /**
     * Bluetooth items are enabled only when Bluetooth and location are both on and a portal has
     * already been selected. With both on but nothing selected, the items stay disabled, and if a
     * BDA is stored a search for that address starts with scanListener, which enables them when
     * the router is found. Any other state disables them. This runs from onCreateView, from
     * onResume after a pause, and from BTLocReceiver on each Bluetooth or location change.
     */
    private void updateBLEItems(){
        boolean isBTOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
        if(isBTOn && isLocOn){
			if(Config.getInstance().getSelectedPortal()!=null){
				setEnabledForBLEItems(true);
			}
			else {
				setEnabledForBLEItems(false);
				String bda = com.velvatec.portal.Config.getInstance().getbda();
				if (!StringUtils.isBlank(bda)) {
					ScanBackground.getInstance().setListener(scanListener);
					ScanBackground.getInstance().searchRouter(bda);
				}
			}
		}
        else{
            setEnabledForBLEItems(false);
        }
    }

	/**
	 * Listens for both Bluetooth adapter state and location mode changes, because updateBLEItems
	 * depends on both.
	 */
	private void initBtLocReceive(){
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
		mActivity.registerReceiver(mReceiver, mIntentFilter);
	}

	/**
	 * If registration never happened, as when onCreateView found no portal, unregisterReceiver
	 * throws IllegalArgumentException. The exception is caught and logged so onDestroyView can
	 * finish.
	 */
	private void deInitBtLocReceive(){
		try{
			mActivity.unregisterReceiver(mReceiver);
		}
		catch (Exception e){
			Timber.e("[PortalSettingsPage] onPause, e : "+e);
		}
	}

	/**
	 * Enabled state and lock icons are complementary: each of the five Bluetooth items is enabled
	 * while its icon is gone and disabled while its icon is visible. A tap therefore reaches
	 * either the item's page or showBLEDisabledAlert. Enabling also creates mPortalHelper for the
	 * selected portal and sends a getRWUnique request whose result is only logged.
	 */
	private void  setEnabledForBLEItems(boolean enabled){
        Timber.i("[PortalSettingsPage] setEnabledForBLEItems : "+ enabled);
        timeZoneView.setEnabled(enabled);
        macFilterView.setEnabled(enabled);
        editInternetSettingsView.setEnabled(enabled);
        lightSettings.setEnabled(enabled);
        speedTestView.setEnabled(enabled);

        timeZoneIcon.setVisibility(enabled?View.GONE:View.VISIBLE);
        macFilterIcon.setVisibility(enabled?View.GONE:View.VISIBLE);
        editInternetSettingsIcon.setVisibility(enabled?View.GONE:View.VISIBLE);
        lightSettingsIcon.setVisibility(enabled?View.GONE:View.VISIBLE);
        speedTestIcon.setVisibility(enabled?View.GONE:View.VISIBLE);
		if(enabled) {
			// Relies on Config holding a selected portal. updateBLEItems and scanListener pass
			// true only after one is set.
			mPortalHelper = PortalHelper.newInstance(com.velvatec.portal.Config.getInstance().getSelectedPortal());
			mPortalHelper.getRWUnique(new Portal.OnDeliveryListener() {
				@Override
				public void onSuccess(String response) {
					Timber.i("[PortalSettingsPage] manager.rwunique.get success.");
				}

				@Override
				public void onFailure(String err) {
					Timber.i("[PortalSettingsPage] manager.rwunique.get failure. Error: %s", err);
				}
			});
		}
    }

	/**
	 * Refresh all layout value
	 */
	private void refreshValues() {
		// Copies mPortal's access points into the widgets, then recomputes the apply button.
		// setText here fires the bound text listeners, and setChecked fires the check listeners
		// when the state changes. Setting ssidSeparateSwitch can therefore run
		// OnCheckedChanged_EnableSSIDSeparate, which rewrites both SSID fields. Because onStart
		// calls this, stored values replace any edits that were not applied.
		if (mPortal != null) {
			String ap2gSsid = "";
			String ap5gSsid = "";
			String ap5gLowSsid = "";
			mAp2g = mPortal.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN);
			if (mAp2g != null) {
				ap2gSsid = mAp2g.getSsid();
				Ssid2GEdit.setText(ap2gSsid);
				Password2GEdit.setText(mAp2g.getPassword());
				if (mAp2g.isSecure()) { // wpa
					Security2GSwitch.setChecked(true);
					PanelPassword2G.setVisibility(View.VISIBLE);
				} else { // Open
					Security2GSwitch.setChecked(false);
					PanelPassword2G.setVisibility(View.GONE);
				}
				// The divider under the password panel is kept at the same visibility as the
				// panel.
				panelPassword2gLine.setVisibility(PanelPassword2G.getVisibility());

				Channel2G.setText(String.valueOf(mAp2g.getChannel()));
			}

			// The first two 5 GHz WLAN APs fill mAp5g and mAp5gLow. With one AP only mAp5g is
			// assigned, and with none both fields keep whatever they held before.
			List<AccessPoint> ap5gList
					= mPortal.getAccessPointsByBandAndType(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);

			if (ap5gList.size() >= 1) {
				mAp5g = ap5gList.get(0);
			}
			if (ap5gList.size() >= 2) {
				mAp5gLow = ap5gList.get(1);
			}

			// Swap if needed
     		if(mAp5g!=null && mAp5gLow!=null && mAp5g.getChannel()<mAp5gLow.getChannel()){
     		    // Reached when the first AP's channel is below the second's. For example, channels
     		    // 36 and 149 are swapped, so mAp5g ends up on channel 149 and mAp5gLow on 36.
     		    Timber.i("[PortalSettingsPage] swap mAp5g/mAp5gLow");
     		    AccessPoint temp=mAp5g;
     		    mAp5g=mAp5gLow;
     		    mAp5gLow=temp;
            }

            Timber.i("[PortalSettingsPage] mAp5g ssid : "+ (mAp5g==null?"null":mAp5g.getSsid()));
            Timber.i("[PortalSettingsPage] mAp5g channel : "+ (mAp5g==null?"null":mAp5g.getChannel()));
            Timber.i("[PortalSettingsPage] mAp5gLow ssid : "+ (mAp5gLow==null?"null":mAp5gLow.getSsid()));
            Timber.i("[PortalSettingsPage] mAp5gLow channel : "+ (mAp5gLow==null?"null":mAp5gLow.getChannel()));

			if(mAp5g!=null){
                ap5gSsid = mAp5g.getSsid();
                Ssid5GEdit.setText(ap5gSsid);

                Password5GEdit.setText(mAp5g.getPassword());
                if (mAp5g.isSecure()) { // wpa
                    Security5GSwitch.setChecked(true);
                    PanelPassword5G.setVisibility(View.VISIBLE);
                } else { // Open
                    Security5GSwitch.setChecked(false);
                    PanelPassword5G.setVisibility(View.GONE);
                }
                panelPassword5gLine.setVisibility(PanelPassword5G.getVisibility());

                Channel5G.setText(String.valueOf(mAp5g.getChannel()));

                // The reset after setChecked undoes the flag the switch listener just set, so a
                // load from the model is not taken as a user change. If mAp5gLow is present, its
                // value replaces this one just below, because the flag is false again at that
                // point.
                if(!mIsBeamCheckChanged){
                    beamFormingSwitch.setChecked(mAp5g.isBeam());
                    mIsBeamCheckChanged=false;
                }
            }

			// 5g low band
            if(mAp5gLow!=null){
                // The low-band channel row is hidden when there is no second 5 GHz AP. When there
                // is one, its beam flag is what the switch finally shows, matching the reference
                // used by isBeamFormingChanged.
                Channel5GLow.setText(String.valueOf(mAp5gLow.getChannel()));
                Timber.i("[PortalSettingsPage] use 5g low beam : "+ mAp5gLow.isBeam());

                if(!mIsBeamCheckChanged){
                    beamFormingSwitch.setChecked(mAp5gLow.isBeam());
                    mIsBeamCheckChanged=false;
                }
            }
            else {
                channel5gLow.setVisibility(View.GONE);
            }

			// The 5 GHz panel collapses and the separate switch turns off when the 2.4 GHz and 5
			// GHz SSIDs are equal, for example both "Home". "Home_2.4GHZ" and "Home_5GHZ" differ,
			// so the panel shows and the switch turns on. Without a 5 GHz AP its SSID stays empty,
			// so a non-empty 2.4 GHz SSID also turns the switch on.
			if (ap2gSsid.equals(ap5gSsid) && (StringUtils.isBlank(ap5gLowSsid) || ap2gSsid.equals(ap5gLowSsid))) {
				Panel5G.setVisibility(View.GONE);
				ssidSeparateSwitch.setChecked(false);
			} else {
				Panel5G.setVisibility(View.VISIBLE);
				ssidSeparateSwitch.setChecked(true);
			}

			updateApplyStatus();
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		// Reloads from mPortal each time the page starts, for example when returning from a
		// sub-page.
		refreshValues();

	}

	@Override
	public void onResume() {
		super.onResume();

		Timber.i("[PortalSettingsPage] onResume, getApMode : "+mPortal.getApMode());

		// Parental control is offered only when the portal runs as a router or a mesh portal.
		if(mPortal.getApMode() == com.velvatec.portal.data.Portal.PortalMode.ROUTER || mPortal.getApMode() == com.velvatec.portal.data.Portal.PortalMode.MESH_PORTAL){
			parentalControl.setEnabled(true);
		}
		else{
			parentalControl.setEnabled(false);
		}

		// Runs only after onPause cancelled the search. The first resume after onCreateView skips
		// this, because onCreateView has already run updateBLEItems.
		if(mIsBleSearchPaused){
			mIsBleSearchPaused = false;
			updateBLEItems();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hideIME();

		// The search started by updateBLEItems is stopped here. onResume calls updateBLEItems
		// again to restart it.
		ScanBackground.getInstance().cancelSearch();
		ScanBackground.getInstance().setListener(null);
		mIsBleSearchPaused = true;
	}

	/**
	 * Hides the soft keyboard only when a view in the activity has focus, because the window token
	 * is taken from that view.
	 */
	private void hideIME() {
		if (mActivity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onDestroyView() {
		// Any dialog is dismissed before the view goes away, and the receiver is unregistered
		// last.
		DialogUtils.dismiss();

		super.onDestroyView();

		deInitBtLocReceive();
	}

	@Override
	public boolean onBackPressed() {
		boolean isDataChanged = false;


		if (mCheckDataChangedOnBack) {
			if (isAp2gChanged() || isAp5gChanged() || isWebGUIChanged() || isBeamFormingChanged()) {
				isDataChanged = true;
			}
		}

		if (isDataChanged) {
			DialogUtils.showLeaveConfirmDialog(
					mActivity,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs the same path as the toolbar apply button; the page stays open
							// while it saves.
							mApplyButtonListener.onPress();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the flag makes any later call of this method skip the
							// comparison and go straight to the admin home page.
							mCheckDataChangedOnBack = false;
							mActivity.onBackPressed();
						}
					});
		} else {
			Config config = Config.getInstance();
			Network network = config.getNetworks().getNetworkByBda(config.getbda());
			PageController.toAdminHomePage(mActivity, network);
		}

		return false;
	}

	@OnClick(R.id.compatibility_mode_view)
	void onClick_CompatibilityMode() {
		PageController.toCompatibilityModePage(mActivity, mPortal);
	}

	@OnClick(R.id.edit_internet_settings_view)
	void onClick_InternetSettings() {
		PageController.toEditInternetSettings(mActivity, mPortal);
	}

	@OnClick(R.id.imv_edit_internet_settings)
	public void onClick_EditInternetSettings() {
		showBLEDisabledAlert();
	}


	@OnClick(R.id.color_mean_view)
	void onClick_ColorMean() {
	}

	@OnTextChanged(R.id.ssid_2g_edit)
	void onTextChanged_Ssid2G() {
		updateApplyStatus();
	}

	@OnTextChanged(R.id.password_2g_edit)
	void onTextChanged_Password2G() {
		updateApplyStatus();
	}

	/**
	 * The password panel is shown only for a secured network, and the divider ends up matching the
	 * panel.
	 */
	@OnCheckedChanged(R.id.security_mode_2g_switch)
	void OnCheckedChanged_Security2GSwitch(boolean isChecked) {
		if (isChecked) {
			panelPassword2gLine.setVisibility(View.VISIBLE);
			PanelPassword2G.setVisibility(View.VISIBLE);
		} else {
			panelPassword2gLine.setVisibility(View.VISIBLE);
			PanelPassword2G.setVisibility(View.GONE);

		}
		panelPassword2gLine.setVisibility(PanelPassword2G.getVisibility());

		updateApplyStatus();
	}

	@OnTextChanged(R.id.ssid_5g_edit)
	void onTextChanged_Ssid5G() {
		updateApplyStatus();
	}

	@OnTextChanged(R.id.password_5g_edit)
	void onTextChanged_Password5G() {
		updateApplyStatus();
	}

	@OnCheckedChanged(R.id.security_mode_5g_switch)
	void OnCheckedChanged_Security5GSwitch(boolean isChecked) {
		if (isChecked) {
			PanelPassword5G.setVisibility(View.VISIBLE);
		} else {
			PanelPassword5G.setVisibility(View.GONE);
		}
		panelPassword5gLine.setVisibility(PanelPassword5G.getVisibility());

		updateApplyStatus();
	}

	/**
	 * Rewrites both SSID fields from the stored access points, not from what was typed. For
	 * example, "Home" stored on both bands with the switch turned on gives "Home_2.4GHZ" and
	 * "Home_5GHZ"; a suffix is not added again if the SSID already ends with it. A null mAp5g
	 * counts as an empty SSID, and every string ends with "", so the suffix branch is taken.
	 * Turning the switch off copies the 2.4 GHz SSID into the 5 GHz field and keeps the 5 GHz
	 * panel hidden.
	 */
	@OnCheckedChanged(R.id.separate_network_enabled_switch)
	void OnCheckedChanged_EnableSSIDSeparate(boolean isChecked) {
		String ssid2g = (mAp2g == null) ? "" : mAp2g.getSsid();
		String ssid5g = (mAp5g == null) ? "" : mAp5g.getSsid();
		String ssid5gLow = (mAp5gLow == null) ? "" : mAp5gLow.getSsid();

		//Always show SSID2G
		Panel2G.setVisibility(View.VISIBLE);
		Panel5G.setVisibility(View.GONE);

		if (isChecked) {
			//If SSID2G ends with SSID5G, add "_2.4GHZ" and "_5GHZ" to the labels.
			if (ssid2g.endsWith(ssid5g)) {
				Ssid2GEdit.setText(ssid2g.endsWith("_2.4GHZ") ? ssid2g : ssid2g + "_2.4GHZ");
				Ssid5GEdit.setText(ssid5g.endsWith("_5GHZ") ? ssid5g : ssid5g + "_5GHZ");
			} else {
				// Stored SSIDs that already differ in their endings, such as "Home_2.4GHZ" and
				// "Home_5GHZ", are shown unchanged.
				Ssid2GEdit.setText(ssid2g);
				Ssid5GEdit.setText(ssid5g);
			}

			PanelPassword2G.setVisibility(Security2GSwitch.isChecked() ? View.VISIBLE : View.GONE);
			panelPassword2gLine.setVisibility(PanelPassword2G.getVisibility());

			PanelPassword5G.setVisibility(Security5GSwitch.isChecked() ? View.VISIBLE : View.GONE);
			panelPassword5gLine.setVisibility(PanelPassword5G.getVisibility());

			Panel5G.setVisibility(View.VISIBLE);
		} else {
			//Make all SSIDs to ssid2g if the separation had been turned off.
			PanelPassword2G.setVisibility(Security2GSwitch.isChecked() ? View.VISIBLE : View.GONE);
			panelPassword2gLine.setVisibility(PanelPassword2G.getVisibility());

			PanelPassword5G.setVisibility(View.GONE);
			panelPassword5gLine.setVisibility(PanelPassword5G.getVisibility());

			Ssid2GEdit.setText(ssid2g);
			Ssid5GEdit.setText(ssid2g);
		}

		// Moves the cursor to the end of each rewritten SSID.
		Ssid2GEdit.setSelection(Ssid2GEdit.getText().length());
		Ssid5GEdit.setSelection(Ssid5GEdit.getText().length());

		updateApplyStatus();
	}

	/**
	 * Both transformation methods are shared singletons, so an identity check tells which one is
	 * active. Any state other than plain, including the initial password masking, switches to
	 * plain text. The icon shows eye while the password is visible and eye_off while it is hidden.
	 */
	@OnClick(R.id.show_password_2g_button)
	void onClick_Show2GPassword() {
		TransformationMethod plain = HideReturnsTransformationMethod.getInstance();
		TransformationMethod hidden = PasswordTransformationMethod.getInstance();

		if (Password2GEdit.getTransformationMethod() == plain) {
			Password2GEdit.setTransformationMethod(hidden);
		} else {
			Password2GEdit.setTransformationMethod(plain);
		}
		showPassword2GButton.setImageResource(Password2GEdit.getTransformationMethod() == plain ? R.drawable.eye : R.drawable.eye_off);
	}

	/**
	 * Same toggle as for the 2.4 GHz field, applied to the 5 GHz password.
	 */
	@OnClick(R.id.show_password_5g_button)
	void onClick_Show5GPassword() {
		TransformationMethod plain = HideReturnsTransformationMethod.getInstance();
		TransformationMethod hidden = PasswordTransformationMethod.getInstance();

		if (Password5GEdit.getTransformationMethod() == plain) {
			Password5GEdit.setTransformationMethod(hidden);
		} else {
			Password5GEdit.setTransformationMethod(plain);
		}
		showPassword5GButton.setImageResource(Password5GEdit.getTransformationMethod() == plain ? R.drawable.eye : R.drawable.eye_off);
	}

	/**
	 * Only recomputes the apply button; the request itself is sent later by applyWebGUIChanged.
	 */
	@OnCheckedChanged(R.id.webgui_enabled_switch)
	void OnCheckedChanged_EnableWebGUI(boolean isChecked) {
		Timber.i("%s Web GUI.", (isChecked ? "Enable" : "Disable"));
		updateApplyStatus();
	}

	@OnCheckedChanged(R.id.beamforming_switch)
	void OnCheckedChanged_BeamForming(boolean isChecked) {
		Timber.i("%s beamforming.", (isChecked ? "Enable" : "Disable"));
		// CompoundButton notifies its listener on any state change, not only on user taps, so
		// refreshValues' setChecked also lands here; refreshValues clears the flag again after it.
		mIsBeamCheckChanged=true;
		updateApplyStatus();
	}

	/**
	 * Apply web gui changed
	 */
	private void applyWebGUIChanged() {
		DialogUtils.showWaiting(
				mActivity,
				getString(R.string.gen_saving), false
		);

		PostWebUIReq req = new PostWebUIReq();
		req.ManagerId = mPortal.getRedmac();
		req.ApId = mPortal.getAccessPoints().get(0).getApId().toString();
		req.Enable = webSwitch.isChecked();

		// Attach the last known location if one is available
		Location loc = Config.getInstance().getLastKnownLoc();
		// A location is attached unless it is null or its longitude, latitude, accuracy and time
		// are all zero. A fix at 0,0 with a nonzero time still counts.
		if (loc != null && (loc.getLongitude() != 0d || loc.getLatitude() != 0d || loc.getAccuracy() != 0f || loc.getTime() != 0l)) {
			req.Longitude = loc.getLongitude();
			req.Latitude = loc.getLatitude();
			req.LocTime = loc.getTime();
			req.Accuracy = loc.getAccuracy();
		}

		CloudSvc.getInstance().setWebGUI(req, new CloudSvc.OnResultListener<RespBase>() {
			@Override
			public void onSuccess(int status, RespBase result) {
				Timber.i("Settings successfully.");
				// mHandler runs on the main looper, so the delayed work can touch widgets.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed) {
							DialogUtils.dismiss();
							mPortal.setWebGUIStatus(webSwitch.isChecked());
							refreshValues();

							updateSuccess();
						}
					}
				}, 5000);
			}

			@Override
			public void onError(int status, RespBase resp) {
				Timber.e("Failed to set the web gui. (status=%d)", status);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed) {
							DialogUtils.showInfoDialog(
									mActivity,
									getString(R.string.dialog_title_error),
									getString(R.string.dialog_apply_settings_failed), "",
									null);
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the beamforming switch state for the portal. Success does not end the save: after 30
	 * seconds a beam-mode GetNetworkInfoHandler starts polling with 12 retries. The waiting dialog
	 * is dismissed through updateSuccess only once a sync sees the new state.
	 */
	private void applyBeamFormingChanged() {

		PutBeamReq req = new PutBeamReq();
		req.managerid = mPortal.getRedmac();
		req.enable= beamFormingSwitch.isChecked();

		DialogUtils.showWaiting(
				mActivity,
				getString(R.string.gen_saving), false
		);

		CloudSvc.getInstance().setBeamMode(req, new CloudSvc.OnResultListener<RespBase>() {
			@Override
			public void onSuccess(int status, RespBase result) {
				Timber.i("Settings successfully.");
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed) {
							mRetryCount = 12;
							// 30 seconds pass before the first check, then 5 seconds between
							// retries. With 12 retries, the last check runs about 90 seconds after
							// the request succeeded.
							mHandler.postDelayed(
									new GetNetworkInfoHandler(req.enable),
									30 * 1000
							);
						}
					}
				});
			}

			@Override
			public void onError(int status, RespBase resp) {
				Timber.e("Failed to set the beamforming. (status=%d)", status);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed) {
							DialogUtils.showInfoDialog(
									mActivity,
									getString(R.string.dialog_title_error), getString(R.string.dialog_apply_settings_failed), "",
									null);
						}
					}
				});
			}
		});

	}

	/**
	 * When settings are changed, to sync the new data to cloud and retry by a handler if any exception.
	 */
	public class GetNetworkInfoHandler
			extends NetInfoProvider.UpdateHandlerBase
			implements Runnable {
		/**
		 * Target beamforming state, used only in beam mode, which is when mNet24g is null.
		 */
		private boolean mEnableBeam = false;
		/**
		 * Requested 2.4 GHz settings. Non-null selects the access point check; null selects the
		 * beamforming check.
		 */
		private PutApReqNetwork mNet24g;
		/**
		 * Requested 5 GHz settings. Null when the portal has no such AP, which isSynced treats as
		 * already synced.
		 */
		private PutApReqNetwork mNet5g;
		private PutApReqNetwork mNet5gLow;

		/**
		 * Access point mode. Each retry builds a new handler with the same three requests.
		 */
		public GetNetworkInfoHandler(PutApReqNetwork net2g, PutApReqNetwork net5g, PutApReqNetwork net5gLow) {
			mNet24g = net2g;
			mNet5g = net5g;
			mNet5gLow = net5gLow;
		}

		/**
		 * Beamforming mode. The handler only compares the 5 GHz AP's beam flag with this value.
		 */
		public GetNetworkInfoHandler(Boolean bEnableBeam) {
			mEnableBeam = bEnableBeam;
		}

		@Override
		public void run() {
			Timber.i("Start to sync the latest router settings.");
			// Queues itself with NetInfoProvider. The fetched result arrives in onSuccess or
			// onFail, and both move to the UI thread.
			NetInfoProvider.getInstance().addTask(this);
		}

		@Override
		public void onSuccess(final NetInfo netInfo) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isDestroyed) {

						boolean completed = false;

						if (mNet24g != null) {
							//check ap
							Timber.i("[PortalSettingsPage] check ap synced.");

							for (Network network : netInfo.getNetworks()) {
								com.velvatec.portal.data.Portal newPortal = network.getPortalByRedmac(mPortal.getRedmac());
								if (newPortal != null) {
									if (isSynced(newPortal)) {
										Timber.i("Sync completed.");
										mPortal = newPortal;
										// Keeps the flag set only if the switch still differs from
										// the fetched beam state. The refreshValues that follows
										// then leaves a beamforming change that is still to be
										// sent on the switch.
										mIsBeamCheckChanged=isBeamFormingChanged();
										completed = true;
										break;
									}
								}
							}
						} else {
							//check beam
							Timber.i("[PortalSettingsPage] check beam synced.");

							for (Network network : netInfo.getNetworks()) {
								com.velvatec.portal.data.Portal newPortal = network.getPortalByRedmac(mPortal.getRedmac());
								if (newPortal != null) {
									// The 5 GHz WLAN AP that getAccessPoint returns for the
									// fetched portal is the one compared.
									AccessPoint new5G = newPortal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
									if (new5G != null && new5G.isBeam() == mEnableBeam) {
										Timber.i("Sync completed.");
										mPortal = newPortal;
										refreshValues();
										updateSuccess();
										// Cleared only after refreshValues, so the reload above
										// left the switch as the user set it.
										mIsBeamCheckChanged = false;
										return;
									}
								}
							}
						}

						if (completed) {
							refreshValues();

							// When the router change left the phone without internet and a 2.4 GHz
							// configuration was added, it first reconnects to that network.
							// updateSuccess then runs only after the connection succeeds;
							// otherwise it runs at once.
							if(!ConnManager.getInstance().isInternetAvailable() && mNetworkId2G!=-1) {//network registration & no internet & registration completed
								ConnManager.getInstance()
										.connect(
												mNetworkId2G,
												new ConnManager.ConnectListener() {
													@Override
													public void onSuccess(WifiInfo info) {
														Timber.i("Connect successfully.");
														updateSuccess();
													}
												}, 10000);
							}
							else
								updateSuccess();
						} else {
							// Wait for re-sync
							if (mRetryCount <= 0) {
								// Retries are used up, so the beamforming flag is cleared and a
								// failure dialog is shown.
								Timber.e("[PortalSettingsPage][onSuccess] GetNetworkInfoHandler retry fail, show dialog.");
								mIsBeamCheckChanged=false;
								DialogUtils.showInfoDialog(
										mActivity,
										getString(R.string.dialog_title_error),
										getString(R.string.failed_to_save),
										getString(R.string.caption_okay_button),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}
								);
							} else {
								Timber.i("[PortalSettingsPage][onSuccess] GetNetworkInfoHandler retry.");
								// The retry rebuilds the handler with the same mode and targets.
								// mRetryCount belongs to the page, so a new apply resets it.
								mRetryCount--;
								if (mNet24g != null) {
									mHandler.postDelayed(
											new GetNetworkInfoHandler(mNet24g, mNet5g, mNet5gLow),
											5 * 1000
									);
								} else {
									mHandler.postDelayed(
											new GetNetworkInfoHandler(mEnableBeam),
											5 * 1000
									);
								}
							}
						}
					}
				}
			});
		}

		@Override
		public boolean callBackOnFail() {
			return true;
		}

		@Override
		public void onFail(final int status, RespBase resp) {
			Timber.e("Failed to sync the latest router settings. (status=%d)", status);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isDestroyed) {
						if (mRetryCount <= 0) {
							Timber.e("[PortalSettingsPage][onFail] GetNetworkInfoHandler retry fail, show dialog.");
							mIsBeamCheckChanged=false;
							DialogUtils.showInfoDialog(
									mActivity,
									getString(R.string.dialog_title_error),
									getString(R.string.failed_to_save),
									getString(R.string.caption_okay_button),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}
							);
						} else {
							mRetryCount--;

							if (mNet24g != null) {
								mHandler.postDelayed(
										new GetNetworkInfoHandler(mNet24g, mNet5g, mNet5gLow),
										5 * 1000
								);
							} else {
								mHandler.postDelayed(
										new GetNetworkInfoHandler(mEnableBeam),
										5 * 1000
								);
							}
						}
					}
				}
			});
		}

		/**
		 * Each requested band counts as synced when the fetched AP exists, its SSID equals the
		 * requested one after trimming both, and its security matches. An OPEN or NONE request
		 * needs an unsecured AP; any other request needs a secured AP with exactly the requested
		 * password. The 2.4 GHz AP is looked up by band, and the 5 GHz ones by matching the
		 * request Id against getApId. For example, a WPA2PSK request for "Home " matches an AP
		 * named "Home" only if the AP is secure and the passwords are equal.
		 */
		private boolean isSynced(com.velvatec.portal.data.Portal newPortal){
			boolean is5gSynced = true;
			boolean is24gSynced;
			boolean is5gLowSynced = true;

			AccessPoint new24G = newPortal.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN);

			// In access point mode a 2.4 GHz request is always present, so its check sits outside
			// the try block.
			if (mNet24g.Security.equals("OPEN") || mNet24g.Security.equals("NONE")) {
				if (new24G != null && mNet24g.Ssid.trim().equals(new24G.getSsid().trim()) && !new24G.isSecure()) {
					is24gSynced = true;
				} else {
					is24gSynced = false;
				}
			} else {
				if (new24G != null && mNet24g.Ssid.trim().equals(new24G.getSsid().trim()) && mNet24g.Password.equals(new24G.getPassword()) && new24G.isSecure()) {
					is24gSynced = true;
				} else {
					is24gSynced = false;
				}
			}

			List<AccessPoint> new5GAps = newPortal.getAccessPointsByBandAndType(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);

			// Any exception in the 5 GHz checks marks both 5 GHz results as unsynced, so the
			// caller retries rather than stopping.
			try {
				AccessPoint new5G;

				if (mNet5g != null) {
					new5G = null;
					for (AccessPoint ap : new5GAps) {
						if (mNet5g.Id.equals(ap.getApId())) {
							new5G = ap;
							break;
						}
					}
					if (mNet5g.Security.equals("OPEN") || mNet5g.Security.equals("NONE")) {
						if (new5G != null && mNet5g.Ssid.trim().equals(new5G.getSsid().trim()) && !new5G.isSecure()) {
							is5gSynced = true;
						} else {
							is5gSynced = false;
						}
					} else {
						if (new5G != null && mNet5g.Ssid.trim().equals(new5G.getSsid().trim()) && mNet5g.Password.equals(new5G.getPassword()) && new5G.isSecure()) {
							is5gSynced = true;
						} else {
							is5gSynced = false;
						}
					}
				}

				if (mNet5gLow != null) {
					AccessPoint new5GLow = null;
					for (AccessPoint ap : new5GAps) {
						if (mNet5gLow.Id.equals(ap.getApId())) {
							new5GLow = ap;
							break;
						}
					}

					if (mNet5gLow.Security.equals("OPEN") || mNet5gLow.Security.equals("NONE")) {
						if (new5GLow != null && mNet5gLow.Ssid.trim().equals(new5GLow.getSsid().trim()) && !new5GLow.isSecure()) {
							is5gLowSynced = true;
						} else {
							is5gLowSynced = false;
						}
					} else {
						if (new5GLow != null && mNet5gLow.Ssid.trim().equals(new5GLow.getSsid().trim()) && mNet5gLow.Password.equals(new5GLow.getPassword()) && new5GLow.isSecure()) {
							is5gLowSynced = true;
						} else {
							is5gLowSynced = false;
						}
					}
				}
			}
            catch (Exception e){
                Timber.e("[PortalSettingsPage][isSynced] occur exception, e : "+e);
			    is5gSynced=false;
			    is5gLowSynced=false;
            }

			// True only when all three bands are synced.
			return !(!is5gSynced || !is24gSynced || !is5gLowSynced);
		}
	}

	/**
	 * Update Apply action status
	 */
	private void updateApplyStatus() {
		// The apply button is shown and wired to mApplyButtonListener while any band, the web GUI
		// switch or the beamforming switch differs from the model, and hidden otherwise. Every
		// edit listener and refreshValues end here.
		boolean isDataChanged = false;
		// any one ap is changed
		if (isAp2gChanged() || isAp5gChanged() || isAp5gLowChanged()
				|| isWebGUIChanged() || isBeamFormingChanged()) {
			isDataChanged = true;
		}

		if (isDataChanged) {
			mActivity.showApplyButton(
					true,
					mApplyButtonListener
			);
		} else {
			mActivity.showApplyButton(
					false,
					null
			);
		}
	}

	private boolean isAp2gChanged() {
		// Compares the trimmed field text with the stored SSID and password, so added leading or
		// trailing spaces alone do not count as a change. Always false without a 2.4 GHz AP.
		return (mAp2g != null && (
				!Ssid2GEdit.getText().toString().trim().equals(mAp2g.getSsid())
						|| !Password2GEdit.getText().toString().trim().equals(mAp2g.getPassword())
						|| Security2GSwitch.isChecked() != mAp2g.isSecure()
		));
	}

	private boolean isAp5gChanged() {
		// Same comparison for the 5 GHz fields against mAp5g.
		return (mAp5g != null && (
				!Ssid5GEdit.getText().toString().trim().equals(mAp5g.getSsid())
						|| !Password5GEdit.getText().toString().trim().equals(mAp5g.getPassword())
						|| Security5GSwitch.isChecked() != mAp5g.isSecure()
		));
	}

	private boolean isAp5gLowChanged() {
		return false;
	}

	private boolean isWebGUIChanged() {
		// False without a portal; otherwise compares the web GUI switch with the stored status.
		if (mPortal != null) {
			boolean isChecked = webSwitch.isChecked();
			return isChecked != mPortal.getWebGUIStatus();
		}

		return false;
	}

	private boolean isBeamFormingChanged(){
	    // The low 5 GHz AP is the reference when present, matching the value refreshValues puts on
	    // the switch last; otherwise mAp5g is used. With no 5 GHz AP, beamforming never counts as
	    // changed.
	    boolean isChecked=beamFormingSwitch.isChecked();
	    if(mAp5gLow!=null){
	        return isChecked!=mAp5gLow.isBeam();
        }
        else if(mAp5g!=null){
            return isChecked!=mAp5g.isBeam();
        }
        return false;
    }

	/**
	 * Apply settings changed
	 */
	private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
		@Override
		public void onPress() {
			// Builds one PutApReq with an entry for each present band, validates it, and sends it
			// only when an access point actually changed. If only the web GUI or beamforming
			// switch changed, it goes straight to updateSuccess. While the separate switch is off,
			// the 5 GHz entries copy the 2.4 GHz settings; while it is on, the low band copies the
			// 5 GHz entry. A validation failure shows a snackbar and stops before any request.
			Timber.i("Apply settings.");
			if (isDestroyed) {
				Timber.i("portal setting page destroyed");
				return;
			}

			// The keyboard is hidden before any snackbar appears, using the window token of the
			// fragment's root view.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			final PutApReq req = new PutApReq();
			req.ManagerId = mPortal.getRedmac();
			req.Networks = new ArrayList<PutApReqNetwork>();

			// net2g is always created and validated, even without a 2.4 GHz AP, because the 5 GHz
			// entries may copy from it. It is added to the request only when mAp2g exists.
			PutApReqNetwork net2g = new PutApReqNetwork();
			if (mAp2g != null) {
				net2g.Id = mAp2g.getApId();
				net2g.Band = mAp2g.getBand().asString();
				net2g.Ssid = Ssid2GEdit.getText().toString().trim();
				if (Security2GSwitch.isChecked()) { // wpa
					// A secured band is always sent as WPA2PSK with the untrimmed password text;
					// an open band is sent as OPEN with a null password.
					net2g.Security = "WPA2PSK";
					net2g.Password = Password2GEdit.getText().toString();
				} else { // Open
					net2g.Security = "OPEN";
					net2g.Password = null;
				}
				req.Networks.add(net2g);
			}

			PutApReqNetwork net5g = null;
			if (mAp5g != null) {
				net5g = new PutApReqNetwork();
				net5g.Id = mAp5g.getApId();
				net5g.Band = mAp5g.getBand().asString();
				if (!ssidSeparateSwitch.isChecked()) { // separate network switch off
					net5g.Ssid = net2g.Ssid;
					net5g.Password = net2g.Password;
					net5g.Security = net2g.Security;
				} else { // separate network switch on
					net5g.Ssid = Ssid5GEdit.getText().toString().trim();
					if (Security5GSwitch.isChecked()) { // wpa
						net5g.Security = "WPA2PSK";
						net5g.Password = Password5GEdit.getText().toString();
					} else { // Open
						net5g.Security = "OPEN";
						net5g.Password = null;
					}
				}
				req.Networks.add(net5g);
			}

			PutApReqNetwork net5gLow = null;
			if (mAp5gLow != null) {
				net5gLow = new PutApReqNetwork();
				net5gLow.Id = mAp5gLow.getApId();
				net5gLow.Band = mAp5gLow.getBand().asString();
				if (!ssidSeparateSwitch.isChecked()) { // separate network switch off
					net5gLow.Ssid = net2g.Ssid;
					net5gLow.Password = net2g.Password;
					net5gLow.Security = net2g.Security;
				} else { // separate network switch on
					Timber.i("Use 5g HD ssid/pw for 5g LD.");
					if(net5g!=null){
						net5gLow.Ssid = net5g.Ssid;
						net5gLow.Password = net5g.Password;
						net5gLow.Security = net5g.Security;
					}
				}
				req.Networks.add(net5gLow);
			}


			// check validation
			if (!Validator.validateSsid(net2g.Ssid)) {
				String msg = "";
				Timber.w("SSID(2G) is not valid.");
				if (ssidSeparateSwitch.isChecked()) {
					msg = String.format(getString(R.string.dialog_invalid_ssid), "(2G)");
				} else {
					msg = String.format(getString(R.string.dialog_invalid_ssid), "");
				}
				Snackbar snackbar = Snackbar.make(getView(), getString(R.string.invalid_bands_ssid_message), Snackbar.LENGTH_LONG);
				((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
				snackbar.show();
				return;
			}

			if (net2g.Security.equalsIgnoreCase("WPA2PSK") && !Validator.validateWpa2Password(net2g.Password)) {
				Timber.w("Password(2G) is not valid.");
				Snackbar snackbar = Snackbar.make(getView(), getString(R.string.invalid_bands_password_message), Snackbar.LENGTH_LONG);
				((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
				snackbar.show();
				return;
			}

			if (net5g != null) {
				if (!Validator.validateSsid(net5g.Ssid)) {
					Timber.w("SSID(5G) is not valid.");
					Snackbar snackbar = Snackbar.make(getView(), getString(R.string.invalid_bands_ssid_message), Snackbar.LENGTH_LONG);
					((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
					snackbar.show();
					return;
				} else if (net5g.Security.equalsIgnoreCase("WPA2PSK") && !Validator.validateWpa2Password(net5g.Password)) {
					Timber.w("Password(5G) is not valid.");
					Snackbar snackbar = Snackbar.make(getView(), getString(R.string.invalid_bands_password_message), Snackbar.LENGTH_LONG);
					((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
					snackbar.show();
					return;
				}
			}

			if (net5gLow != null) {
				if (!Validator.validateSsid(net5gLow.Ssid)) {
					Timber.w("SSID(5G) is not valid.");
					Snackbar snackbar = Snackbar.make(getView(), getString(R.string.invalid_bands_ssid_message), Snackbar.LENGTH_LONG);
					((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
					snackbar.show();
					return;
				} else if (net5gLow.Security.equalsIgnoreCase("WPA2PSK") && !Validator.validateWpa2Password(net5gLow.Password)) {
					Timber.w("Password(5G) is not valid.");
					Snackbar snackbar = Snackbar.make(getView(), getString(R.string.invalid_bands_password_message), Snackbar.LENGTH_LONG);
					((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
					snackbar.show();
					return;
				}
			}

			// Update router info
			if (isAp2gChanged() || isAp5gChanged() || isAp5gLowChanged()) {
				// confirm with and ssid and ssid_guest is not the same
				List<AccessPoint> accessPoints = mPortal.getAccessPointsByType(AccessPoint.TYPE_GUEST);
				// No band may reuse a guest network SSID. The 2.4 GHz and 5 GHz entries are
				// compared with each guest AP's SSID.
				for (AccessPoint as: accessPoints) {
					if (net2g.Ssid.equals(as.getSsid()) || (net5g != null && net5g.Ssid.equals(as.getSsid()))) {
						Snackbar snackbar = Snackbar.make(getView(), getString(R.string.ssid_must_be_different_with_guest_network), Snackbar.LENGTH_LONG);
						((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
						snackbar.show();
						return;
					}
				}

				// Asynchronous function and will affect the network
				final PutApReqNetwork fnet5g = net5g;
				final PutApReqNetwork fnet5gLow = net5gLow;
				DialogUtils.showWaiting(mActivity,
						getString(R.string.gen_saving), false);

				CloudSvc.getInstance().updateRouter(req, new CloudSvc.OnResultListener<RespBase>() {
					@Override
					public void onSuccess(int status, RespBase result) {
						Timber.i("Updated router settings successfully.");

						// After the router accepts the settings, the phone stores a Wi-Fi
						// configuration for each band, passing 0 for WPA2PSK and 1 for open. Only
						// the 2.4 GHz network id is kept, for the reconnect in
						// GetNetworkInfoHandler.
						ConnManager cm = ConnManager.getInstance();

						// Add network configuration
						cm.addNetwork(
								net2g.Ssid,
								(net2g.Security.equalsIgnoreCase("WPA2PSK") ? 0 : 1),
								net2g.Password,
								new ConnManager.AddListener() {
									@Override
									public void onSuccess(int networkId) {
										Timber.i("Network(2.4G) configuration is added.");
										mNetworkId2G = networkId;
									}
								});

						if (fnet5g != null) {
							cm.addNetwork(
									fnet5g.Ssid,
									(fnet5g.Security.equalsIgnoreCase("WPA2PSK") ? 0 : 1),
									fnet5g.Password,
									new ConnManager.AddListener() {
										@Override
										public void onSuccess(int networkId) {
											Timber.i("Network(5G) configuration is added.");
										}
									});
						}

						if (fnet5gLow != null) {
							cm.addNetwork(
									fnet5gLow.Ssid,
									(fnet5gLow.Security.equalsIgnoreCase("WPA2PSK") ? 0 : 1),
									fnet5gLow.Password,
									new ConnManager.AddListener() {
										@Override
										public void onSuccess(int networkId) {
											Timber.i("Network(5G Low) configuration is added.");
										}
									});
						}

						// Wait a moment to sync router settings
						mRetryCount = 12;// 12 x 5s = 60s
						// The first check runs 30 seconds later, followed by up to 12 more at
						// 5-second gaps, so the save gives up about 90 seconds after this point.
						mHandler.postDelayed(
								new GetNetworkInfoHandler(net2g, fnet5g, fnet5gLow),
								30 * 1000
						);
					}

					@Override
					public void onError(int status, RespBase resp) {
						// Status codes only select the log message: -3 for a syntax error, -2 for
						// a timeout and -1 for a generic failure. The user sees the same generic
						// dialog in every case.
						switch (status) {
							case -3:
								Timber.e("Syntax error - Failed to update router.");
								break;
							case -2:
								Timber.e("Update router timeout.");
								break;
							case -1:
								Timber.e("Failed to update router.");
								break;
							default:
								Timber.e("Failed to update router. (status=%d)", status);
								break;
						}
						if (!isDestroyed) {
							DialogUtils.showInfoDialog(
									mActivity,
									getString(R.string.dialog_title_error),
									getString(R.string.cux_v5_something_went_wrong), "",
									null);
						}
					}
				});
			} else {
				// web gui
				if (isWebGUIChanged() || isBeamFormingChanged()) {
					// Starts the web GUI or beamforming stage directly, because no router update
					// is needed.
					updateSuccess();
				}
			}
		}
	};
	/**
	 * While registered, each Bluetooth state or location mode change re-evaluates the Bluetooth
	 * items through the main-thread handler. That re-evaluation can also start a new search.
	 */
	private class BTLocReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) || intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION)){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Timber.i("[PortalSettings] BTLocReceiver.");
						updateBLEItems();
					}
				});
			}
		}
	}
}
