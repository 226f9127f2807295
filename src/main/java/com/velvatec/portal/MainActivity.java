/*
 * Hosts the app's pages as fragments inside one activity and ties their lifecycle to the listeners
 * and checks the pages rely on. Creation binds the views, opens the landing page through
 * PageController, builds the toolbar and a filter for Bluetooth, location-mode and Wi-Fi
 * broadcasts. Start and stop subscribe a network-info listener, while resume and pause register
 * the receiver and start or cancel a one-shot location update. Pages call back in to set up the
 * toolbar, to run the location and Bluetooth/Wi-Fi gate, and to keep per-portal agent ids, network
 * modes and start times in this activity's memory.
 */
package com.velvatec.portal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvatec.libcore.lbs.MyLocManager;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.helper.AppUtils;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.ConnManager;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.CheckBTLocWifiPage;
import com.velvatec.portal.view.HelpPage;
import com.velvatec.portal.view.LandingPage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.ManualPage;
import com.velvatec.portal.view.PageBase;
import com.velvatec.portal.view.RequestLocationPermissionPage;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;

import java.util.HashMap;
import java.util.Map;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.view_container)RelativeLayout mViewRoot;

    /**
     * A zero-length array used only as a shared monitor; its identity matters, not its contents.
     */
    public final static Object[] sDataLock = new Object[0];

    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * activity is in the foreground.
     */
    private BTLocWifiReceiver mReceiver = new BTLocWifiReceiver();
    private IntentFilter mIntentFilter;
    /**
     * Assigned in onCreate after the landing page is requested; the toolbar methods below
     * dereference it, so they must run after that assignment.
     */
    private ToolbarView mToolbar;

    /**
     * One value per portal key; a later add for the same key replaces the earlier value.
     */
    private Map<String, String> mAgentIdMap = new HashMap<>();
    private Map<String, Integer> mNetworkModeMap = new HashMap<>();

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both start times stay 0 until a page sets them, and clearCacheData leaves them untouched.
     */
    private long mOnboardStartTime;
    private long mMeshStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("[MainActivity] onCreate");

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        Timber.i("[MainActivity] init selected portal.");
        initSelectedPortal();

        // The landing page is requested before the toolbar exists.
        PageController.toLandingPage(this);

        mToolbar = new ToolbarView(this);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Paired with the unsubscribe in onStop, so the listener gets no updates while the
        // activity is not visible; the avatar is filled from cache right away.
        NetInfoProvider.getInstance().subscribe(mNetInfoListener);
        loadAvatarFromCache();
    }

    @Override
    protected void onResume(){
        super.onResume();


        // Balanced by unregisterReceiver in onPause; each resume registers again.
        registerReceiver(mReceiver, mIntentFilter);

        // Queues a network-info refresh on every resume; its outcome arrives in mNetInfoTask.
        NetInfoProvider.getInstance().addTask(mNetInfoTask);
        // Requests a single location fix, which onPause cancels.
        MyLocManager.getInstance().updateMyLocationOnce();

        // avatar image will be updated delay
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                loadAvatarFromCache();
            }

        }, 1500);

    }

    /**
     * Sets the toolbar avatar only when the user is logged in, cached user data exists and its
     * avatar URL is non-empty; any exception from those getters is dropped, and the toolbar keeps
     * whatever avatar it had.
     */
    private void loadAvatarFromCache(){
        SynapseAuthenticationModel model = ModelCache.getInstance(this).getAuthenticationModel();
        if(model.isLoggedIn()) {
            UserDataV7 userDataV7 = model.getCachedUserData();

            if(userDataV7 != null) {
                try {
                    if (!TextUtils.isEmpty(userDataV7.GetAvatarUrl())) {
                        mToolbar.setAvatarUrl(userDataV7.GetAvatarUrl());
                    }
                } catch (Exception ex) {

                }
            }
        }
        else {
            Timber.e("[MainActivity] onStart, no logged in.");
        }
    }

    @Override
    protected void onPause(){
        super.onPause();

        try {
            // unregisterReceiver throws if the receiver is not registered; catching it here lets
            // the location cancel below still run.
            unregisterReceiver(mReceiver);
        } catch (Exception ex) {
            Timber.e("[MainActivity] onPause, e : " + ex);
        }
        MyLocManager.getInstance().cancelUpdateMyLocation();
    }

    @Override
    protected void onStop(){
        super.onStop();

        NetInfoProvider.getInstance().unsubscribe(mNetInfoListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to Nammu so callbacks given to askForPermission are delivered.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The active page decides first: if its onBackPressed returns false, the press is
        // consumed. A null active page leaves bPopup true.
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();

        boolean bPopup = true;
        PageBase page = PageController.getActivePage();
        if(page != null) {
            bPopup = page.onBackPressed();
        }

        if(bPopup) {
            // With a back stack of 3 on a page other than AdminHomePage, index 1 names the entry
            // revealed once entry 2 is popped; a stack of 0 or 1, or AdminHomePage, finishes the
            // activity.
            if (count > 1 && !(page instanceof AdminHomePage)) {
                try {
                    int index = fragmentManager.getBackStackEntryCount() - 2;
                    FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(index);
                    String tag = backEntry.getName();
                    // The lookup relies on each page being added with the same string as its
                    // fragment tag and back-stack name.
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    if (fragment != null && fragment instanceof PageBase) {
                        // The revealed page is marked active before the pop; if no PageBase
                        // fragment matches the tag, the active page stays unchanged but the pop
                        // still happens.
                        PageController.setActivePage((PageBase) fragment);
                    }
                    getSupportFragmentManager().popBackStack();
                } catch (Exception ex) {
                    Timber.e("Pop up fail.\n%s", ex.toString());
                }
            }
            else {
                finish();
            }

        }
    }

//region UI perspective

    public RelativeLayout getViewRoot(){
        return mViewRoot;
    }

    /**
     * Dark style and avatar visibility are switched together by the same flag.
     */
    public void enableToolbarDarkStyle(boolean bEnable) {
        mToolbar.enableDarkStyle(bEnable);
        mToolbar.setAvatar(bEnable);
    }

    public void enableToolbar(boolean bEnable, int resId, String title) {
        mToolbar.enableToolbar(bEnable, resId, title);
    }

    public void enableToolbar(boolean bEnable, int resId, String title, boolean bShowAvatar) {
        mToolbar.enableToolbar(bEnable, resId, title, bShowAvatar);
    }

    public void enableDrawer(boolean enable, String title) {
    }

    public void setNetworkSettingsButtonListener(ToolbarView.NetworkSettingsButtonListener listener) {
        mToolbar.setNetworkSettingsButtonListener(listener);
    }

    public void setAddGuestNetworkListener(ToolbarView.AddGuestNetworkListener listener) {
        mToolbar.setAddGuestNetworkListener(listener);
    }

    public void showApplyButton(boolean show, ToolbarView.ApplyButtonListener listener) {
        mToolbar.showApplyButton(show, listener);
    }

    public void showApplyButton(boolean show, String title, ToolbarView.ApplyButtonListener listener) {
        mToolbar.showApplyButton(show, title, listener);
    }

//endregion

//region logic perspective

    public void startActivityForCurrentFragment(Intent intent) {
        // Starts the intent on behalf of the active page with request code 0.
        startActivityFromFragment(PageController.getActivePage(), intent, 0);
    }

    public void checkLocPermissionBTLocWifi(){
        // Runs in two stages. If the page needs location permission and either the permission is
        // missing or location is off, it opens the permission page and returns. Otherwise, if the
        // page needs Bluetooth, location and Wi-Fi: location off opens the permission page, else
        // Bluetooth or Wi-Fi off opens the check page. Example: permission granted, location on,
        // Bluetooth off, Wi-Fi on leads to the check page in ONBOARD mode.
        PageBase page = PageController.getActivePage();
        if(page != null) {
            if(page.isNeedLocPermission()) {
                boolean isPermissionGranted = Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                boolean isLocationEnabled = MyLocManager.getInstance().isLocationSourceEnabled(false);

                // On an excluded page the first stage does not redirect and control falls through
                // to the second stage.
                if (!(isPermissionGranted && isLocationEnabled) && needToRequestLocationPermissionPage()) {
                    PageController.toRequestLocationPermissionPage(this, PageController.getActivePage());
                    return;
                }
            }

            if(page.isNeedbtlocwifi()){

                boolean isBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
                boolean isLocationEnabled = MyLocManager.getInstance().isLocationSourceEnabled(false);
                boolean isWifiEnabled = ConnManager.getInstance().isWifiOn();

                if(!isLocationEnabled) {
                    if (needToRequestLocationPermissionPage()) {
                        PageController.toRequestLocationPermissionPage(this, PageController.getActivePage());
                    }
                }
                else if(!isBluetoothEnabled || !isWifiEnabled){
                    if(needToCheckBTLocWifiPage()){
                        PageController.toCheckBTLocWifiPage(this, PageController.getActivePage(), LocatingPortalPage.LocationPortalType.ONBOARD);
                    }
                }
            }
        }
    }

    public void requestLocPermission(PermissionCallback permissionCallback) {
        // Does nothing when permission is already granted. When the system says a rationale is
        // due, the user has refused before and is asked again. Otherwise the prompt appears only
        // on the very first request, tracked by a Config flag that is then cleared; later calls
        // with no rationale show nothing and the callback is not invoked.
        if (!Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // SHOW PERMISSION
            if (Nammu.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Nammu.askForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, permissionCallback);
            } else {
                boolean isFirst = Config.getInstance().getFirstRequestLocationPermission();
                if(isFirst) {
                    Nammu.askForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, permissionCallback);
                    Config.getInstance().setFirstRequestLocationPermission(false);
                }
            }
        }
    }


    private boolean needToRequestLocationPermissionPage(){
        PageBase pageBase = PageController.getActivePage();

        // These pages are never redirected to the permission page, which also keeps that page from
        // being opened on top of itself.
        if(pageBase instanceof RequestLocationPermissionPage || pageBase instanceof LandingPage
            || pageBase instanceof ManualPage || pageBase instanceof HelpPage){
            return false;
        }

        return true;
    }

    private boolean needToCheckBTLocWifiPage(){
        PageBase pageBase = PageController.getActivePage();

        // Same exclusion rule as above, with the check page itself in place of the permission
        // page.
        if(pageBase instanceof CheckBTLocWifiPage
                || pageBase instanceof LandingPage
                || pageBase instanceof ManualPage
                || pageBase instanceof HelpPage){
            return false;
        }

        return true;
    }

    private class BTLocWifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    ||intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION)) {
                runOnUiThread(new Runnable() {

                    public void run() {

                    }
                });
            }
        }
    }

    public void addAgentId(String portalRedMac, String agentId) {
        // Removing before putting gives the same result as a plain put: the new agent id replaces
        // the old.
        if(mAgentIdMap.containsKey(portalRedMac)) {
            mAgentIdMap.remove(portalRedMac);
        }
        mAgentIdMap.put(portalRedMac, agentId);
    }

    public String getAgentId(String portalRedMac) {
        // Returns null for a portal that has no recorded agent id.
        return mAgentIdMap.containsKey(portalRedMac) ? mAgentIdMap.get(portalRedMac) : null;
    }

    public void addNetworkMode(String portalRedMac, int networkMode) {
        if(mNetworkModeMap.containsKey(portalRedMac)) {
            mNetworkModeMap.remove(portalRedMac);
        }
        mNetworkModeMap.put(portalRedMac, networkMode);
    }

    public int getNetworkMode(String portalRedMac)
    {
        // Returns -1 when no mode is recorded for the portal.
        return mNetworkModeMap.containsKey(portalRedMac) ? mNetworkModeMap.get(portalRedMac) : -1;
    }

    public void clearCacheData() {
        // Empties both per-portal maps; start times are kept.
        mAgentIdMap.clear();
        mNetworkModeMap.clear();
    }

    public void setOnboardStartTime(long startTime) {
        mOnboardStartTime = startTime;
    }

    public void setMeshStartTime(long startTime) {
        mMeshStartTime = startTime;
    }

    public long getMeshStartTime() {
        return mMeshStartTime;
    }

    public long getOnboardStartTime() {
        return mOnboardStartTime;
    }

//endregion

//region task

    private void initSelectedPortal(){
    }

//endregion

    private NetInfoProvider.UpdateListener mNetInfoListener
            = new NetInfoProvider.UpdateListener() {
        @Override
        public void onUpdate(NetInfo info) {
            NetInfo tmpInfo = new NetInfo(info);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            initSelectedPortal();
        }
    };

    private NetInfoProvider.UpdateHandlerBase mNetInfoTask
            = new NetInfoProvider.UpdateHandlerBase() {
        @Override
        public boolean callBackOnFail() {
            return true;
        }

        @Override
        public void onSuccess(NetInfo info) {
            Timber.i("Network information is updated.");
        }

        @Override
        public void onFail(int status, RespBase resp) {
            // The base class's failure handling runs first, before the status checks below.
            super.onFail(status, resp);
            Timber.i("[MainActivity] Network updated fail.");
            // Only a 401 whose reason matches "Wrong credentials" (ignoring case) clears stored
            // states and tokens. A redirect (3xx) names the service of the account's region in its
            // reason, and the requests go there from now on (cross-region). Other failures are just
            // logged.
            if(status == 401 && resp.Reason.equalsIgnoreCase("Wrong credentials")) {
                Timber.e("[MainActivity] Network updated fail. (Wrong credentials)");
                AppUtils.ClearSilaStatesAndTokens(MainActivity.this);
            } else if (status / 100 == 3) {
                // Integer division sends 300 to 399 to this branch, e.g. 302 / 100 = 3, while 404
                // / 100 = 4 does not; the reason text is stored as given.
                Config.getInstance().setRedirectUrl(resp.Reason);
            }
        }
    };

    public void showCrossRegionAlert() {
        // Builds a new cross-region alert on each call and shows it over this activity.
        AppUtils.getCrossRegionAlert(this).show();
    }
}
