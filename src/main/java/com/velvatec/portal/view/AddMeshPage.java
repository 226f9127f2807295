/*
 * Drives the screen shown while a new portal joins the current network as a mesh node. onCreate
 * starts the base page's status polling on mHandler, and a successful status leads to
 * checkPortalVersion. That method reads manager and agent versions off the main thread, then opens
 * the mesh building page, shows the upgrading message, or changes the LAN subnet through
 * startSetLan. A failed status closes the portal channel and watches the portal's advertisements
 * for up to 30 seconds to choose between the upgrading and error messages. Every dialog raised
 * through showErrorDialog returns to the admin home page on OK.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libcore.StringUtils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.AppUtils;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.VersionUtil;
import com.velvatec.portal.view.animation.SignalAnimation;
import com.razer.wifi.R;

import timber.log.Timber;

public class AddMeshPage extends ConfigureInternetTypeBasePage {
    /**
     * Portal being added, passed to newInstance. It is distinct from the inherited mPortal, which
     * is the current network's master portal.
     */
    private Portal mLibPortal;

    /**
     * Created only in onGetStatusFailed. It is cancelled on its first callback, on the 30-second
     * timeout, or in onStop.
     */
    private PortalAdvMonitor mPortalAdvMonitor;

    /**
     * Handed unchanged to the mesh building page.
     */
    private String mBts;

    @BindView(R.id.header_2)
    TextView txtHeader2;

    @BindView(R.id.locating_signal_animation)
    SignalAnimation signalAnimation;

    /**
     * Use this instead of the constructor, since it sets the fields the lifecycle methods read.
     */
    public static AddMeshPage newInstance(Portal portal, String bts) {
        AddMeshPage addMeshPage = new AddMeshPage();
        addMeshPage.mPortalHelper = PortalHelper.newInstance(portal);
        addMeshPage.mLibPortal = portal;
        Config config = Config.getInstance();
        Network nw = config.getNetworks().getNetworkByBda(config.getbda());
        // When no network matches config.getbda(), mPortal stays null and onCreate shows the
        // network-not-found dialog instead of polling.
        if(nw != null) {
            addMeshPage.mPortal = nw.getMasterPortal();
            addMeshPage.ap2g = addMeshPage.mPortal.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN);
            addMeshPage.ap5g = addMeshPage.mPortal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        }
        addMeshPage.mBts = bts;
        return addMeshPage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.add_mesh, container, false
        );
        // Binding must come first, because txtHeader2 is null until ButterKnife fills it.
        mUnbinder = ButterKnife.bind(this, rootView);

        txtHeader2.setVisibility(View.VISIBLE);
        mActivity.enableToolbar(false, 0, null);

        return rootView;
    }

    @OnClick(R.id.button_1)
    void onClick_Button1() {
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
    }

    private void stopAnimations() {
        signalAnimation.doneSignalAnimation();
    }

    private void startAnimations() {
        signalAnimation.startSignalAnimation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mPortal == null) {
            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.dialog_network_not_found), getString(R.string.caption_okay_button), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PageController.toAdminHomePage(mActivity, Config.getInstance().getNetworks().getAdminNetwork());
                }
            });
        }
        else {
            nRetryCount = 6;
            mHandler.post(getManagerStatus);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without doing any navigation of its own.
        return true;
    }

    @Override
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return false;
    }

    @Override
    protected void setInternetTypeDone() {
        // The subnet change may finish after the page is gone, so the dialog is raised only while
        // the page is alive.
        if(!isDestroyed) {
            Timber.i("[AddMeshPage] change subnet done, show dialog.");
            showErrorDialog(getString(R.string.warning_portai_upgrading_mesh, AppUtils.getPortalIdForDisplay(mLibPortal)));
        }
    }

    @Override
    protected boolean showGetStatusFailedDialog() {
        return false;
    }

    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();
        Timber.e("[AddMeshPage] get status fail.");
        if(isDestroyed) return;

        // The portal channel is closed before advertisement monitoring begins.
        mLibPortal.closeSmdsChannel();

        // start advertise monitor
        mPortalAdvMonitor = PortalAdvMonitor.newInstance(mLibPortal.getBluetoothDevice().getAddress(), new PortalAdvMonitor.Listener() {
            @Override
            public void onChanged(int nStatus) {
                Timber.i("[AddMeshPage] adv monitor: " + nStatus);
                // The first callback removes the timeout and cancels the monitor, so this failure
                // produces only one dialog.
                mHandler.removeCallbacks(checkUpgradingFail);
                if(mPortalAdvMonitor != null) mPortalAdvMonitor.cancel();
                // Example: nStatus 0x0C or 0x04 picks the upgrading message. 0x03 has neither bit
                // set and shows mErrorMessage.
                if((nStatus & 0x08) != 0 ||
                        (nStatus & 0x04) != 0) {
                    // manager or agent is updating
                    Timber.i("[AddMeshPage] manager or agent is upgrading.");
                    showErrorDialog(getString(R.string.warning_portai_upgrading_mesh, AppUtils.getPortalIdForDisplay(mLibPortal)));
                }
                else {
                    Timber.i("[AddMeshPage] manager and agent are not upgrading.");
                    showErrorDialog(mErrorMessage);
                }
            }
        });
        mPortalAdvMonitor.start();
        // If no advertisement callback arrives within 30000 ms, checkUpgradingFail treats the
        // portal as upgrading.
        mHandler.postDelayed(checkUpgradingFail, 30000);
    }

    /**
     * Runs on mHandler and can fire after the page has gone, hence the isDestroyed check.
     */
    private Runnable checkUpgradingFail = new Runnable() {
        @Override
        public void run() {
            if(isDestroyed) return;

            Timber.i("adv monitor check failed in 30 seconds, show waiting for upgrading dialog.");
            if(mPortalAdvMonitor != null) mPortalAdvMonitor.cancel();
            showErrorDialog(getString(R.string.warning_portai_upgrading_mesh, AppUtils.getPortalIdForDisplay(mLibPortal)));
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the screen on while the page is visible; onStop clears the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startAnimations();
    }

    @Override
    protected void onGetStatusDone() {
        checkPortalVersion();
    }

    /**
     * doInBackground fetches both versions and reports whether an upgrade is needed. onPostExecute
     * then runs on the main thread and picks the next step from that result and the fetched
     * version strings.
     */
    protected void checkPortalVersion() {
        Timber.i("checkPortalVersion, check Portal support SR6.");
        final AsyncTask<Void, Integer, Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {
            String managerVersion = null;
            String agentVersion = null;
            final int retryTimes = 3;

            @Override
            protected Boolean doInBackground(Void... voids) {
                // With the check disabled it reports that no upgrade is needed, and onPostExecute
                // goes straight to the mesh building page.
                if(!Config.ENABLE_CHECK_SR6) return false;

                managerVersion = null;
                agentVersion = null;
                // Runs up to 3 rounds, and each round asks only for a version that is still blank.
                // It sleeps 5 s if either version is still missing, so a silent portal costs about
                // 15 s plus call time. Once both are present, the remaining rounds make no calls
                // and do not sleep.
                for(int nIndex = 0; nIndex < retryTimes; nIndex++) {
                    if(StringUtils.isBlank(managerVersion)) {
                        managerVersion =mPortalHelper.getManagerVersion();
                    }
                    if(StringUtils.isBlank(agentVersion)) {
                        agentVersion = mPortalHelper.getAgentVersion(mAgentId);
                    }

                    if(StringUtils.isBlank(managerVersion) || StringUtils.isBlank(agentVersion)) {
                        Timber.i("no manager or agent version.");
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // True unless both versions are at least 1.2.170. A version still blank or null
                // fails checkAboveSR6, so it counts as needing an upgrade. Example: manager
                // "1.2.170" with agent "1.2.100" gives true.
                boolean needUpgrade = (VersionUtil.checkAboveSR6(managerVersion) && VersionUtil.checkAboveSR6(agentVersion)) ? false : true;
                return needUpgrade;
            }

            @Override
            protected void onPostExecute(Boolean needUpgrade) {
                Timber.i("checkPortalVersion, needUpgrade : " + needUpgrade);
                boolean bSupported = needUpgrade == false ? true : false;
                Timber.i("[AddMeshPage] checkPortalVersionDone, above SR6 : " + bSupported);
                // There are three outcomes. If the check is off or both versions are 1.2.170 or
                // later, mesh building opens. If both are later than 1.2.16, the upgrading message
                // shows; otherwise the subnet is changed.
                if (!Config.ENABLE_CHECK_SR6 || bSupported) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // mLibPortal becomes the selected portal before the mesh building page
                            // opens.
                            Config.getInstance().setSelectedPortal(mLibPortal);
                            PageController.toMeshBuildingPage(mActivity, mBts);
                        }
                    });
                }
                else {
                    // Example: manager "1.2.100" and agent "1.2.20" are both past 1.2.16 but below
                    // 1.2.170, so the upgrading message shows. An agent at "1.2.16", or an
                    // unreadable one, sends the flow to the subnet change.
                    if(VersionUtil.checkVersionSupportMesh(managerVersion) && VersionUtil.checkVersionSupportMesh(agentVersion)) {
                        Timber.i("[AddMeshPage] support mesh, show dialog.");
                        showErrorDialog(getString(R.string.warning_portai_upgrading_mesh, AppUtils.getPortalIdForDisplay(mLibPortal)));
                    }
                    else {
                        // change subnet.
                        mSetNetworkModeDelayTime = 500;
                        Timber.i("[AddMeshPage] not support mesh, change subnet.");
                        // The base page's steps close the selected portal's channel: this node's.
                        Config.getInstance().setSelectedPortal(mLibPortal);
                        // Once this step finishes, setInternetTypeDone shows the upgrading
                        // message.
                        startSetLan("192.168.139.1", "255.255.255.0");
                    }
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onStop() {
        stopAnimations();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops advertisement monitoring when the page leaves the screen.
        if(mPortalAdvMonitor != null) mPortalAdvMonitor.cancel();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Closes the portal channel when the view goes away, whichever path ended the flow.
        if(mLibPortal != null) mLibPortal.closeSmdsChannel();
        super.onDestroyView();
    }

    /**
     * Posts to mHandler, so the AsyncTask, the advertisement listener and the timeout all raise
     * the dialog the same way. On OK it closes the portal channel and returns to the admin home
     * page of the network matching config.getbda().
     */
    private void showErrorDialog(final String strMessage) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showInfoDialog(mActivity, mErrorTitle, strMessage, getString(R.string.caption_okay_button), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if(mLibPortal != null) mLibPortal.closeSmdsChannel();
                        Config config = Config.getInstance();
                        Network network = config.getNetworks().getNetworkByBda(config.getbda());
                        PageController.toAdminHomePage(mActivity, network);
                    }
                });
            }
        });
    }
}
