/*
 * Drives the router's internet and mode setup for a page through the portal helper, by chaining
 * asynchronous delivery calls whose callbacks start the next step. A session usually starts by
 * running getManagerStatus, which stores the agent id used by every later helper call and then
 * reads the current network mode. Subclasses then call the commit, apply, bridge, router, mesh or
 * LAN entry points and react through the empty hook methods. Steps share mAgentId, networkMode,
 * managerStatusResp and a single retry counter, nRetryCount: a failure with a count above zero
 * decrements it and retries after 5 s, and a count of zero ends in a toast or dialog. After a mode
 * change succeeds, the code closes the selected portal's channel, waits, reads the status again,
 * and then either calls a hook or returns to the locating page.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.response.AgentWanConfigGetResp;
import com.velvatec.libportal.service.local.response.ManagerStatusResp;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.util.DialogUtils;
import com.razer.wifi.R;

import java.util.List;

import timber.log.Timber;

public class ConfigureInternetTypeBasePage extends PageBase {

    /**
     * Taken from the first AgentList entry each time a status read succeeds, and passed to every
     * helper call. startApplyStatic and startApplyPppoe refuse to start while it is null or empty.
     */
    protected String mAgentId;
    protected PortalHelper mPortalHelper;
    protected com.velvatec.portal.data.Portal mPortal;
    /**
     * One counter shared by every retry loop in this class. Each failed attempt with a count above
     * zero decrements it and schedules another try in 5 s, and a count of zero ends the loop.
     * Entry points reset it before starting: 9 allows ten attempts, and the initial 3 allows four
     * (3, 2, 1, 0, then stop). Two loops running at once draw from the same count.
     */
    protected int nRetryCount = 3;
    /**
     * Bound to the main looper, so every delayed retry and every wait posted here runs on the UI
     * thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Gson mGson = Utils.createTypedGson();
    /**
     * Overwritten by the getManagerStatus listener and by each status read after a mode change, so
     * onGetStatusDone sees the response that was just received.
     */
    LocalMsgResp<ManagerStatusResp> managerStatusResp = null;
    LocalMsgResp<AgentWanConfigGetResp> agentNetworkModeGetResp = null;
    protected String mErrorTitle;
    protected String mErrorMessage;
    protected InternetType mInternetType = InternetType.DHCP;
    /**
     * Stays -1 until getNetworkMode returns. rApply*, startSetBridge and startSetRouter read it to
     * choose the mode value to send, and startSetBridge and startSetRouter store the value they
     * sent once delivery succeeds.
     */
    protected int networkMode = -1;
    /**
     * In milliseconds. rApply* and rCommitAsMeshAP wait the full 60 s after a successful mode
     * change. startSetBridge and startSetRouter wait half of it, and their non-mesh status read
     * waits another half, which also adds up to 60 s.
     */
    protected long mSetNetworkModeDelayTime = 60000;

    protected static final String FIX_IP_FOR_UPGRADING = "192.168.139.1";
    protected static final String FIX_MASK_FOR_UPGRADING = "255.255.255.0";

    protected AccessPoint ap2g;
    protected AccessPoint ap5g;

    enum InternetType {
        DHCP, STATIC, PPPOE, BRIDGE, UNKNOWN
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When a subclass returns false, a successful status read dismisses the waiting dialog instead
     * of going on to getNetworkMode.
     */
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return true;
    }

    /**
     * When false, onGetStatusFailed runs at once with no dialog. When true, it runs only after the
     * user presses OK on the warning.
     */
    protected boolean showGetStatusFailedDialog() {
        return true;
    }

    /**
     * Runs on the UI thread once the status read has failed and no retries are left.
     */
    protected void onGetStatusFailed() {

    }

    /**
     * Runs after the managerStatusResp field has been filled and before the network mode is read.
     */
    protected void onGetStatusDone() {

    }

    /**
     * Called by backToPairing before any navigation, and by the mesh branches that follow a bridge
     * or router change, which do not navigate.
     */
    protected void setInternetTypeDone() {

    }

    /**
     * Receives the mode from getNetworkMode on the UI thread, and only while the page is not
     * destroyed.
     */
    protected void getNetworkDone(int mode) {

    }

    /**
     * Called 60 s after rApply* or rCommitAsMeshAP changes the mode, with nRetryCount already
     * reset to 9 for any retries it runs.
     */
    protected void getManagerStatusAfterSetNetwork() {

    }

    protected boolean needBackToPairPage() {
        return true;
    }

    /**
     * Controls only showLoadingDialog. startApplyStatic and startApplyPppoe show their waiting
     * dialog regardless of this value.
     */
    protected boolean needShowDialog(){
        return true;
    }

    private void showLoadingDialog(){
        if(needShowDialog()){
            DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
        }
    }

    /**
     * Wraps one getRWStatus call: it pulls the agent id out of the reply and then hands the raw
     * reply to the wrapped listener. It does not retry by itself, and when mPortalHelper is null
     * it returns without calling the listener. Because each instance carries its own listener, the
     * commit paths build fresh instances while the getManagerStatus field is reposted for its own
     * retries.
     */
    protected class GetManagerStatus implements Runnable {

        private Portal.OnDeliveryListener mListener;

        public GetManagerStatus(Portal.OnDeliveryListener listener){
            mListener = listener;
        }

        @Override
        public void run() {
            // With no helper there is no delivery and no callback, so whoever started this gets no
            // success or failure.
            if (mPortalHelper != null) {
                mPortalHelper.getRWStatus(new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(final String resp) {
                        // The parsing and the mAgentId write happen on the UI thread, the same
                        // thread that runs the handler retries reading the id.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A local variable that hides the field, so this parse leaves the
                                // managerStatusResp field unchanged; the getManagerStatus listener
                                // parses the reply again into the field.
                                LocalMsgResp<ManagerStatusResp> managerStatusResp = null;
                                try {
                                    managerStatusResp =
                                            mGson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                                } catch (JsonSyntaxException e) {
                                    Timber.e("Failed to parse response.");
                                }
                                // Only the first entry of AgentList is used. An empty, missing or
                                // unparsable response, an empty or missing list, or a missing
                                // Result or ManagerStatus, is reported as "empty_agent_id", the
                                // string the getManagerStatus listener checks to pick its error
                                // message.
                                if (managerStatusResp != null &&
                                        managerStatusResp.Result != null &&
                                        managerStatusResp.Result.ManagerStatus != null &&
                                        managerStatusResp.Result.ManagerStatus.AgentList != null &&
                                        managerStatusResp.Result.ManagerStatus.AgentList.size() > 0) {
                                    try {
                                        // Covered by the try so that any exception while reading
                                        // the first agent or recording it is reported as
                                        // "empty_agent_id", as an empty list is.
                                        mAgentId = managerStatusResp.Result.ManagerStatus.AgentList.get(0).AgentId;
                                        if (mPortal != null) {
                                            // The agent id is recorded against the portal's
                                            // getRedmac value, and only when a portal has been
                                            // set.
                                            mActivity.addAgentId(mPortal.getRedmac(), mAgentId);
                                        }
                                        if(mListener != null){
                                            // The wrapped listener gets the unparsed reply string,
                                            // not the parsed object.
                                            mListener.onSuccess(resp);
                                        }
                                    } catch (Exception ex) {
                                        Timber.e("Fail to get AgentID.\n" + ex.toString());
                                        if(mListener != null){
                                            mListener.onFailure("empty_agent_id");
                                        }
                                    }
                                } else {
                                    Timber.e("Fail to get AgentID.");
                                    if(mListener != null){
                                        mListener.onFailure("empty_agent_id");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String err) {
                        // The delivery error is passed on unchanged. The getManagerStatus listener
                        // shows failed_to_parse_response for any error text other than
                        // "empty_agent_id".
                        Timber.e("Fail to deliver manage.status");
                        if(mListener != null){
                            mListener.onFailure(err);
                        }
                    }
                });
            }
        }
    };

    /**
     * A single shared instance whose retries repost this same Runnable. It uses the field's
     * initial nRetryCount of 3 unless a subclass changes it before running it, which gives four
     * attempts 5 s apart.
     */
    protected GetManagerStatus getManagerStatus =
            new GetManagerStatus(new Portal.OnDeliveryListener() {
        @Override
        public void onSuccess(String resp) {
            // Clears any message left by an earlier failure.
            mErrorMessage = "";
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Timber.i("Get the status of the manager successfully.");
                        // A page destroyed while the request was in flight drops the reply here,
                        // so no hook runs.
                        if (!isDestroyed) {
                            Gson gson = Utils.createTypedGson();
                            // Parses the reply again, this time into the field that
                            // onGetStatusDone and subclasses read.
                            managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                            onGetStatusDone();
                            // Either reads the mode next, which leads to getNetworkDone, or ends
                            // the flow here by dismissing the waiting dialog.
                            if (needGetNetworkModeAfterGetManageStatus()) {
                                getNetworkMode();
                            } else {
                                DialogUtils.dismiss();
                            }
                        }
                    }
                });
            } catch (JsonSyntaxException e) {
                Timber.e("Failed to parse response.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed) {
                            String alert = getString(R.string.failed_to_parse_response);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!showGetStatusFailedDialog()) {
                                        onGetStatusFailed();
                                    } else {
                                        DialogUtils.showInfoDialog(mActivity,
                                                getString(R.string.dialog_title_warning),
                                                alert, getString(R.string.caption_okay_button),
                                                false,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        onGetStatusFailed();
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(String err) {
            Timber.e("Failed to get the status of the manager. Retry Count : " + nRetryCount);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                        // With the count at 3 the first three failures decrement it to 2, 1 and 0
                        // and retry. The fourth failure finds 0 and reports the error.
                        if (nRetryCount <= 0) {
                            mErrorTitle = getString(R.string.dialog_title_warning);
                            // "empty_agent_id" comes from GetManagerStatus when no agent could be
                            // read. Any other error text came from the delivery layer.
                            if (err.equals("empty_agent_id")) {
                                mErrorMessage = getString(R.string.agent_list_empty);
                            } else {
                                mErrorMessage = getString(R.string.failed_to_parse_response);
                            }

                            // The chosen title and message are kept in mErrorTitle and
                            // mErrorMessage, so a subclass handling the failure without a dialog
                            // can still read them.
                            if (!showGetStatusFailedDialog()) {
                                onGetStatusFailed();
                            } else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showInfoDialog(mActivity, mErrorTitle, mErrorMessage,
                                                getString(R.string.caption_okay_button), false,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        onGetStatusFailed();
                                                    }
                                                });
                                    }
                                });
                            }
                        } else {
                            nRetryCount--;
                            // Reposts this same listener-wrapping Runnable, so the retry goes
                            // through the full agent id check again.
                            mHandler.postDelayed(getManagerStatus, 5000);
                        }
                    }
                }
            });
        }
    });

    /**
     * The helper's getNetworkMode call runs on an AsyncTask background thread, so its blocking
     * work stays off the UI thread.
     */
    protected void getNetworkMode(){
        AsyncTask<Void, Integer, Integer> asyncTask = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int mode = mPortalHelper.getNetworkMode(mAgentId);
                Timber.i("network mode = " + mode);
                return mode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // Stored even when the page is destroyed. Only the hook call is skipped then.
                networkMode = integer;
                if(!isDestroyed){
                    getNetworkDone(networkMode);
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Runs when the device already reports mode 2 or 4, so it restarts the network instead of
     * sending a mode change. After the restart command is delivered it waits 30 s, reads the
     * status again and returns to the locating page. Delivery failures retry every 5 s from the
     * shared counter.
     */
    Runnable rRestartNetwork = new Runnable() {
        @Override
        public void run() {

            Timber.i("restartNetwork. mAgentId =" + mAgentId);
            mPortalHelper.restartNetwork(mAgentId, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    Timber.i("Success to send restart network command");

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPortalHelper.getRWStatus(new Portal.OnDeliveryListener() {
                                @Override
                                public void onSuccess(String resp) {
                                    if (!isDestroyed) {
                                        Gson gson = Utils.createTypedGson();
                                        managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                                        try {
                                            // If the agent list cannot be read, the error is
                                            // logged and the previous mAgentId is kept.
                                            mAgentId = managerStatusResp.Result.ManagerStatus.AgentList.get(0).AgentId;
                                            if (mPortal != null) {
                                                mActivity.addAgentId(mPortal.getRedmac(), mAgentId);
                                            }
                                        } catch (Exception e) {
                                            Timber.e(e.toString());
                                        }

                                        try {
                                            // Counts as online only when CloudState equals
                                            // "connected", ignoring case. A missing Result,
                                            // ManagerStatus or CloudState throws, and that case is
                                            // handled as offline.
                                            backToPairing(managerStatusResp.Result.ManagerStatus.CloudState.equalsIgnoreCase("connected"));
                                        }
                                        catch (Exception e) {
                                            backToPairing(false);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String err) {
                                    // This failure branch has no isDestroyed check of its own, but
                                    // backToPairing checks it before doing anything.
                                    backToPairing(false);
                                }
                            });
                        }
                    }, 30000);
                }

                @Override
                public void onFailure(String err) {
                    Timber.i("restartNetwork fail.");
                    if (!isDestroyed) {
                        // When retries run out, only a toast is shown. There is no dialog and no
                        // navigation, so the user stays on this page.
                        if (nRetryCount <= 0) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismiss();
                                    Toast.makeText(mActivity, getString(R.string.failed_to_restart_network), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            nRetryCount--;
                            mHandler.postDelayed(rRestartNetwork, 5000);
                        }
                    }
                }
            });
        }
    };

    /**
     * Dismisses the waiting dialog, runs the setInternetTypeDone hook, then opens the locating
     * page with 4 when the cloud state was connected and 5 otherwise, unless needBackToPairPage
     * returns false.
     */
    protected void backToPairing(boolean isOnline){
        if(!isDestroyed){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismiss();
                    setInternetTypeDone();
                    if (needBackToPairPage()) {
                        PageController.toLocatingPortalPageWithPortal(mActivity, isOnline ? 4 : 5);
                    }
                }
            });
        }
    }

    /**
     * Resets the shared counter to 9, which allows ten attempts.
     */
    protected void startRestartNetwork(){
        nRetryCount = 9;
        mActivity.runOnUiThread(rRestartNetwork);
    }

    /**
     * Runs after a DHCP commit has been confirmed by a fresh status read. Modes 2 and 4 are sent
     * to the network restart. Otherwise 5 is mapped to 4 and any other value to 2: a networkMode
     * of 1 sends 2, and -1, meaning the mode was never read, also sends 2.
     */
    Runnable rApplyDHCP = new Runnable() {
        @Override
        public void run() {

            Timber.i("applyDHCP");
            if(networkMode == 2 || networkMode == 4){
                startRestartNetwork();
            }else {
                PortalHelper.NetworkModeParam nmp = new PortalHelper.NetworkModeParam();
                if(networkMode == 5){
                    nmp.networkMode = 4;
                }else {
                    nmp.networkMode = 2;
                }
                mPortalHelper.setNetworkMode(mAgentId, nmp, new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String resp) {
                        Timber.i("set router success");
                        // The channel of the selected portal is closed right after the change is
                        // delivered, before the long wait.
                        Config.getInstance().getSelectedPortal().closeSmdsChannel();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The hook starts with a fresh budget of ten attempts, whatever
                                // this step used up.
                                nRetryCount = 9;
                                getManagerStatusAfterSetNetwork();
                            }
                        }, mSetNetworkModeDelayTime);
                    }

                    @Override
                    public void onFailure(String err) {
                        Timber.e("set router mode fail.");
                        if (!isDestroyed) {
                            if (nRetryCount <= 0) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismiss();
                                        Toast.makeText(mActivity, getString(R.string.failed_to_set_router), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                nRetryCount--;
                                // Reposts this same Runnable, so the retry uses the networkMode
                                // current at that time.
                                mHandler.postDelayed(rApplyDHCP, 5000);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Same flow as rApplyDHCP, started after a static commit has been confirmed. Its retries
     * repost rApplyStatic.
     */
    Runnable rApplyStatic = new Runnable() {
        @Override
        public void run() {

            Timber.i("applyStatic");
            if(networkMode == 2 || networkMode == 4){
                startRestartNetwork();
            }else {
                PortalHelper.NetworkModeParam nmp = new PortalHelper.NetworkModeParam();
                if(networkMode == 5){
                    nmp.networkMode = 4;
                }else {
                    nmp.networkMode = 2;
                }
                mPortalHelper.setNetworkMode(mAgentId, nmp, new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String resp) {
                        Timber.i("set router success");
                        Config.getInstance().getSelectedPortal().closeSmdsChannel();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nRetryCount = 9;
                                getManagerStatusAfterSetNetwork();
                            }
                        }, mSetNetworkModeDelayTime);
                    }

                    @Override
                    public void onFailure(String err) {
                        Timber.e("set router mode fail.");
                        if (!isDestroyed) {
                            if (nRetryCount <= 0) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismiss();
                                        Toast.makeText(mActivity, getString(R.string.failed_to_set_router), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                nRetryCount--;
                                mHandler.postDelayed(rApplyStatic, 5000);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Same flow as rApplyDHCP, started after a PPPoE commit has been confirmed. Its retries repost
     * rApplyPppoe.
     */
    Runnable rApplyPppoe = new Runnable() {
        @Override
        public void run() {

            Timber.i("applyPppoe");
            if(networkMode == 2 || networkMode == 4){
                startRestartNetwork();
            }else {
                PortalHelper.NetworkModeParam nmp = new PortalHelper.NetworkModeParam();
                if(networkMode == 5){
                    nmp.networkMode = 4;
                }else {
                    nmp.networkMode = 2;
                }
                mPortalHelper.setNetworkMode(mAgentId, nmp, new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String resp) {
                        Timber.i("set router success");
                        Config.getInstance().getSelectedPortal().closeSmdsChannel();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nRetryCount = 9;
                                getManagerStatusAfterSetNetwork();
                            }
                        }, mSetNetworkModeDelayTime);
                    }

                    @Override
                    public void onFailure(String err) {
                        Timber.e("set router mode fail.");
                        if (!isDestroyed) {
                            if (nRetryCount <= 0) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismiss();
                                        Toast.makeText(mActivity, getString(R.string.failed_to_set_router), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                nRetryCount--;
                                mHandler.postDelayed(rApplyPppoe, 5000);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Shows the loading dialog and then calls the startCommitDHCP hook, which is empty here.
     * nRetryCount is not reset, so the commit's retries use whatever count earlier steps left.
     */
    protected void startApplyDHCP(){
        showLoadingDialog();
        startCommitDHCP();
    }

    protected void startCommitDHCP(){

    }

    /**
     * On delivery success it waits 5 s, reads the status with a new GetManagerStatus so that
     * mAgentId is refreshed, and then runs rApplyDHCP with the counter at 9. A failed delivery
     * retries the whole commit every 5 s.
     */
    protected void commitAsDHCP() {

        mPortalHelper.commitAsDHCP(mAgentId, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("commitAsDHCP success.");
                mHandler.postDelayed(new GetManagerStatus(new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String resp) {
                        Timber.i("commitAsDHCP success. agent is ready");
                        nRetryCount = 9;
                        mActivity.runOnUiThread(rApplyDHCP);
                    }

                    // A failed status read after a successful commit is not retried: the flow ends
                    // with a toast.
                    @Override
                    public void onFailure(String err) {
                        if (!isDestroyed) {
                            DialogUtils.dismiss();
                            Toast.makeText(mActivity, getString(R.string.failed_to_commit_dhcp), Toast.LENGTH_SHORT).show();
                        }
                    }
                }), 5000);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("commitAsDHCP fail.");
                if (!isDestroyed) {
                    if (nRetryCount <= 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();
                                Toast.makeText(mActivity, getString(R.string.failed_to_commit_dhcp), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        nRetryCount--;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commitAsDHCP();
                            }
                        }, 5000);
                    }
                }
            }
        });
    }

    /**
     * Maps the stored mode so that 4 sends 5 and any other value, including -1, sends 1. Only the
     * Portal.OnDeliveryListener failure path retries, restarting the whole method after 5 s. With
     * isSetMesh true the flow ends in setInternetTypeDone, and with it false it ends in
     * backToPairing.
     */
    protected void startSetBridge(final boolean isSetMesh) {
        showLoadingDialog();

        final PortalHelper.NetworkModeParam nmp2 = new PortalHelper.NetworkModeParam();
        if(networkMode == 4){
            nmp2.networkMode = 5;
        }else {
            nmp2.networkMode = 1;
        }
        mPortalHelper.setNetworkMode(mAgentId, nmp2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("set_bridge success.");
                // The bridge preference is saved as true on delivery success. Unlike
                // startSetRouter, the reply's Status field is not checked here.
                SharedPrefMgr.saveSharedPref(mActivity, "SpfsPortalBridgeMode", true, "SpfsCategory");
                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                // Stores the value that was sent, so a later startSetRouter maps from the new
                // mode. For example, 5 is stored here, and startSetRouter then sends 4.
                networkMode = nmp2.networkMode;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getManagerStatusAfterSetBridge(isSetMesh);
                    }
                }, mSetNetworkModeDelayTime / 2);
            }

            @Override
            public void onFailure(String err) {
                if (!isDestroyed) {
                    if (nRetryCount <= 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();
                                Toast.makeText(mActivity, getString(R.string.failed_to_set_bridge), Toast.LENGTH_SHORT).show();
                            }
                        });

                        if(isSetMesh){
                        }
                    }
                    else {
                        nRetryCount--;

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSetBridge(isSetMesh);
                            }
                        }, 5000);
                    }
                }
            }


        });


    }

    /**
     * Runs 30 s after a successful bridge change. Mesh setups stop here with the
     * setInternetTypeDone hook. Other setups wait another 30 s, refresh mAgentId from a status
     * read, and go back to the locating page with the cloud state as the online flag.
     */
    private void getManagerStatusAfterSetBridge(final boolean isSetMesh){
        if (isSetMesh) {
            Timber.i("set mesh bridge success");
            DialogUtils.dismiss();
            setInternetTypeDone();
        }
        else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPortalHelper.getRWStatus(new Portal.OnDeliveryListener() {
                        @Override
                        public void onSuccess(String resp) {
                            if (!isDestroyed) {
                                Gson gson = Utils.createTypedGson();
                                managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                                try {
                                    mAgentId = managerStatusResp.Result.ManagerStatus.AgentList.get(0).AgentId;
                                    if (mPortal != null) {
                                        mActivity.addAgentId(mPortal.getRedmac(), mAgentId);
                                    }
                                } catch (Exception e) {
                                    Timber.e(e.toString());
                                }
                                try {
                                    backToPairing(managerStatusResp.Result.ManagerStatus.CloudState.equalsIgnoreCase("connected"));
                                }
                                catch (Exception e) {
                                    backToPairing(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            backToPairing(false);
                        }
                    });
                }
            }, mSetNetworkModeDelayTime / 2);
        }
    }

    /**
     * Maps the stored mode so that 5 sends 4 and any other value sends 2. A delivery success is
     * accepted only when the reply parses with a Status of 0. Otherwise, and on delivery failure,
     * the shared retry helper restarts the method after 5 s while the counter lasts.
     */
    protected void startSetRouter(final boolean isSetMesh) {
        showLoadingDialog();

        final PortalHelper.NetworkModeParam nmp = new PortalHelper.NetworkModeParam();
        if(networkMode == 5){
            nmp.networkMode = 4;
        }else {
            nmp.networkMode = 2;
        }
        mPortalHelper.setNetworkMode(mAgentId, nmp, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("set_router success.");
                // Saved as false as soon as delivery succeeds, before the Status check, so a reply
                // that is then retried has already changed the preference.
                SharedPrefMgr.saveSharedPref(mActivity, "SpfsPortalBridgeMode", false, "SpfsCategory");

                try {
                    Gson gson = Utils.createTypedGson();
                    LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                    // A null reply or Result, or text that does not parse, throws and is caught
                    // below, so those cases retry the same way a non-zero Status does.
                    if (setResp.Result.Status != 0) {
                        Timber.e("set_router success, resp fail.");
                        retry();
                        return;
                    }
                }
                catch (Exception e) {
                    Timber.e("set_router, exception :" + e);
                    retry();
                    return;
                }
                Timber.d("set_router success, resp ok.");
                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                // Recorded only after the Status check passes, so a retried attempt maps from the
                // old mode again.
                networkMode = nmp.networkMode;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getManagerStatusAfterSetRouter(isSetMesh);
                    }
                }, mSetNetworkModeDelayTime / 2);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("set_router fail, " + err);
                retry();
            }

            // Shared by the bad-status path and the delivery-failure path, so both draw on the one
            // nRetryCount.
            private void retry() {
                Timber.d("set_router fail retry.");
                if (!isDestroyed) {
                    if (nRetryCount <= 0) {
                        Timber.e("set_router fail retry stop.");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();
                                Toast.makeText(mActivity, getString(R.string.failed_to_set_router), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else {
                        nRetryCount--;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSetRouter(isSetMesh);
                            }
                        }, 5000);
                    }
                }
            }

        });


    }

    /**
     * Same steps as getManagerStatusAfterSetBridge, run 30 s after a router change passes its
     * Status check.
     */
    private void getManagerStatusAfterSetRouter(final boolean isSetMesh){
        if (isSetMesh) {
            Timber.i("set mesh router success");
            DialogUtils.dismiss();
            setInternetTypeDone();
        }
        else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPortalHelper.getRWStatus(new Portal.OnDeliveryListener() {
                        @Override
                        public void onSuccess(String resp) {
                            if (!isDestroyed) {
                                Gson gson = Utils.createTypedGson();
                                managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                                try {
                                    mAgentId = managerStatusResp.Result.ManagerStatus.AgentList.get(0).AgentId;
                                    if (mPortal != null) {
                                        mActivity.addAgentId(mPortal.getRedmac(), mAgentId);
                                    }
                                } catch (Exception e) {
                                    Timber.e(e.toString());
                                }
                                try {
                                    backToPairing(managerStatusResp.Result.ManagerStatus.CloudState.equalsIgnoreCase("connected"));
                                }
                                catch (Exception e) {
                                    backToPairing(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            backToPairing(false);
                        }
                    });
                }
            }, mSetNetworkModeDelayTime / 2);
        }
    }

    /**
     * With no agent id it only logs and returns, with no dialog and no callback. Otherwise it
     * gives the commit ten attempts, shows a waiting dialog, and calls the startCommitAsStatic
     * hook, which is empty here.
     */
    protected void startApplyStatic(){
        if(TextUtils.isEmpty(mAgentId)){
            Timber.e("managerStatusResp is null or managerStatusResp.Resule is null.");
        }else{
            nRetryCount = 9;
            DialogUtils.showWaiting(mActivity, false);
            startCommitAsStatic();
        }
    }

    protected void startCommitAsStatic(){

    }

    /**
     * Every retry sends the same StaticParam object again. After a successful delivery it waits 5
     * s, reads the status again, and runs rApplyStatic with the counter reset to 9.
     */
    protected void commitAsStatic(final PortalHelper.StaticParam sp) {

        mPortalHelper.commitAsStatic(mAgentId, sp, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("commitAsStatic success.");
                mHandler.postDelayed(new GetManagerStatus(new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String resp) {
                        Timber.i("commitAsStatic success. agent is ready");
                        nRetryCount = 9;
                        mActivity.runOnUiThread(rApplyStatic);
                    }

                    // The status read after the commit is not retried. Its failure ends the flow
                    // with a toast.
                    @Override
                    public void onFailure(String err) {
                        Timber.e("commitAsStatic fail." + err);
                        if (!isDestroyed) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismiss();
                                    Toast.makeText(mActivity, getString(R.string.failed_to_commit_static_ip), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }), 5000);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("commitAsStatic fail.");
                if (!isDestroyed) {
                    if (nRetryCount <= 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();
                                Toast.makeText(mActivity, getString(R.string.failed_to_commit_static_ip), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        nRetryCount--;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commitAsStatic(sp);
                            }
                        }, 5000);
                    }
                }
            }
        });
    }

    /**
     * Requires an agent id like startApplyStatic does, but it leaves nRetryCount as it is, so the
     * PPPoE commit's retries use whatever count is left.
     */
    protected void startApplyPppoe(){
        if(TextUtils.isEmpty(mAgentId)){
            Timber.e("managerStatusResp is null or managerStatusResp.Resule is null.");
        }else{
            DialogUtils.showWaiting(mActivity, false);
            startCommitPppoe();
        }
    }

    protected void startCommitPppoe(){

    }

    /**
     * Every retry resends the same PppoeParam. A successful delivery is followed 5 s later by a
     * status read, and then by rApplyPppoe with the counter at 9.
     */
    protected void commitAsPPPoE(final PortalHelper.PppoeParam pp) {
        mPortalHelper.commitAsPppoe(mAgentId, pp, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("commitAsPppoe success.");
                mHandler.postDelayed(new GetManagerStatus(new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String resp) {
                        Timber.i("commitAsPppoe success. agent is ready");
                        nRetryCount = 9;
                        mActivity.runOnUiThread(rApplyPppoe);
                    }

                    @Override
                    public void onFailure(String err) {
                        if (!isDestroyed) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismiss();
                                    Toast.makeText(mActivity, getString(R.string.failed_to_commit_pppoe), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }), 5000);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("commitAsPppoe fail.");
                if (!isDestroyed) {
                    if (nRetryCount <= 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();
                                Toast.makeText(mActivity, getString(R.string.failed_to_commit_pppoe), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        nRetryCount--;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commitAsPPPoE(pp);
                            }
                        }, 5000);
                    }
                }
            }
        });
    }

    /*
     commit as mesh AP.
     */
    private Runnable rCommitAsMeshAP = new Runnable() {
        @Override
        public void run() {

            // Mesh access points are split by isSecure: a secure one fills meshAp5g and any other
            // fills meshAp2g. If several fall into the same slot, the last one wins.
            List<AccessPoint> aps = mPortal.getAccessPointsByType(AccessPoint.TYPE_MESH);
            AccessPoint meshAp2g = null;
            AccessPoint meshAp5g = null;
            for (AccessPoint ap : aps) {
                if (ap.isSecure()) {
                    meshAp5g = ap;
                } else {
                    meshAp2g = ap;
                }
            }

            // Without both points it returns without sending anything or scheduling a retry, so
            // the waiting state and the counter are left as they were.
            if (meshAp2g == null || meshAp5g == null) {
                return;
            }

            PortalHelper.MeshAPParam map = new PortalHelper.MeshAPParam();
            // The id and password come from the secure point. Each point's channel is sent as a
            // decimal string.
            map.meshApId = meshAp5g.getSsid();
            map.meshApPassword = meshAp5g.getPassword();
            map.meshAp2GChannel = Integer.toString(meshAp2g.getChannel());
            map.meshAp5GChannel = Integer.toString(meshAp5g.getChannel());

            PortalHelper.NetworkModeParam nmp = new PortalHelper.NetworkModeParam();
            // Mode 3 is sent together with the mesh parameters. networkMode is not updated after
            // this change.
            nmp.networkMode = 3;
            nmp.meshAPParam = map;

            mPortalHelper.setNetworkMode(mAgentId, nmp, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(String resp) {
                    Timber.d("commitAsMeshAP onSuccess.");


                    try {
                        // Verify the resp result is 0.
                        Gson gson = Utils.createTypedGson();
                        // The reply must parse with a Result Status of 0. A non-zero Status or any
                        // parse or null failure goes to the same retry as a delivery failure.
                        LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);

                        if (setResp.Result.Status != 0) {
                            Timber.e("commitAsMeshAP onSuccess. resp fail.");
                            retry();
                            return;
                        }
                    }
                    catch (Exception e) {
                        Timber.e("commitAsMeshAP onSuccess. exception : " + e);
                        retry();
                        return;
                    }

                    Timber.d("commitAsMeshAP onSuccess. resp ok.");

                    Config.getInstance().getSelectedPortal().closeSmdsChannel();

                    // Waits the full 60 s after closing the channel, then gives the next step ten
                    // attempts.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nRetryCount = 9;
                            getManagerStatusAfterSetNetwork();
                        }
                    }, mSetNetworkModeDelayTime);
                }

                @Override
                public void onFailure(String err) {
                    Timber.e("commitAsMeshAP fail.");
                    retry();
                }

                private void retry() {
                    Timber.d("commitAsMeshAP retry.");
                    if (!isDestroyed) {
                        if (nRetryCount <= 0) {
                            Timber.e("commitAsMeshAP retry stop.");

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showInfoDialog(mActivity,
                                            getString(R.string.dialog_title_warning),
                                            getString(R.string.failed_to_commit_as_mesh),
                                            getString(R.string.caption_okay_button),
                                            false,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // After the warning's OK, the page for the network
                                                    // whose bda matches the one in Config is opened.
                                                    Config config = Config.getInstance();
                                                    final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                    PageController.toAdminHomePage(mActivity, network);
                                                }
                                            });
                                }
                            });



                        }else{
                            nRetryCount--;
                            mHandler.postDelayed(rCommitAsMeshAP, 5000);
                        }
                    }
                }
            });
        }
    };

    /**
     * Sets the counter to 3, so the mesh change gets four attempts.
     */
    protected void startCommitAsMeshAP(){
        nRetryCount = 3;
        mActivity.runOnUiThread(rCommitAsMeshAP);
    }

    /**
     * Takes the last WLAN access point in the 2.4 GHz band and sends its ssid, password and
     * isSecure flag with configAsSta. On success it calls startSetBridge(true), which ends the
     * mesh flow in setInternetTypeDone. Failures retry by reposting this Runnable.
     */
    Runnable rSetAsSTA = new Runnable() {
        @Override
        public void run() {
            Timber.i("SetAsSTA, configAsSta.");
            AccessPoint ap2g = null;

            List<AccessPoint> aps = mPortal.getAccessPointsByType(AccessPoint.TYPE_WLAN);
            for (AccessPoint ap : aps) {
                if(ap.getBand() == WifiBand.WIFI_BAND_24G){
                    ap2g = ap;
                }
            }

            PortalHelper.STAParam sp = new PortalHelper.STAParam();
            // If no such point exists, the STAParam is sent with its fields left at their
            // defaults.
            if(ap2g != null){
                sp.ssid = ap2g.getSsid();
                sp.password = ap2g.getPassword();
                sp.isSecure = ap2g.isSecure();
            }

            mPortalHelper.configAsSta(mAgentId, sp, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(String resp) {
                    Timber.i("SetAsSTA, configAsSta success.");
                    // startSetBridge keeps using the same nRetryCount without resetting it, so its
                    // retries get only what this step left.
                    startSetBridge(true);
                }

                @Override
                public void onFailure(String err) {
                    Timber.e("setAsSTA fail.");
                    if(!isDestroyed){
                        if(nRetryCount <= 0){
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showInfoDialog(mActivity,
                                            getString(R.string.dialog_title_warning),
                                            getString(R.string.failed_to_set_as_sta),
                                            getString(R.string.caption_okay_button),
                                            false,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Config config = Config.getInstance();
                                                    final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                    PageController.toAdminHomePage(mActivity, network);
                                                }
                                            });
                                }
                            });
                        }else{
                            nRetryCount--;
                            mHandler.postDelayed(rSetAsSTA, 5000);
                        }
                    }
                }
            });
        }
    };

    /**
     * Sets the counter to 9, which allows ten attempts.
     */
    protected void startSetAsSTA(){
        nRetryCount = 9;
        mActivity.runOnUiThread(rSetAsSTA);
    }

    /**
     * Takes the first secure mesh access point and pre-sets mode 3 with only its id and password;
     * channels are not included here, unlike rCommitAsMeshAP. If there is no secure mesh point, it
     * only logs, and nothing follows.
     */
    Runnable rPreSetMesh = new Runnable() {
        @Override
        public void run() {

            List<AccessPoint> aps = mPortal.getAccessPointsByType(AccessPoint.TYPE_MESH);
            AccessPoint meshAp5g = null;
            for (AccessPoint accessPoint : aps) {
                if (accessPoint.isSecure()) {
                    meshAp5g = accessPoint;
                    break;
                }
            }

            if (meshAp5g == null) {
                Timber.e("no 5g mesh access point, skip.");
            }
            else {
                PortalHelper.MeshAPParam map = new PortalHelper.MeshAPParam();
                map.meshApId = meshAp5g.getSsid();
                map.meshApPassword = meshAp5g.getPassword();

                PortalHelper.NetworkModeParam nmp = new PortalHelper.NetworkModeParam();
                nmp.networkMode = 3;
                nmp.meshAPParam = map;

                mPortalHelper.preSetNetworkMode(mAgentId, nmp, new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String resp) {
                        Timber.i("PreSetMesh onSuccess.");
                        if(!isDestroyed){
                            // A successful pre-set goes on to the station step, which resets the
                            // counter to 9. The chain is pre-set, then station, then bridge with
                            // isSetMesh true.
                            startSetAsSTA();
                        }
                    }

                    @Override
                    public void onFailure(String err) {
                        Timber.e("PreSetMesh fail.");
                        if(!isDestroyed){
                            if(nRetryCount <= 0){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showInfoDialog(mActivity,
                                                getString(R.string.dialog_title_warning),
                                                getString(R.string.failed_to_set_mesh_mode),
                                                getString(R.string.caption_okay_button),
                                                false,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Config config = Config.getInstance();
                                                        final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                        PageController.toAdminHomePage(mActivity, network);
                                                    }
                                                });
                                    }
                                });
                            }else{
                                nRetryCount--;
                                mHandler.postDelayed(rPreSetMesh, 5000);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Asks the helper whether feature 1 is supported, off the UI thread, and hands the result to
     * checkSupportMeshDone if the page is still alive.
     */
    protected void checkDeviceSupportMesh() {
        Timber.i("check device support mesh");

        AsyncTask<Void, Integer, Integer> asyncTask = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {

                final int retryCount = 5;
                int mode = -1;
                for (int nIndex = 0; nIndex < retryCount; nIndex ++) {
                    // -1 is treated as no answer, and any other value ends the loop and is
                    // returned as it is.
                    mode = mPortalHelper.isFeatureSupport(mAgentId, 1);
                    if (mode != -1) {
                        break;
                    }
                    try {
                        // The sleep follows every unanswered call, including the fifth. The worst
                        // case is five calls plus 25 s of sleep, and it returns -1.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return mode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                int mode = integer;
                if(!isDestroyed){
                    checkSupportMeshDone(mode);
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Receives the feature answer on the UI thread, or -1 after five unanswered calls.
     */
    protected void checkSupportMeshDone(int mode){

    }

    /**
     * True only when the mesh list has at least one secure and one non-secure access point, the
     * same test rCommitAsMeshAP uses before sending.
     */
    protected boolean checkMeshRootReady() {
        Timber.i("check mesh root ready");
        boolean bExist = false;

        AccessPoint meshAp2g = null;
        AccessPoint meshAp5g = null;
        List<AccessPoint> aps = mPortal.getAccessPointsByType(AccessPoint.TYPE_MESH);

        for (AccessPoint ap : aps) {

            if (ap.isSecure()) {
                // 5G SSID
                meshAp5g = ap;
            }
            else {
                // 2G SSID
                meshAp2g = ap;
            }
        }

        if (meshAp2g != null && meshAp5g != null) {
            bExist = true;
        }

        return bExist;
    }

    /**
     * Sends the given address and mask. On a reply with Status 0 it goes on to
     * startSetRouter(true), so the flow ends in setInternetTypeDone without navigation. Bad
     * replies and delivery failures retry with the same address and mask after 5 s while the
     * counter lasts.
     */
    protected void startSetLan(final String strIpAddr, final String strNetMask) {
        showLoadingDialog();

        PortalHelper.LanParam lParam = new PortalHelper.LanParam();
        lParam.ipAddress = strIpAddr;
        lParam.netMask = strNetMask;

        mPortalHelper.setLan(mAgentId, lParam, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                // The dialog is dismissed before the Status check. startSetRouter shows it again
                // when it continues.
                DialogUtils.dismiss();

                Timber.d("set lan success.");

                try {
                    Gson gson = Utils.createTypedGson();
                    LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                    if (setResp.Result.Status != 0) {
                        Timber.e("set lan success, resp fail.");
                        retry();
                        return;
                    }
                }
                catch (Exception e) {
                    Timber.e("set lan, exception :" + e);
                    retry();
                    return;
                }

                Timber.d("set lan success, resp ok.");
                startSetRouter(true);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("set lan ip fail.");
                retry();
            }

            private void retry() {
                Timber.d("set lan ip retry.");
                if (!isDestroyed) {
                    if (nRetryCount <= 0) {
                        Timber.e("set lan ip retry stop.");

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When retries run out, the warning's OK opens the page
                                        // for the network matched by the bda in Config.
                                        DialogUtils.showInfoDialog(mActivity,
                                                getString(R.string.dialog_title_warning),
                                                getString(R.string.failed_to_set_lan),
                                                getString(R.string.caption_okay_button),
                                                false,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Config config = Config.getInstance();
                                                        final Network network = config.getNetworks().getNetworkByBda(config.getbda());
                                                        PageController.toAdminHomePage(mActivity, network);
                                                    }
                                                });
                                    }
                                });

                                Timber.e("set lan ip fail.");
                            }
                        });
                    }
                    else {
                        nRetryCount--;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSetLan(strIpAddr, strNetMask);
                            }
                        }, 5000);
                    }
                }
            }
        });
    }
}
