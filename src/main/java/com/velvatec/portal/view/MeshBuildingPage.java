/*
 * Runs a mesh-setup page as a chain of delayed, retried steps posted on mHandler. After the
 * manager-status query, onGetStatusDone takes one of two paths. It can first create a mesh root
 * through the cloud service and poll net info until that root is ready, or it can go straight to
 * associating the selected portal over SMDS. A valid associate reply leads to copying the master
 * portal's WLAN settings to the portal and then to startCommitAsMeshAP, while
 * getManagerStatusAfterSetNetwork watches advertisements until the portal is online twice, a
 * minute apart, then polls net info before updatedDoneNetworks. All steps share nRetryCount,
 * mPortalAdvMonitor and the access-point fields; most that run out of retries or time show a
 * warning dialog leading to the admin home page, while the final online checks proceed to
 * updatedDoneNetworks instead.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.service.local.object.PostMeshRootReq;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.MsgResultValidator;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Overrides the DotsAnimationPage hooks onGetStatusDone, onGetStatusFailed,
 * getManagerStatusAfterSetNetwork, updatedDoneNetworks and onDismissAnimationDone; newInstance is
 * the only shown place that fills mPortal, mPortalHelper and the starting access points.
 */
public class MeshBuildingPage extends DotsAnimationPage {
    /**
     * Value handed to newInstance and stored unchanged.
     */
    private String mBts;
    /**
     * At most one advertisement monitor is held; all three places that create one first cancel and
     * clear the previous one, and the completion and timeout paths cancel it so an earlier
     * listener stops reporting.
     */
    private PortalAdvMonitor mPortalAdvMonitor;

    /**
     * Retry budget shared by every stage; a retry decrements it and a stage gives up once it reads
     * zero or less, so a budget of 3 allows four attempts in total.
     */
    protected int nRetryCount = 9;

    /**
     * Master-portal access points: ap2g and ap5g start from newInstance, rCloneWLanSettings may
     * replace them, and mAssociateRunnable reads them to choose the network name.
     */
    AccessPoint ap2g = null;
    AccessPoint ap5g = null;
    /**
     * Second 5 GHz WLAN access point, filled only by rCloneWLanSettings, which orders it to hold
     * the lower channel.
     */
    AccessPoint ap5gLow = null;

    /**
     * Timeout for the first online wait, posted 150 seconds after monitoring starts in
     * getManagerStatusAfterSetNetwork and removed as soon as the portal reports online.
     */
    private Runnable cancelPortalAdvMonitor = new Runnable() {
        @Override
        public void run() {
            Timber.e("[MeshBuildingPage] failed, not connected ");
            if (mPortalAdvMonitor != null) {
                mPortalAdvMonitor.cancel();
            }

            // The isDestroyed check keeps the failure dialog from being raised for a page that is
            // already gone; the monitor is still stopped either way.
            if (!isDestroyed) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showInfoDialog(
                            mActivity,
                            getString(R.string.dialog_title_warning),
                            getString(R.string.failed_to_set_mesh_mode),
                            getString(R.string.caption_okay_button),
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Returns to the admin home page for the network whose BDA is
                                    // stored in Config, the same lookup newInstance uses; every
                                    // failure dialog on this page ends this way.
                                    Config config = Config.getInstance();
                                    final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                    PageController.toAdminHomePage(mActivity, network);
                                }
                            }
                        );
                    }
                });
            }
        }
    };

    /**
     * Second online check, run 60 seconds after the portal first reports online: a fresh monitor
     * must see the online bit again within 60 seconds, otherwise cancelCheckAdvAfterWifiRestart
     * ends the wait.
     */
    Runnable rCheckAdvAfterWifiRestart = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed) {
                // Drops any monitor left over before a new one is created for the same address.
                if (mPortalAdvMonitor != null)
                {
                    mPortalAdvMonitor.cancel();
                    mPortalAdvMonitor = null;
                }

                // The monitor watches the address of the selected portal's Bluetooth device, read
                // from Config each time it is built.
                mPortalAdvMonitor = PortalAdvMonitor.newInstance(
                        Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress(),
                        new PortalAdvMonitor.Listener() {
                            @Override
                            public void onChanged(int nStatus) {
                                Timber.i("[MeshBuildingPage][CheckAdvAfterWifiRestart] adv monitor: " + nStatus);
                                // bit 2: portal is online
                                if ((nStatus & 2) != 0) {
                                    Timber.i("[MeshBuildingPage][CheckAdvAfterWifiRestart] Portal is online.");


                                    // Removing the timeout first keeps
                                    // cancelCheckAdvAfterWifiRestart from also calling
                                    // updatedDoneNetworks once this path has taken over.
                                    mHandler.removeCallbacks(cancelCheckAdvAfterWifiRestart);
                                    mPortalAdvMonitor.cancel();
                                    mPortalAdvMonitor = null;


                                    // The net-info check is scheduled on mHandler with a budget of
                                    // 4, so CheckMeshOnlineHandler makes its first query after 10
                                    // seconds and up to five queries in all, 10 seconds apart.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            nRetryCount = 4;
                                            mHandler.postDelayed(new CheckMeshOnlineHandler(
                                                Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress()), 10000);
                                        }
                                    });
                                }
                            }
                        });

                mPortalAdvMonitor.start();

                // Sixty-second limit for the second online report; the monitor keeps listening
                // until this fires or the online bit arrives.
                mHandler.postDelayed(cancelCheckAdvAfterWifiRestart, 60000);
            }
        }
    };

    /**
     * Runs when the portal does not report online again within 60 seconds; the setup is still
     * finished through updatedDoneNetworks rather than treated as failed.
     */
    private Runnable cancelCheckAdvAfterWifiRestart = new Runnable() {
        @Override
        public void run() {
            Timber.e("[MeshBuildingPage] cancelCheckAdvAfterWifiRestart.");
            if (mPortalAdvMonitor != null) {
                mPortalAdvMonitor.cancel();
            }

            if (!isDestroyed) {
                updatedDoneNetworks();
            }
        }
    };

    /**
     * Asks the cloud service to make the master portal the mesh root, sending getRedmac() as
     * managerId and the ID of its first 2.4 GHz WLAN access point as apid.
     */
    Runnable rCreateMeshRoot = new Runnable() {
        @Override
        public void run() {
            PostMeshRootReq reg = new PostMeshRootReq();
            reg.managerId = mPortal.getRedmac();

            // use 2g ap to create mesh root
            List<AccessPoint> aps = mPortal.getAccessPointsByBandAndType(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN);
            // With no 2.4 GHz WLAN access point nothing is sent and nothing further is scheduled
            // from this runnable, so no dialog appears either.
            if (aps.size() <= 0) {
                Timber.e("[MeshBuildingPage] no 2g access point, skip.");
            } else {
                reg.apid = aps.get(0).getApId().toString();

                CloudSvc.getInstance().setupMeshRoot(reg, new CloudSvc.OnResultListener<RespBase>() {
                    @Override
                    public void onSuccess(int status, RespBase resp) {
                        // On success the budget becomes 10 and net info is first fetched 60
                        // seconds later; UpdateNetInfoHandler then retries every 10 seconds,
                        // giving up to 11 fetches in all.
                        nRetryCount = 10;
                        mHandler.postDelayed(new UpdateNetInfoHandler(), 60000);
                    }

                    @Override
                    public void onError(int status, RespBase resp) {
                        // Errors that arrive after the page is destroyed are dropped with no retry
                        // and no dialog.
                        if (!isDestroyed) {
                            // The budget from startCreateMeshRoot is 3: failures take it 3→2→1→0
                            // with a new request 5 seconds after each, and the fourth failure
                            // shows the dialog.
                            if (nRetryCount <= 0) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showInfoDialog(
                                                mActivity,
                                                getString(R.string.dialog_title_warning),
                                                getString(R.string.failed_to_setup_mesh_root),
                                                getString(R.string.caption_okay_button),
                                                false,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Config config = Config.getInstance();
                                                        final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                        PageController.toAdminHomePage(mActivity, network);
                                                    }
                                                }
                                        );
                                    }
                                });
                            } else {
                                nRetryCount--;
                                // The retry re-posts rCreateMeshRoot itself rather than
                                // startCreateMeshRoot, so the decremented budget is kept instead
                                // of reset.
                                mHandler.postDelayed(rCreateMeshRoot, 5000);
                            }
                        }
                    }
                });
            }

        }
    };

    /**
     * Associates the selected portal with the signed-in user through mPortalHelper, sending the
     * user ID, Config's public key and a network name, with reassoc set to false.
     */
    private Runnable mAssociateRunnable = new Runnable() {
        @Override
        public void run() {

            // get ap
            String networkName = null;

            // The network name prefers the 5 GHz SSID and falls back to the 2.4 GHz one; if both
            // are missing or blank, network_name stays null and is sent that way.
            if (ap5g != null
                && !StringUtils.isBlank(ap5g.getSsid())) {
                networkName = ap5g.getSsid();
            }

            if (StringUtils.isBlank(networkName)) {
                Timber.e("[MeshBuildingPage] no 5g ssid : " + networkName);
                if (ap2g != null
                    && !StringUtils.isBlank(ap2g.getSsid())) {
                    networkName = ap2g.getSsid();
                }
            }


            // associate
            PortalHelper.AssociateParam params = new PortalHelper.AssociateParam();
            params.admin_id = Data.getInstance().getCredentials().getUserId().toString();
            params.admin_key = Config.getInstance().getPubKey();
            params.network_name = networkName;
            params.reassoc = false;

            Timber.i("[MeshBuildingPage] associate name : " + networkName);

            mPortalHelper.associate(mAgentId, params, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(String resp) {
                    Timber.i("[MeshBuildingPage] associate success");
                    Gson gson = Utils.createTypedGson();
                    // The delivery reply is JSON parsed as a base set-response; only a result
                    // accepted by MsgResultValidator counts as success, otherwise the same retry
                    // as a delivery failure runs.
                    LocalMsgResp<LocalMsgResultBase> respResult = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                    if (!MsgResultValidator.validateMsgResult(respResult)) {
                        Timber.e("[MeshBuildingPage] associate success, resp fail.");
                        retry();
                    } else {
                        // On success the selected portal gets the current credentials, its SMDS
                        // channel is closed, it is marked as owned and login data is saved before
                        // WLAN cloning starts with a fresh budget of 3.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // it's success here. do next.
                                Config.getInstance().getSelectedPortal().setCredential(Data.getInstance().getCredentials().get());
                                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                Config.getInstance().getSelectedPortal().setOwnerFlag(true);
                                Config.getInstance().saveLoginData(mActivity);
                                startCloneWLanSettings();
                            }
                        });

                    }
                }

                // Each retry runs on the UI thread and spends one unit of the budget set by
                // startAssociateBySmds, which allows four attempts. Instead of associating again
                // at once, it waits for an advertisement to refresh the owner flag.
                private void retry() {
                    Timber.i("[MeshBuildingPage] associate. Retry." );
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed) {
                                if (nRetryCount <= 0) {
                                    Timber.i("[MeshBuildingPage] associate failure." );
                                    DialogUtils.showInfoDialog(
                                            mActivity,
                                            getString(R.string.dialog_title_warning),
                                            getString(R.string.mesh_fail_to_associate),
                                            getString(R.string.caption_okay_button),
                                            false,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Config config = Config.getInstance();
                                                    final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                    PageController.toAdminHomePage(mActivity, network);
                                                }
                                            }
                                    );

                                    return;
                                } else {
                                    nRetryCount--;
                                }

                                // Associate again, need to check portal owner again
                                // That is, 'get owner' again.
                                Config.getInstance().getSelectedPortal().setCredential(Data.getInstance().getCredentials().get());
                                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                // The monitor from any earlier wait is dropped so only this
                                // retry's listener can re-post the association.
                                if (mPortalAdvMonitor != null) {
                                    mPortalAdvMonitor.cancel();
                                    mPortalAdvMonitor = null;
                                }
                                // The listener acts on the first reported status: it removes the
                                // 30-second checkPortalOwned timeout and drops the monitor, then
                                // sets the owner flag and posts mAssociateRunnable again. For
                                // example, status 3 gives 3 & 1 = 1 and sets the flag true, while
                                // status 2 gives 0 and sets it false.
                                mPortalAdvMonitor = PortalAdvMonitor.newInstance(
                                        Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress(),
                                        new PortalAdvMonitor.Listener() {
                                    @Override
                                    public void onChanged(int nStatus) {
                                        Timber.i("[MeshBuildingPage] associate fail, Portal status = " + nStatus);
                                        mHandler.removeCallbacks(checkPortalOwned);
                                        if (mPortalAdvMonitor != null) {
                                            mPortalAdvMonitor.cancel();
                                            mPortalAdvMonitor = null;
                                        }
                                        // If the page was destroyed, the monitor is still stopped
                                        // but no further association is attempted.
                                        if (!isDestroyed) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // bit 1: portal is owned
                                                    boolean isOwned = ((nStatus & 1) != 0);
                                                    if (isOwned) {
                                                        Config.getInstance().getSelectedPortal().setOwnerFlag(true);
                                                    } else {
                                                        Config.getInstance().getSelectedPortal().setOwnerFlag(false);
                                                    }

                                                    mHandler.post(mAssociateRunnable);
                                                }
                                            });
                                        }
                                    }
                                });

                                // If no advertisement arrives within 30 seconds, checkPortalOwned
                                // re-posts the association and leaves the owner flag as it was.
                                mHandler.postDelayed(checkPortalOwned, 30000);

                                mPortalAdvMonitor.setFilter(1);
                                mPortalAdvMonitor.start();
                            }
                        }
                    });

                }

                @Override
                public void onFailure(String err) {
                    Timber.e("[MeshBuildingPage] associate failure. Error: %s", err);
                    retry();
                }
            });


        }
    };

    /**
     * Timeout for the owner check started by an association retry; it dismisses any open dialog
     * and stops the monitor before, unless destroyed, posting mAssociateRunnable through a nested
     * post on mHandler.
     */
    private Runnable checkPortalOwned = new Runnable() {
        @Override
        public void run() {
            Timber.e("[MeshBuildingPage] checkPortalOwned search timeout. ");

            DialogUtils.dismiss();

            if (mPortalAdvMonitor != null) {
                mPortalAdvMonitor.cancel();
                mPortalAdvMonitor = null;
            }

            if (!isDestroyed) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(mAssociateRunnable);
                    }
                });
            }
        }
    };

    /**
     * Builds the WLAN list sent to the portal from the master portal's WLAN access points: one
     * 2.4G entry when available and up to two 5 GHz entries labelled 5G and 5G_HD.
     */
    private Runnable rCloneWLanSettings = new Runnable() {
        @Override
        public void run() {
            List<PortalHelper.WLan> wlans = new ArrayList<PortalHelper.WLan>();

            List<AccessPoint> aps = mPortal.getAccessPointsByType(AccessPoint.TYPE_WLAN);
            // The first 2.4 GHz WLAN access point replaces ap2g; if there is none, ap2g keeps the
            // value set by newInstance.
            for (AccessPoint ap: aps) {
                if (ap.getBand() == WifiBand.WIFI_BAND_24G) {
                    ap2g = ap;
                    break;
                }
            }

            if (ap2g != null) {
                PortalHelper.WLan wlan2g = new PortalHelper.WLan();
                wlan2g.band = "2.4G";
                wlan2g.ssid = ap2g.getSsid();
                wlan2g.password = ap2g.getPassword();
                wlan2g.isSecure = ap2g.isSecure();
                wlans.add(wlan2g);
            }

            // The first two 5 GHz WLAN access points fill ap5g and ap5gLow; with fewer than two,
            // an unfilled field keeps its earlier value, including one left from a previous
            // attempt of this runnable.
            List<AccessPoint> ap5gs = mPortal.getAccessPointsByBandAndType(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
            if (ap5gs.size() >= 1) {
                ap5g = ap5gs.get(0);
            }
            if (ap5gs.size() >= 2) {
                ap5gLow = ap5gs.get(1);
            }
            // Orders the pair so ap5g holds the higher channel: channels 36 then 149 are swapped
            // to ap5g=149 and ap5gLow=36, while 149 then 36 stay as they are.
            if (ap5g != null && ap5gLow != null) {
                if (ap5g.getChannel() < ap5gLow.getChannel()) {
                    Timber.i("[MeshBuildingPage] swap mAp5g/mAp5gLow");
                    AccessPoint temp = ap5g;
                    ap5g = ap5gLow;
                    ap5gLow = temp;
                }
            }

            // The 5G_HD entry is built from ap5g. The 5G entry also starts from ap5g but is
            // rebuilt from ap5gLow when that exists, so with channels 149 and 36 the 5G entry gets
            // 36 and 5G_HD gets 149. With a single 5 GHz access point, both entries carry the same
            // SSID and password.
            PortalHelper.WLan wlan5g = null;
            PortalHelper.WLan wlan5gHD = null;
            if (ap5g != null) {
                wlan5g = new PortalHelper.WLan();
                wlan5g.band = "5G";
                wlan5g.ssid = ap5g.getSsid();
                wlan5g.password = ap5g.getPassword();
                wlan5g.isSecure = ap5g.isSecure();

                wlan5gHD = new PortalHelper.WLan();
                wlan5gHD.band = "5G_HD";
                wlan5gHD.ssid = ap5g.getSsid();
                wlan5gHD.password = ap5g.getPassword();
                wlan5gHD.isSecure = ap5g.isSecure();
            }
            if (ap5gLow != null) {
                wlan5g = new PortalHelper.WLan();
                wlan5g.band = "5G";
                wlan5g.ssid = ap5gLow.getSsid();
                wlan5g.password = ap5gLow.getPassword();
                wlan5g.isSecure = ap5gLow.isSecure();
            }
            if (wlan5g != null) {
                wlans.add(wlan5g);
            }
            if (wlan5gHD != null) {
                wlans.add(wlan5gHD);
            }

            // A reply only counts as success when it parses and passes MsgResultValidator; a parse
            // exception is caught and handled like a failed validation, and only a good reply
            // moves on to startCommitAsMeshAP.
            mPortalHelper.setWLans(mAgentId, wlans, new Portal.OnDeliveryListener(){
                @Override
                public void onSuccess(String resp) {
                    Timber.d("[MeshBuildingPage] clone wlan settings success." );
                    try {
                        Gson gson = Utils.createTypedGson();
                        LocalMsgResp<LocalMsgResultBase> respResult = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                        if (!MsgResultValidator.validateMsgResult(respResult)) {
                            Timber.e("[MeshBuildingPage] clone wlan settings success, resp fail." );
                            retry();
                            return;
                        }
                    }catch (Exception e){
                        Timber.e("[MeshBuildingPage] clone wlan settings, exception :" + e );
                        retry();
                        return;
                    }

                    Timber.d("[MeshBuildingPage] clone wlan settings success, resp ok." );
                    startCommitAsMeshAP();
                }

                @Override
                public void onFailure(String err) {
                    Timber.e("[MeshBuildingPage] clone wlan settings fail." );
                    retry();
                }

                // Retries the whole clone, rebuilding the list, 5 seconds later from the budget of
                // 3 set by startCloneWLanSettings; the fourth failure shows a dialog leading back
                // to the admin home page.
                private void retry() {
                    Timber.d("[MeshBuildingPage] clone wlan settings retry." );
                    if (!isDestroyed) {
                        if (nRetryCount <= 0) {
                            Timber.e("[MeshBuildingPage] clone wlan settings retry stop." );
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showInfoDialog(
                                            mActivity,
                                            getString(R.string.dialog_title_warning),
                                            getString(R.string.failed_to_commit_as_mesh),
                                            getString(R.string.caption_okay_button),
                                            false,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Config config = Config.getInstance();
                                                    final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                    PageController.toAdminHomePage(mActivity, network);
                                                }
                                            }
                                    );
                                }
                            });
                        } else {
                            nRetryCount--;
                            mHandler.postDelayed(rCloneWLanSettings, 5000);
                        }
                    }
                }
            });
        }
    };

    /**
     * Inflates the layout, binds views with ButterKnife into mUnbinder, sets the budget to 9 and
     * starts the flow by posting getManagerStatus; each later stage overwrites that budget with
     * its own.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_apply_change, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        nRetryCount = 9;

        mHandler.post(getManagerStatus);

        return rootView;
    }

    /**
     * Branches on checkMeshRootReady: a ready root skips the cloud request and goes to
     * association, otherwise the root is created first and association follows once net info shows
     * it ready.
     */
    @Override
    protected void onGetStatusDone() {
        boolean isRootReady = checkMeshRootReady();
        if (isRootReady) {
            startUpdateMeshRouter();
        } else {
            startCreateMeshRoot();
        }
    }

    /**
     * After the superclass handling, the page returns straight to the admin home page; no retry is
     * made for a failed status query.
     */
    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();
        Timber.e("[MeshBuildingPage] onGetStatusFailed" );
        Config config = Config.getInstance();
        final Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
    }

    /**
     * Waits for the selected portal to advertise the online bit; once it does, the 150-second
     * failure timeout is removed and the second check runs 60 seconds later. If the bit never
     * comes, the dialog from cancelPortalAdvMonitor appears two and a half minutes after this
     * call.
     */
    @Override
    protected void getManagerStatusAfterSetNetwork() {
        if (!isDestroyed) {
            // wait portal online
            if (mPortalAdvMonitor != null)
            {
                mPortalAdvMonitor.cancel();
                mPortalAdvMonitor = null;
            }

            mPortalAdvMonitor = PortalAdvMonitor.newInstance(
                    Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress(),
                    new PortalAdvMonitor.Listener() {
                        @Override
                        public void onChanged(int nStatus) {
                            Timber.i("[MeshBuildingPage] adv monitor: " + nStatus);
                            if ((nStatus & 2) != 0) {
                                Timber.i("[MeshBuildingPage] Portal is online.");

                                Timber.i("[MeshBuildingPage] wait 1 minute, check adv again." );

                                mHandler.removeCallbacks(cancelPortalAdvMonitor);
                                mPortalAdvMonitor.cancel();
                                mPortalAdvMonitor = null;

                                mHandler.postDelayed(rCheckAdvAfterWifiRestart, 60000);
                            }
                        }
                    });

            mPortalAdvMonitor.start();

            mHandler.postDelayed(cancelPortalAdvMonitor, 150000); // 2.5 mins

        }
    }

    /**
     * Only delegates to the superclass; both endings of the online checks arrive here.
     */
    @Override
    protected void updatedDoneNetworks() {
        super.updatedDoneNetworks();

    }

    /**
     * After the superclass handling of the finished dismiss animation, moves to the mesh-all-done
     * page on the UI thread.
     */
    @Override
    protected void onDismissAnimationDone() {
        super.onDismissAnimationDone();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageController.toMeshAllDonePage(mActivity);
            }
        });
    }

    /**
     * Looks up the network by Config's BDA and takes its master portal as mPortal, with its 2.4
     * and 5 GHz WLAN access points as the starting ap2g and ap5g. mPortalHelper is built for
     * Config's selected portal, so association and WLAN cloning go to that portal while the cloud
     * and net-info steps use the master portal's getRedmac().
     */
    public static PageBase newInstance(String bts) {
        MeshBuildingPage fragment = new MeshBuildingPage();
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        com.velvatec.portal.data.Portal masterPortal = network.getMasterPortal();
        fragment.mPortal = masterPortal;
        fragment.ap2g = masterPortal.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN);
        fragment.ap5g = masterPortal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        fragment.mPortalHelper = PortalHelper.newInstance(config.getSelectedPortal());
        fragment.mBts = bts;
        return fragment;
    }

    @Override
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return false;
    }

    /**
     * Each start method resets the shared budget to 3 and runs its runnable through runOnUiThread,
     * so the first attempt is not delayed; later attempts are re-posted by the runnable's own
     * retry.
     */
    protected void startCreateMeshRoot() {
        nRetryCount = 3;
        mActivity.runOnUiThread(rCreateMeshRoot);
    }

    /**
     * Updating a mesh router whose root is already ready consists only of the association step.
     */
    protected void startUpdateMeshRouter() {
        Timber.d("[MeshBuildingPage] start update mesh router");

        startAssociateBySmds();
    }

    protected void startAssociateBySmds() {

        nRetryCount = 3;
        mActivity.runOnUiThread(mAssociateRunnable);
    }

    protected void startCloneWLanSettings() {
        Timber.d("[MeshBuildingPage] start clone wlan settings" );
        nRetryCount = 3;
        mActivity.runOnUiThread(rCloneWLanSettings);
    }

    /**
     * Queues itself with NetInfoProvider when run; onSuccess refreshes mPortal from net info by
     * getRedmac() and starts association once checkMeshRootReady passes, while every miss retries
     * 10 seconds later with a new handler instance.
     */
    private class UpdateNetInfoHandler extends NetInfoProvider.UpdateHandlerBase implements Runnable {


        @Override
        public void run() {
            NetInfoProvider.getInstance().addTask(this);
        }

        @Override
        public void onSuccess(NetInfo netInfo) {
            Timber.i("[MeshBuildingPage] UpdateNetInfoHandler onSuccess" );
            if (!isDestroyed) {
                Network network = netInfo.getNetworkByRedmac(mPortal.getRedmac());

                // A network that lacks the root portal counts as a miss and uses one unit of the
                // retry budget.
                com.velvatec.portal.data.Portal rootPortal = network.getPortalByRedmac(mPortal.getRedmac());
                if (rootPortal == null) {
                    Timber.e("[MeshBuildingPage] root Portal not found, retry.");
                    retry();
                } else {
                    // check accesspoint info, make sure it is updated.
                    mPortal = rootPortal;

                    boolean isRootReady = checkMeshRootReady();
                    if (isRootReady) {
                        Timber.i("[MeshBuildingPage] UpdateNetInfoHandler, mesh is created." );

                        // Association is started through mHandler instead of directly inside the
                        // provider callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startUpdateMeshRouter();
                            }
                        });

                    } else {
                        Timber.e("[MeshBuildingPage] UpdateNetInfoHandler, mesh is not created, retry." );
                        retry();
                    }
                }
            }
        }

        /**
         * The budget here is the 10 set on the root request's success: ten retries 10 seconds
         * apart after the first fetch, after which a dialog leads back to the admin home page.
         */
        private void retry(){
            if (!isDestroyed) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nRetryCount <= 0) {
                            Timber.e("[MeshBuildingPage] UpdateNetInfoHandler retry fail, show error message." );
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showInfoDialog(
                                        mActivity,
                                        getString(R.string.dialog_title_warning),
                                        getString(R.string.failed_to_update_net_info),
                                        getString(R.string.caption_okay_button),
                                        false,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Config config = Config.getInstance();
                                                final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                PageController.toAdminHomePage(mActivity, network);                                            }
                                        }
                                    );
                                }
                            });
                        } else {
                            nRetryCount--;
                            // A new handler instance is posted each time instead of re-queuing
                            // this one.
                            mHandler.postDelayed(new UpdateNetInfoHandler(), 10000);
                        }
                    }
                });
            }
        }

        @Override
        public boolean callBackOnFail() {
            return true;
        }

        @Override
        public void onFail(int status, RespBase resp) {
            Timber.e("[MeshBuildingPage] UpdateNetInfoHandler onFail, retry." );
            retry();
        }
    }

    /**
     * Polls net info for the network containing the given Bluetooth address; finding it and
     * running out of retries both end in updatedDoneNetworks, so this check shows no error dialog.
     */
    private class CheckMeshOnlineHandler extends NetInfoProvider.UpdateHandlerBase implements Runnable {

        String strMeshPortalBda = null;

        public CheckMeshOnlineHandler(String meshPortalBda) {
            strMeshPortalBda = meshPortalBda;
        }
        @Override
        public void run() {
            Timber.i("[MeshBuildingPage] CheckMeshOnlineHandler run, MeshPortalBda : " + strMeshPortalBda);
            NetInfoProvider.getInstance().addTask(this);
        }

        @Override
        public void onSuccess(NetInfo netInfo) {
            Timber.i("[MeshBuildingPage] CheckMeshOnlineHandler onSuccess" );
            if (!isDestroyed) {
                // The lookup uses the address captured at construction, which is carried over to
                // every retry instance.
                Network network = netInfo.getNetworkByBda(strMeshPortalBda);

                if (network!= null) {
                    Timber.i("[MeshBuildingPage] CheckMeshOnlineHandler, mesh Portal is in net/info." );
                    com.velvatec.portal.data.Portal meshPortal = network.getPortalByBda(strMeshPortalBda);
                    Timber.i("[MeshBuildingPage] CheckMeshOnlineHandler, mesh Portal BDA : " + strMeshPortalBda);
                    // The portal's online state is only logged; finding the network in net info is
                    // enough to finish.
                    if (meshPortal != null) {
                        Timber.i("[MeshBuildingPage] CheckMeshOnlineHandler, mesh Portal isOnline : " + meshPortal.isOnline());
                    }
                    checkDone();

                } else {
                    Timber.e("[MeshBuildingPage] CheckMeshOnlineHandler, mesh Portal is not in net/info, retry." );
                    retry();
                }
            }
        }

        /**
         * Posting to mHandler runs updatedDoneNetworks outside the net-info callback.
         */
        private void checkDone() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatedDoneNetworks();
                }
            });
        }

        /**
         * With the budget of 4 set on the second online report, up to five lookups run 10 seconds
         * apart before the page finishes regardless of the result.
         */
        private void retry(){
            if (!isDestroyed) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nRetryCount <= 0) {
                            Timber.e("[MeshBuildingPage] CheckMeshOnlineHandler retry fail.");
                            checkDone();
                        } else {
                            nRetryCount--;
                            mHandler.postDelayed(new CheckMeshOnlineHandler(strMeshPortalBda), 10000);
                        }
                    }
                });
            }
        }

        @Override
        public boolean callBackOnFail() {
            return true;
        }

        @Override
        public void onFail(int status, RespBase resp) {
            Timber.e("[MeshBuildingPage] CheckMeshOnlineHandler onFail, retry." );
            retry();
        }
    }

}
