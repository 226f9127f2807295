/*
 * Shows a location-sharing instruction screen and moves the user on once fine-location permission
 * is held and Bluetooth, location and Wi-Fi are all on. The page runs checkLocPermission on every
 * onStart, and again whenever a location-mode broadcast arrives while it is started. The Next
 * buttons run the same checks, but they also ask for the permission or open system settings when
 * something is missing. mPreviousPage and mLocationPortalType, set by the two factories, decide
 * where the page goes: back to a given previous page, or forward through toLocatingPage. If any
 * switch is off, the user is sent to the Bluetooth/location/Wi-Fi check page with both values.
 */
package com.velvatec.portal.view;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libcore.lbs.MyLocManager;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.ConnManager;
import com.velvatec.portal.view.animation.RippleBackground;
import com.razer.wifi.R;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import timber.log.Timber;

public class RequestLocationPermissionPage extends PageBase{

    /**
     * ButterKnife.bind in onCreateView fills these views and the binding's unbind clears them, so
     * they are valid only between those two calls.
     */
    @BindView(R.id.header_1)
    TextView header1;
    @BindView(R.id.header_2)
    TextView header2;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.button_1)
    Button button1;
    @BindView(R.id.button_2)
    Button button2;

    @BindView(R.id.button_center)
    Button buttonCenter;

    @BindView(R.id.image_ripple_background)
    RippleBackground rippleBackground;

    /**
     * onCreateView creates this filter and onStart uses it to register mReceiver, so onCreateView
     * must run first; the filter matches only LocationManager.MODE_CHANGED_ACTION.
     */
    private IntentFilter mIntentFilter;

    /**
     * Handles the result of the runtime permission request started in onClick_OKButton. On grant
     * it moves on only when Bluetooth, location and Wi-Fi are all on, and any one being off leads
     * to the check page. onClick_OKButton differs here: it opens location settings when location
     * alone is off. On refusal this handler only shows a short toast, and the page stays where it
     * is.
     */
    private final PermissionCallback mPermissionContactsCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            boolean isBTOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
            boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
            boolean isWifiOn = ConnManager.getInstance().isWifiOn();
            if(isBTOn && isLocOn && isWifiOn) {
                if(mPreviousPage != null)
                    PageController.toPreviousPage(mActivity, mPreviousPage);
                else
                    toLocatingPage();
            }
            else {
                PageController.toCheckBTLocWifiPage(mActivity, mPreviousPage, mLocationPortalType);
            }
        }

        @Override
        public void permissionRefused() {
            Toast.makeText(mActivity, getString(R.string.permission_refused), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Registered in onStart and unregistered in onStop, so it hears mode changes only while the
     * page is started; the same instance is reused for each start/stop cycle.
     */
    private LocModeChangedReceiver mReceiver = new LocModeChangedReceiver();

    /**
     * Factory for returning to prePage once everything is ready. mLocationPortalType keeps its
     * ONBOARD default, so the layout shows the single centred button. Both factories clear the
     * inherited mNeedLocPermission and mNeedbtlocwifi flags.
     */
    public static RequestLocationPermissionPage newInstance(PageBase prePage) {
        RequestLocationPermissionPage f = new RequestLocationPermissionPage();
        f.mPreviousPage = prePage;
        f.mNeedLocPermission = false;
        f.mNeedbtlocwifi = false;
        return f;
    }

    /**
     * Factory that does not set mPreviousPage, so when everything is ready the page goes through
     * toLocatingPage with the given type. For any type other than ONBOARD the page shows Cancel
     * and Next.
     */
    public static RequestLocationPermissionPage newInstance(LocatingPortalPage.LocationPortalType type) {
        RequestLocationPermissionPage f = new RequestLocationPermissionPage();
        f.mLocationPortalType = type;
        f.mNeedLocPermission = false;
        f.mNeedbtlocwifi = false;
        return f;
    }
    /**
     * The initialiser runs at construction, before either factory runs, so newInstance(PageBase)
     * leaves this as ONBOARD.
     */
    private LocatingPortalPage.LocationPortalType mLocationPortalType = LocatingPortalPage.LocationPortalType.ONBOARD;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_instruction, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        mActivity.enableToolbar(false, 0, null);

        header1.setText(R.string.header_share_location);
        header2.setText(R.string.header_share_location_description);
        image.setImageResource(R.mipmap.location);

        // ONBOARD gets one centred Next button, and every other type gets Cancel in button_1 and
        // Next in button_2. Both Next buttons are wired to onClick_OKButton.
        if(mLocationPortalType == LocatingPortalPage.LocationPortalType.ONBOARD) {
            buttonCenter.setText(R.string.caption_next_button);
            buttonCenter.setVisibility(View.VISIBLE);
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }
        else {
            buttonCenter.setVisibility(View.GONE);

            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);

            button1.setText(R.string.caption_cancel_button);
            button2.setText(R.string.caption_next_button);
        }

        rippleBackground.startRippleAnimation();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Stops the animation started in onCreateView, before the base class teardown runs.
        rippleBackground.stopRippleAnimation();

        super.onDestroyView();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered before the check runs. The check also runs again on each
        // restart, for example on return from the settings screens that onClick_OKButton opens.
        mActivity.registerReceiver(mReceiver, mIntentFilter);

        checkLocPermission();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registerReceiver call in onStart, so each start/stop cycle registers and
        // unregisters exactly once.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.button_1)
    public void onClickCancel(View v) {

        // Looks up the network matching the stored bda in the configured network list and passes
        // it to the admin home page.
        Network wifi = Config.getInstance().getNetworks().getNetworkByBda(Config.getInstance().getbda());
        PageController.toAdminHomePage(mActivity, wifi);
    }

    /**
     * Both Next buttons land here. Without the permission, it either asks for it or opens this
     * app's details screen. With the permission, location off opens location settings; otherwise
     * it moves on or goes to the check page, the same way checkLocPermission does.
     */
    @OnClick({R.id.button_center, R.id.button_2})
    public void onClick_OKButton() {
        if (!Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
            // This is true after the user has refused once without choosing not to be asked again,
            // so the dialog is shown again.
            if (Nammu.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Nammu.askForPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION, mPermissionContactsCallback);
            }
            else {
                //check first run of permission or not
                boolean firstRequestLocationPermission = Config.getInstance().getFirstRequestLocationPermission();
                // Example: on a fresh request the rationale check returns false and the stored
                // flag is true, so the dialog shows and the flag is cleared. If the user then
                // refuses with "don't ask again", the rationale check stays false and the flag is
                // now false, so the next tap opens app settings instead.
                if(firstRequestLocationPermission) {
                    //show permission request dialog
                    Nammu.askForPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION, mPermissionContactsCallback);

                    //save first permission request, so next time it will take user to App setting
                    Config.getInstance().setFirstRequestLocationPermission(false);
                }
                else {
                    //take to app's settings
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package: URI selects this app's own details screen, where the user can
                    // grant the permission by hand.
                    intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                    mActivity.startActivity(intent);
                }
            }

        }
        else {
            boolean isBTOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
            boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
            boolean isWifiOn = ConnManager.getInstance().isWifiOn();
            // Location must be on before anything else; Bluetooth and Wi-Fi are checked only after
            // that.
            if(isLocOn) {
                if(isBTOn && isWifiOn) {
                    if(mPreviousPage != null) {
                        Timber.i("[RequestLocationPermissionPage] toPreviousPage");
                        PageController.toPreviousPage(mActivity, mPreviousPage);
                    }
                    else {
                        Timber.i("[RequestLocationPermissionPage] toLocatingPortalPage");
                        toLocatingPage();
                    }
                }
                else {
                    Timber.i("[RequestLocationPermissionPage] toCheckBTLocWifiPage");
                    PageController.toCheckBTLocWifiPage(mActivity, mPreviousPage, mLocationPortalType);
                }
            }
            else {
                Timber.i("[RequestLocationPermissionPage] ACTION_LOCATION_SOURCE_SETTINGS");
                // Opens system location settings; on return, onStart runs checkLocPermission
                // again, so the page moves on if location was switched on there.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

        }
    }

    /**
     * Quiet check used by onStart and the mode-change receiver. It acts only when the permission
     * is held and location is on; in any other case it leaves the page as it is, without
     * prompting.
     */
    private void checkLocPermission() {
        Timber.i("[RequestLocationPermissionPage] checkLocPermission");
        if (Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            boolean isBTOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
            boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
            boolean isWifiOn = ConnManager.getInstance().isWifiOn();
            if(isLocOn) {
                if(isBTOn && isWifiOn) {
                    if(mPreviousPage != null) {
                        Timber.i("[RequestLocationPermissionPage] checkLocPermission, toPreviousPage");
                        PageController.toPreviousPage(mActivity, mPreviousPage);
                    }
                    else {
                        Timber.i("[RequestLocationPermissionPage] checkLocPermission, toLocatingPortalPage");
                        toLocatingPage();
                    }
                }
                else {
                    Timber.i("[RequestLocationPermissionPage] checkLocPermission, toCheckBTLocWifiPage");
                    PageController.toCheckBTLocWifiPage(mActivity, mPreviousPage, mLocationPortalType);
                }

            }
        }
    }

    /**
     * ONBOARD continues to the colour check page; other types open the locating portal page with
     * that same type.
     */
    private void toLocatingPage(){
        if(mLocationPortalType == LocatingPortalPage.LocationPortalType.ONBOARD) {
            PageController.toSetupColorCheckPage(mActivity);
        }
        else {
            PageController.toLocatingPortalPageWithType(mActivity, mLocationPortalType);
        }
    }
    /**
     * Reacts to location mode changes by running checkLocPermission again, so switching location
     * on from outside the app can move the page on without a tap.
     */
    private class LocModeChangedReceiver extends BroadcastReceiver {

        public LocModeChangedReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Timber.i("[RequestLocationPermissionPage] LocModeChangedReceiver");
            if (intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION))
            {
                // The check may switch pages, so it is run through runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkLocPermission();
                    }
                });
            }
        }
    }


}
