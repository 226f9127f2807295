package com.velvatec.portal.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.velvatec.portal.Config;
import com.velvatec.portal.MainActivity;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.razer.wifi.R;
import com.tallavik.cux.base.IntentFactory;

import timber.log.Timber;

/**
 * App-wide helpers: the short id shown for a router, the cross-region alert, and clearing the
 * app's stored state.
 */
public class AppUtils {

    /**
     * The last four hex digits of the router's Bluetooth address, upper case ("AA:BB:CC:DD:EE:FF"
     * gives "EEFF"), the same id that data.Portal.getIdForDisplay gives from its bda.
     */
    public static String getPortalIdForDisplay(com.velvatec.libportal.Portal portal) {
        String address = portal.getBluetoothDevice().getAddress().replace(":", "").toUpperCase();
        return address.substring(Math.max(0, address.length() - 4));
    }

    public static AlertDialog getCrossRegionAlert(Activity activity) {
        return getCrossRegionAlert(activity, activity.getString(R.string.cross_region_alert_desc));
    }

    /**
     * Built but not shown: the account and its routers are in different regions.
     */
    public static AlertDialog getCrossRegionAlert(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.cross_region_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * The cloud refused the stored token: the app's tokens, keys, routers and selection are
     * cleared, and the landing page starts over from the account.
     */
    public static void ClearSilaStatesAndTokens(final MainActivity activity) {
        Timber.i("[AppUtils] clear states and tokens.");
        clearData(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageController.toLandingPage(activity);
            }
        });
    }

    /**
     * After sign-out: the app's data is cleared and the account screens let the user sign in
     * again, or with another account, before MainActivity opens anew.
     */
    public static void ClearDataGotoSwitchAccount(Activity activity) {
        Timber.i("[AppUtils] clear data, go to switch account.");
        clearData(activity);
        Intent intent = IntentFactory.createSwitchScreen(activity, new Intent(activity, MainActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void clearData(Activity activity) {
        Config.getInstance().clearUserData();
        SharedPrefMgr.removeSharedPref(activity, "SpfsBoxSelectedSSN", "SpfsCategory");
    }
}
