/*
 * Troubleshooter step that waits until the app holds fine-location permission and the device's
 * location source is on, then moves to the reset page. onCreateView binds the layout and prepares
 * a receiver for location mode changes. onStart registers that receiver and checks at once, and
 * onStop unregisters it, so the check also runs whenever the user comes back from a settings
 * screen. The next button drives the permission request or opens the matching settings screen, and
 * both the cancel button and the back key return to the admin home page for the saved network.
 */
package com.velvatec.portal.view;

import android.Manifest;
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
import com.velvatec.portal.view.common.TypefacedButton;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import timber.log.Timber;

public class TroubleShooterLocationPage extends PageBase {
    @BindView(R.id.img_setup_image)
    ImageView imgSetupImage;

    @BindView(R.id.btn_setup1)
    TypefacedButton btnSetup1;

    @BindView(R.id.txt_setup_header)
    TypefacedTextView txtSetupHeader;

    @BindView(R.id.txt_setup_desc)
    TextView txtSetupDesc;

    /**
     * Receives the results of the Nammu permission requests made in onNextClick. A grant alone is
     * not enough: it advances only if location is already on. Otherwise the page stays put until
     * the mode-change receiver or the next onStart sees location turned on.
     */
    private final PermissionCallback mPermissionContactsCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
            if (isLocOn) {
                toNextPage();
            }
        }

        @Override
        public void permissionRefused() {
            Toast.makeText(mActivity, getString(R.string.permission_refused), Toast.LENGTH_SHORT).show();
        }
    };

    public static TroubleShooterLocationPage newInstance() {
        TroubleShooterLocationPage fragment = new TroubleShooterLocationPage();
        return fragment;
    }

    /**
     * Both are created in onCreateView, which runs before onStart, so they exist by the time
     * onStart registers the receiver.
     */
    private IntentFilter mIntentFilter;
    private LocModeChangedReceiver mReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_setup_page_tpl3, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // text
        txtSetupHeader.setText(R.string.region_setup_location_title);
        txtSetupDesc.setText(R.string.region_setup_location);
        btnSetup1.setText(R.string.caption_next_button);
        imgSetupImage.setImageResource(R.drawable.ic_location_pin);

        mActivity.enableToolbar(false, 0, null, false);
        mActivity.enableDrawer(false, null);

        mReceiver = new LocModeChangedReceiver();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);

        return rootView;
    }

    /**
     * Registered only between onStart and onStop, so it catches location being toggled while the
     * page stays visible; changes made on a full settings screen are picked up by the check in
     * onStart instead.
     */
    private class LocModeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("[TroubleShooterLocationPage] LocModeChangedReceiver");
            if (intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkLocPermission();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mActivity.registerReceiver(mReceiver, mIntentFilter);
        // Checking here, and not only on broadcasts, covers the return from the app details or
        // location settings screen that onNextClick opens, during which the page was stopped and
        // missed any broadcast.
        checkLocPermission();
    }

    @Override
    public void onStop() {
        super.onStop();

        // This must pair with the registration in onStart, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onBackPressed() {
        // Looks up the network whose bda matches the configured one and returns to its admin home
        // page, the same lookup that onCancelClick uses.
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());

        PageController.toAdminHomePage(mActivity, network);
        return false;
    }

    @OnClick({R.id.btn_setup1, R.id.btn_setup2})
    public void onClick(View view) {
        // Both buttons share one handler and are told apart by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_setup1:
                onNextClick();
                break;
            case R.id.btn_setup2:
                onCancelClick();
                break;
            default:
                break;
        }
    }

    private void onNextClick() {
        // There are three cases when permission is missing. On a fresh install there is no
        // rationale and the first-request flag is true, so the system dialog is shown and the flag
        // is cleared. After one denial the rationale is due, so it asks again. After the user
        // chose never to be asked again, both rationale and flag are false, so only the app
        // details screen can grant it.
        if (!Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            //case shouldShowRequestPermissionRationale: ask for permission again
            if (Nammu.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Nammu.askForPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION, mPermissionContactsCallback);
            } else {
                boolean firstRequestLocationPermission = Config.getInstance().getFirstRequestLocationPermission();
                if (firstRequestLocationPermission) {
                    //case first asking for permission
                    Nammu.askForPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION, mPermissionContactsCallback);
                    // Clearing the flag after the first request is what lets a later call with no
                    // rationale be read as a permanent refusal.
                    Config.getInstance().setFirstRequestLocationPermission(false);
                } else {
                    // case never ask again: open the app's settings page
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package URI points the settings screen at this app's own details page.
                    intent.setData(Uri.parse(
                            "package:" + mActivity.getPackageName()));
                    mActivity.startActivity(intent);
                }
            }
        } else {
            // When permission is held but location is off, this opens the location source
            // settings; on return, onStart rechecks and advances.
            boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
            if (isLocOn) {
                toNextPage();
            } else {
                Timber.i("[TroubleShooterLocationPage] ACTION_LOCATION_SOURCE_SETTINGS");
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }

    }

    /**
     * Quiet counterpart of onNextClick: it never prompts or opens settings and only advances when
     * both conditions already hold, so calls from onStart and from the receiver show no UI of
     * their own.
     */
    private void checkLocPermission() {
        Timber.i("[TroubleShooterLocationPage] checkLocPermission");
        if (Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
            if (isLocOn) {
                toNextPage();
            }
        }

    }

    private void toNextPage() {
        PageController.toTroubleShooterResetPage(mActivity);
    }

    private void onCancelClick() {
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());

        PageController.toAdminHomePage(mActivity, network);
    }
}
