/*
 * Shows a settings page for one mesh network, where the user can rename it, restart it, remove
 * single mesh nodes or delete the whole network through cloud requests. newInstance copies the
 * master portal and the mesh portal list out of the Network, and onCreateView fills the views from
 * them. Later cloud callbacks change mMeshPortals and redraw the node rows through updateMeshNodes
 * on a main-looper Handler. Deleting builds a task list and drains it from the end, one portal at
 * a time: each portal goes through enable-web-UI and then unregister, and falls back to a
 * confirmed forced unregister when it reports offline. Renaming sends the new name and then polls
 * NetInfoProvider until the cloud reports it back.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PostAckUpgradeReq;
import com.velvatec.portal.service.cloud.request.PostUserUnregisterReq;
import com.velvatec.portal.service.cloud.request.PostWebUIReq;
import com.velvatec.portal.service.cloud.request.PutApManagerReq;
import com.velvatec.portal.service.cloud.request.PutApRebootReq;
import com.velvatec.portal.service.cloud.request.ResetReq;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingInfoResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * Uses the mActivity, mUnbinder, mIsStop and isDestroyed members inherited from PageBase. mIsStop
 * gates dialogs that callbacks open after a request returns, and isDestroyed gates the
 * delete-success and apply-settings runnables.
 */
public class NetworkSettingsPage extends PageBase {

    /**
     * Reason text put into locally built offline errors. Those errors carry ResultCode -1 and
     * SubCode 115, the pair isRespOFFLINE tests for, so a portal found offline here takes the same
     * force-remove path as an offline error from the cloud.
     */
    public final String OFFLINE_REASON = "Portal offline";

    @BindView(R.id.network_name_edit)
    EditText NetworkNameEdit;

    @BindView(R.id.lin_remove_mesh_nodes)
    LinearLayout linRemoveMeshNodes;

    @BindView(R.id.btn_remove_mesh_node1)
    Button btnRemoveMeshNode1;
    @BindView(R.id.txt_node1_name)
    TextView txtNode1Name;

    @BindView(R.id.lin_remove_mesh_node2)
    LinearLayout linRemoveMeshNode2;

    @BindView(R.id.btn_remove_mesh_node2)
    Button btnRemoveMeshNode2;
    @BindView(R.id.txt_node2_name)
    TextView txtNode2Name;

    @BindView(R.id.restart_network_hitarea)
    LinearLayout restartNetworkHitarea;

    @BindView(R.id.delete_network_button)
    Button deleteNetworkButton;

    /**
     * Taken from the Network in newInstance. Successful resets and unregisters remove portals from
     * this list, and updateMeshNodes shows at most its first two entries.
     */
    private List<Portal> mMeshPortals;
    private Network mNetwork;
    /**
     * Master portal of the network. Its redmac is the ManagerId for restart and rename, and it is
     * the first entry queued for deletion.
     */
    private Portal mPortal;
    /**
     * Pending delete work. onClick_DeleteNetwork puts the master first and the mesh portals after
     * it, and startRemoveTask takes from the end, so mesh portals are removed before the master.
     * It is set to null when the user cancels the delete warning.
     */
    private List<RemoveObject> taskList;

    /**
     * Posts onto the main looper. Cloud callbacks hand view work such as updateMeshNodes to it
     * instead of touching views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by both node buttons. updateMeshNodes stores the Portal each button stands for in the
     * button's tag, and a button whose tag was cleared does nothing here.
     */
    private View.OnClickListener removeMeshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getTag() == null || !(v.getTag() instanceof Portal)) {
                return;
            }

            final Portal portal = (Portal) v.getTag();

            if (portal == null) {
                Timber.e("[NetworkSettingsPage] click remove mesh, portal is null, return.");
                return;
            }

            // The message names the node by its alias, or by the node caption plus its display id
            // when no alias is set, as getDisplayName decides.
            String strMessage = String.format(getString(R.string.dialog_content_remove_mesh_node),
                    getDisplayName(portal, getString(R.string.mesh_quality_node)));
            DialogUtils.showConfirmDialog(mActivity, getString(R.string.dialog_title_remove_mesh_node),
                    strMessage, getString(R.string.caption_yes_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button starts the reset, because the negative
                            // button has an empty label and no listener.
                            resetPortal(portal);
                        }
                    }, "", null);


        }
    };


    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * The three fields are assigned directly here rather than through arguments, so this factory
     * is the only shown way to give the page its network. network must not be null, because both
     * portals are read from it immediately.
     */
    public static NetworkSettingsPage newInstance(Network network) {
        NetworkSettingsPage fragment = new NetworkSettingsPage();
        fragment.mNetwork = network;
        fragment.mPortal = network.getMasterPortal();
        fragment.mMeshPortals = network.getMeshPortals();

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.page_network_settings, container, false);
        mUnbinder = ButterKnife.bind(this, root);

        // Falls back to an empty name when no network was passed, so the edit field never receives
        // null.
        String networkName = "";
        if (mNetwork != null) {
            networkName = mNetwork.getName();
        }

        // The text is set after binding, so the bound text watcher fires and
        // onTextChanged_NetworkName shows the apply button. The showApplyButton(false) call just
        // below hides it again. Swapping these two steps would leave the apply button visible when
        // nothing was edited.
        NetworkNameEdit.setText(networkName);

        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.title_network_settings));
        mActivity.enableToolbarDarkStyle(false);

        // Restarting needs the master portal online. A null mPortal also disables the button.
        if (mPortal == null || !mPortal.isOnline()) {
            Timber.i("mPortal is offline, disable check update/restart network button.");
            restartNetworkHitarea.setEnabled(false);
        }

        // Both buttons act on whatever Portal their tag holds. updateMeshNodes sets those tags and
        // the row visibility from mMeshPortals.
        btnRemoveMeshNode1.setOnClickListener(removeMeshListener);
        btnRemoveMeshNode2.setOnClickListener(removeMeshListener);

        updateMeshNodes();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Any change to the name, including the one made by setText, shows the apply button wired to
     * mApplySettingsListener.
     */
    @OnTextChanged(R.id.network_name_edit)
    void onTextChanged_NetworkName() {
        mActivity.showApplyButton(true, mApplySettingsListener);
    }

    /**
     * Asks for confirmation, then sends a reboot for the master portal with TargetPortal set. The
     * waiting dialog is dismissed in both callbacks, and the result dialog is shown on the UI
     * thread only if the page has not stopped. The hit area is disabled when mPortal is null or
     * offline, so mPortal is expected to be set when this runs.
     */
    @OnClick(R.id.restart_network_hitarea)
    void onClick_RestartNetwork() {

        DialogUtils.showConfirmDialog(mActivity, getString(R.string.caption_restart_network),
                getString(R.string.dialog_confirm_restart_network), "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Timber.i("Network is restarting...");
                        PutApRebootReq req = new PutApRebootReq();
                        req.ManagerId = mPortal.getRedmac();
                        req.TargetPortal = true;

                        // Shown before the request and dismissed in whichever callback arrives.
                        DialogUtils.showWaiting(mActivity, false);
                        CloudSvc.getInstance().rebootPortal(req, new CloudSvc.OnResultListener<RespBase>() {
                            @Override
                            public void onSuccess(int status, RespBase result) {
                                Timber.i("Network is going to restart.");
                                DialogUtils.dismiss();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the dialog if the page stopped while the reboot
                                        // request was pending.
                                        if (!mIsStop) {
                                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_information),
                                                    getString(R.string.dialog_restart_network_successfully), "", null);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int status, RespBase resp) {
                                DialogUtils.dismiss();
                                Timber.e("Failed to restart network. (status=%d)", status);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mIsStop) {
                                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                                    getString(R.string.dialog_restart_network_failed), "", null);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, "", null);
    }

    /**
     * Queues the master as type 0 and each mesh portal as type 1, then asks for confirmation. For
     * example, master M with mesh nodes A and B gives [M, A, B]. startRemoveTask then handles B, A
     * and M in that order, and calls deleteNetworkSuccess once the list is empty. Each click
     * replaces any earlier list with a new one.
     */
    @OnClick(R.id.delete_network_button)
    void onClick_DeleteNetwork() {
        taskList = new ArrayList<>();

        RemoveObject removeObj = new RemoveObject();
        removeObj.nType = 0;
        removeObj.portal = mPortal;

        taskList.add(removeObj);

        if (mMeshPortals != null && mMeshPortals.size() > 0) {
            for (Portal portal : mMeshPortals) {
                RemoveObject removeMAObj = new RemoveObject();
                removeMAObj.nType = 1;
                removeMAObj.portal = portal;
                taskList.add(removeMAObj);
            }
        }

        showRemoveWarning();

    }

    /**
     * Shows up to two node rows, from the first two mesh portals. A third or later entry gets no
     * row. Each visible button gets its Portal as tag and a label of the remove caption plus the
     * portal's display id. Example: with one mesh portal, row one is shown, row two is hidden and
     * its tag cleared. An empty or null list hides the whole section.
     */
    private void updateMeshNodes() {

        Timber.i("[NetworkSettingsPage] updateMeshNodes");
        if (mMeshPortals != null && mMeshPortals.size() > 0) {
            Portal ma1 = mMeshPortals.get(0);
            linRemoveMeshNodes.setVisibility(View.VISIBLE);

            btnRemoveMeshNode1.setText(getString(R.string.caption_remove_node) + " " + ma1.getIdForDisplay());
            txtNode1Name.setText(getAliasName(ma1));
            btnRemoveMeshNode1.setTag(ma1);

            if (mMeshPortals.size() > 1) {
                Portal ma2 = mMeshPortals.get(1);

                linRemoveMeshNode2.setVisibility(View.VISIBLE);
                btnRemoveMeshNode2.setText(getString(R.string.caption_remove_node) + " " + ma2.getIdForDisplay());
                txtNode2Name.setText(getAliasName(ma2));
                btnRemoveMeshNode2.setTag(ma2);
            } else {
                linRemoveMeshNode2.setVisibility(View.GONE);
                btnRemoveMeshNode2.setTag(null);
            }

        } else {
            linRemoveMeshNodes.setVisibility(View.GONE);
            btnRemoveMeshNode1.setTag(null);
        }
    }

    /**
     * Does nothing when taskList is null or empty. Confirming starts draining the queue, and
     * cancelling drops the queue so a later call has nothing stale to resume.
     */
    private void showRemoveWarning() {

        Timber.i("[NetworkSettingsPage] showRemoveWarning");

        if (taskList != null && taskList.size() > 0) {
            String strMessage = getString(R.string.dialog_confirm_delete_network);

            DialogUtils.showConfirmDialog(mActivity, getString(R.string.dialog_title_delete_network), strMessage,
                    getString(R.string.caption_yes_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRemoveTask();
                        }
                    }, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            taskList = null;
                        }
                    });
        }

    }

    /**
     * Called once to start the queue and again from every removal success callback, so portals are
     * removed strictly one after another. Each call takes the last entry and passes it to
     * removeAdmin. When nothing is left, the waiting dialog is dismissed and deleteNetworkSuccess
     * runs. Failure paths call deleteNetworkFailed instead of returning here, so the queue stops
     * with its remaining entries still in taskList.
     */
    private void startRemoveTask() {
        Timber.i("[NetworkSettingsPage] startRemoveTask");
        if (taskList != null && taskList.size() > 0) {

            DialogUtils.showWaiting(mActivity, false);
            RemoveObject removeObj = taskList.get(taskList.size() - 1);
            // remove(Object) drops the first equal element. RemoveObject keeps identity equality,
            // so that is the entry just read.
            taskList.remove(removeObj);
            Timber.i("[NetworkSettingsPage] startRemoveTask, id : " + removeObj.portal.getIdForDisplay());
            removeAdmin(removeObj.portal);
        } else {
            Timber.i("[NetworkSettingsPage] no task.");
            DialogUtils.dismiss();
            deleteNetworkSuccess();
        }
    }

    /**
     * Removes a single node from the node buttons. It tries a reset, and on the offline error asks
     * to force-unregister instead. On either success the portal is dropped from mMeshPortals and
     * the rows are redrawn. This path never touches taskList or startRemoveTask. Any other
     * failure, or a failed forced removal, ends in the delete-failed dialog.
     */
    private void resetPortal(final Portal portal) {
        Timber.i("[NetworkSettingsPage] resetPortal");

        resetPortal(portal, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                Timber.i("[NetworkSettingsPage] resetPortal, onSuccess");

                // The list is changed inside the callback, but the views are redrawn only through
                // mHandler on the main looper.
                mMeshPortals.remove(portal);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMeshNodes();
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[NetworkSettingsPage] resetPortal, onError");
                if (isRespOFFLINE(resp)) {
                    Timber.i("[NetworkSettingsPage] resetPortal, error code is offline, force remove.");
                    forceRemovePortal(portal, new CloudSvc.OnResultListener<RespBase>() {
                        @Override
                        public void onSuccess(int status, RespBase result) {
                            Timber.i("[NetworkSettingsPage] forceRemovePortal, onSuccess");
                            mMeshPortals.remove(portal);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateMeshNodes();
                                }
                            });

                        }

                        @Override
                        public void onError(int status, RespBase resp) {
                            Timber.i("[NetworkSettingsPage] forceRemovePortal, onError");
                            deleteNetworkFailed(status);
                        }
                    });
                } else {
                    Timber.i("[NetworkSettingsPage] resetPortal, onError");
                    deleteNetworkFailed(status);
                }
            }
        });

    }

    /**
     * Handles one portal from the delete queue: enableWebUI, then removeAdminPortal. An offline
     * error at either stage switches to forceRemovePortal, which asks the user first. Every
     * success path drops the portal from mMeshPortals if it is listed and calls startRemoveTask
     * for the next entry. Every other error calls deleteNetworkFailed.
     */
    private void removeAdmin(final Portal portal) {
        enableWebUI(portal, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                Timber.i("[NetworkSettingsPage] enableWebUI, onSuccess");
                removeAdminPortal(portal, new CloudSvc.OnResultListener<RespBase>() {
                    @Override
                    public void onSuccess(int status, RespBase result) {
                        Timber.i("[NetworkSettingsPage] removeAdminPortal, onSuccess");

                        // The contains check lets the master portal and the mesh portals share
                        // this path. Only a listed portal changes the list and redraws the rows.
                        if (mMeshPortals.contains(portal)) {
                            mMeshPortals.remove(portal);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateMeshNodes();
                                }
                            });

                        }
                        // Moves on to the next queued portal. Chaining through callbacks is what
                        // makes the removals sequential.
                        startRemoveTask();

                    }

                    @Override
                    public void onError(int status, RespBase resp) {
                        if (isRespOFFLINE(resp)) {
                            Timber.i("[NetworkSettingsPage] removeAdminPortal, error code is offline, force remove.");
                            forceRemovePortal(portal, new CloudSvc.OnResultListener<RespBase>() {
                                @Override
                                public void onSuccess(int status, RespBase result) {
                                    Timber.i("[NetworkSettingsPage] forceRemovePortal, onSuccess");
                                    if (mMeshPortals.contains(portal)) {
                                        mMeshPortals.remove(portal);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateMeshNodes();
                                            }
                                        });

                                    }
                                    startRemoveTask();
                                }

                                @Override
                                public void onError(int status, RespBase resp) {
                                    Timber.i("[NetworkSettingsPage] forceRemovePortal, onError");
                                    deleteNetworkFailed(status);
                                }
                            });

                        } else {
                            Timber.i("[NetworkSettingsPage] removeAdminPortal, onError");
                            deleteNetworkFailed(status);
                        }

                    }
                });

            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[NetworkSettingsPage] enableWebUI, onError");
                if (isRespOFFLINE(resp)) {
                    Timber.i("[NetworkSettingsPage] enableWebUI, error code is offline, force remove.");
                    forceRemovePortal(portal, new CloudSvc.OnResultListener<RespBase>() {
                        @Override
                        public void onSuccess(int status, RespBase result) {
                            Timber.i("[NetworkSettingsPage] forceRemovePortal, onSuccess");
                            if (mMeshPortals.contains(portal)) {
                                mMeshPortals.remove(portal);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMeshNodes();
                                    }
                                });

                            }
                            startRemoveTask();
                        }

                        @Override
                        public void onError(int status, RespBase resp) {
                            Timber.i("[NetworkSettingsPage] forceRemovePortal, onError");
                            deleteNetworkFailed(status);
                        }
                    });

                } else {
                    Timber.i("[NetworkSettingsPage] enableWebUI, onError");
                    deleteNetworkFailed(status);
                }
            }

        });
    }

    /**
     * Unregisters this device from the portal's manager through deleteNetwork without Force.
     * forceRemovePortal sends the same request with Force set to true.
     */
    private void removeAdminPortal(Portal portal, CloudSvc.OnResultListener<RespBase> onResultListener) {
        PostUserUnregisterReq req = new PostUserUnregisterReq();
        req.ManagerId = portal.getRedmac();
        req.DeviceId = Config.getInstance().getDeviceId().toString();

        CloudSvc.getInstance().deleteNetwork(req, onResultListener);
    }

    /**
     * Answers without a request in two cases. An offline portal gets the built offline error
     * (status -1, ResultCode -1, SubCode 115), and a portal whose web GUI is already on gets a
     * built success with status 200. Only otherwise does it ask the cloud to enable the web UI on
     * the first access point. In the two built cases the listener runs on the caller's thread
     * before this method returns.
     */
    private void enableWebUI(Portal portal, CloudSvc.OnResultListener<RespBase> onResultListener) {

        Timber.i("[enableWebUI] portal.getWebGUIStatus() : " + portal.getWebGUIStatus());
        if (!portal.isOnline()) {
            Timber.i("[enableWebUI] portal is offline, return offline error.");

            RespBase error = new RespBase();
            error.ResultCode = -1;
            error.SubCode = 115;
            error.Reason = OFFLINE_REASON;
            onResultListener.onError(-1, error);
        } else {
            if (portal.getWebGUIStatus()) {
                Timber.i("[enableWebUI] webui is enable, skip.");
                RespBase resp = new RespBase();
                resp.ResultCode = 0;
                resp.SubCode = 0;
                onResultListener.onSuccess(200, resp);
            } else {
                PostWebUIReq webReq = new PostWebUIReq();
                webReq.ManagerId = portal.getRedmac();
                // Needs at least one access point, because get(0) on an empty list throws
                // IndexOutOfBoundsException.
                webReq.ApId = portal.getAccessPoints().get(0).getApId().toString();
                webReq.Enable = true;
                CloudSvc.getInstance().setWebGUI(webReq, onResultListener);
            }
        }
    }

    /**
     * True only for a non-null response with ResultCode -1 and SubCode 115. A ResultCode of -1
     * with another SubCode, such as the built "No Ap id." error, does not count as offline.
     */
    private boolean isRespOFFLINE(RespBase resp) {
        return (resp != null && resp.ResultCode == -1 && resp.SubCode == 115);
    }

    /**
     * Runs on the UI thread and only if the page is not destroyed. It closes the selected portal's
     * channel and removes from the cached list the network whose master bda matches this network's
     * master, ignoring case. It then goes to the landing page after 3 seconds if no network is
     * left, or otherwise to the admin home of the first remaining network, which becomes the
     * selection.
     */
    private void deleteNetworkSuccess() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed) {
                    DialogUtils.dismiss();
                    com.velvatec.libportal.Portal p = Config.getInstance().getSelectedPortal();
                    if (p != null) {
                        p.closeSmdsChannel();
                    }

                    Config config = Config.getInstance();
                    NetInfo info = config.getNetworks();
                    List<Network> networks = info.getNetworks();

                    // Breaks right after remove, so the for-each iterator is never advanced over
                    // the changed list; advancing it would throw ConcurrentModificationException.
                    for (Network net : networks) {
                        if (net.getMasterPortal().getBda()
                                .equalsIgnoreCase(mNetwork.getMasterPortal().getBda())) {

                            networks.remove(net);
                            break;
                        }
                    }

                    // With no network left, the stored selection key is removed and a waiting
                    // dialog covers a 3000 ms delay. The selected portal and bda are then cleared
                    // before the landing page opens.
                    if (networks.isEmpty()) {
                        Timber.tag("LIONIC_SILA").d("Result: Delete portal");
                        SharedPrefMgr.removeSharedPref(mActivity, "SpfsBoxSelectedSSN", "SpfsCategory");
                        Timber.i("networks is empty, delay 3 seconds and go to landing page.");
                        DialogUtils.showWaiting(mActivity, false);
                        // deleteNetworkButton only serves as the handle for the delayed post.
                        deleteNetworkButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();
                                Config.getInstance().setSelectedPortal(null);
                                Config.getInstance().setbda("");
                                PageController.toLandingPage(mActivity);
                            }
                        }, 3000);

                    } else {
                        Network network = networks.get(0);
                        // The stored bda is the upper-cased master bda. The stored value is then
                        // used to look up the portal whose redmac is saved under the selection
                        // key.
                        config.setbda(network.getMasterPortal().getBda().toUpperCase());
                        String redMac = network.getPortalByBda(config.getbda()).getRedmac();
                        Timber.tag("LIONIC_SILA").d("Result: Delete portal = %s", redMac);
                        SharedPrefMgr.saveSharedPref(mActivity, "SpfsBoxSelectedSSN", redMac, "SpfsCategory");
                        PageController.toAdminHomePage(mActivity, network);
                    }

                }
            }
        });
    }

    /**
     * The shared end of every failed removal. It dismisses the waiting dialog, logs a message
     * chosen by status (-3, -2 and -1 have their own texts, and any other value is logged as a
     * number), and shows one error dialog on the UI thread unless the page has stopped. taskList
     * is left as it is.
     */
    private void deleteNetworkFailed(int status) {
        DialogUtils.dismiss();
        switch (status) {
            case -3:
                Timber.e("Syntax error - Failed to delete network.");
                break;
            case -2:
                Timber.e("Delete network timeout.");
                break;
            case -1:
                Timber.e("Failed to delete network.");
                break;
            default:
                Timber.e("Failed to delete network. (status=%d)", status);
                break;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsStop) {
                    DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                            getString(R.string.dialog_delete_network_failed), "", null);
                }
            }
        });
    }

    /**
     * Checks the portal before sending. An offline portal gets the offline error, which the caller
     * turns into a force-remove prompt. A blank ap mac on the first access point gets ResultCode
     * -1 with SubCode -1, which isRespOFFLINE rejects, so it ends as a plain failure. Only a
     * request that passes both checks goes to CloudSvc.reset.
     */
    private void resetPortal(Portal portal, CloudSvc.OnResultListener<RespBase> onResultListener) {

        if (!portal.isOnline()) {
            RespBase error = new RespBase();
            error.ResultCode = -1;
            error.SubCode = 115;
            error.Reason = OFFLINE_REASON;
            onResultListener.onError(-1, error);
        } else {
            ResetReq req = new ResetReq();
            req.ManagerId = portal.getRedmac();
            // Like enableWebUI, this needs at least one access point; an empty list throws here.
            req.Apid = portal.getAccessPoints().get(0).getApMac();
            if (StringUtils.isBlank(req.Apid)) {
                RespBase error = new RespBase();
                error.ResultCode = -1;
                error.SubCode = -1;
                error.Reason = "No Ap id.";

                onResultListener.onError(-1, error);
            } else {
                CloudSvc.getInstance().reset(req, onResultListener);
            }
        }
    }

    /**
     * The forced unregister is sent only from the confirm button. The cancel listener is empty, so
     * on cancel the given listener is never called and the calling chain, whether a single node
     * reset or the delete queue, goes no further.
     */
    private void forceRemovePortal(final Portal portal, final CloudSvc.OnResultListener<RespBase> onResultListener) {
        Timber.i("[NetworkSettingsPage] forceRemovePortal");

        String strMessage = String.format(getString(R.string.dialog_content_offline_remove),
                getDisplayName(portal, getString(R.string.mesh_quality_node)));
        DialogUtils.showConfirmDialog(mActivity, getString(R.string.dialog_title_warning),
                strMessage, getString(R.string.caption_yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PostUserUnregisterReq req = new PostUserUnregisterReq();
                        req.ManagerId = portal.getRedmac();
                        req.DeviceId = Config.getInstance().getDeviceId().toString();
                        req.Force = true;

                        CloudSvc.getInstance().deleteNetwork(req, onResultListener);
                    }
                }, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Prefers the first access point's alias. With a blank alias it returns the prefix plus the
     * display id in parentheses, so prefix "Node" and id "1234" give "Node (1234)". With no access
     * points it returns the bare display id, and a null portal gives an empty string.
     */
    private String getDisplayName(Portal portal, String preFix) {
        String name = "";
        if (portal != null) {
            name = portal.getIdForDisplay();

            List<AccessPoint> aps = portal.getAccessPoints();
            if (aps != null && aps.size() > 0) {
                String alias = aps.get(0).getAlias();

                if (!StringUtils.isBlank(alias)) {
                    name = alias;
                } else {
                    name = preFix + " (" + name + ")";
                }
            }
        }

        return name;
    }

    /**
     * Returns the first access point's alias, or the unnamed-room caption when that alias is null
     * or empty or there are no access points. Unlike getDisplayName, it tests with isEmpty, so an
     * alias of only spaces is kept. A null portal returns an empty string.
     */
    private String getAliasName(Portal portal) {
        String name = "";
        if (portal != null) {

            List<AccessPoint> aps = portal.getAccessPoints();
            if (aps != null && aps.size() > 0) {
                name = aps.get(0).getAlias();
                Timber.i("[NetworkSettingsPage] getAliasName name: " + name);
                Timber.i("[NetworkSettingsPage] getAliasName mac:" + aps.get(0).getApMac());
            }

            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.caption_unnamed_room);
            }
        }

        return name;
    }

    /**
     * The press does not save inline; it posts mApplySettings to the main handler.
     */
    ToolbarView.ApplyButtonListener mApplySettingsListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            Timber.i("Apply settings.");
            mHandler.post(mApplySettings);
        }
    };

    /**
     * Saves the trimmed name for the master portal's manager. A blank name shows a warning and
     * sends nothing. On success the apply button is hidden and SyncSettings polling starts. On
     * status -2 or -1 this same runnable is posted again, retrying until another result arrives or
     * the page stops. Status -3 and any other status show an error dialog.
     */
    private Runnable mApplySettings = new Runnable() {
        @Override
        public void run() {
            // Returns early after teardown, so an unbound edit field is never read.
            if (isDestroyed || NetworkNameEdit == null) {
                return;
            }

            final PutApManagerReq req = new PutApManagerReq();
            req.ManagerId = mPortal.getRedmac();
            req.Name = NetworkNameEdit.getText().toString().trim();
            if (StringUtils.isBlank(req.Name)) {
                Timber.w("Network name should not be empty.");
                DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning),
                        getString(R.string.dialog_network_name_invalid), "", null);
            } else {
                // The waiting dialog opened here is dismissed by SyncSettings once the new name is
                // seen.
                DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
                CloudSvc.getInstance().updateNetwork(req, new CloudSvc.OnResultListener<RespBase>() {
                    @Override
                    public void onSuccess(int status, RespBase result) {
                        Timber.i("Apply settings successfully.");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop == false) {
                                    mActivity.showApplyButton(false, null);

                                    mHandler.post(new SyncSettings(req.ManagerId, req.Name));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int status, RespBase resp) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (status) {
                                    case -3:
                                        Timber.e("Syntax error - Failed to apply settings.");
                                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                                getString(R.string.dialog_apply_settings_failed), "", null);
                                        break;
                                    case -2:
                                        Timber.e("Apply settings timeout.");
                                        if (!mIsStop) {
                                            mHandler.post(mApplySettings);
                                        }
                                        break;
                                    case -1:
                                        Timber.e("Failed to apply settings.");
                                        if (!mIsStop) {
                                            mHandler.post(mApplySettings);
                                        }
                                        break;
                                    default:
                                        Timber.e("Failed to apply settings. (status=%d)", status);
                                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                                getString(R.string.dialog_apply_settings_failed), "", null);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Polls NetInfoProvider until the network with mRedmac reports mNetworkName. run queues this
     * object as a task. Each onSuccess uses one check and either dismisses the waiting dialog or
     * schedules a new instance 5000 ms later carrying the remaining count. Starting from 5, checks
     * run with counts 5 down to 0, six in all, and the seventh result, arriving with the count at
     * -1, shows the timeout dialog.
     */
    public class SyncSettings extends NetInfoProvider.UpdateHandlerBase implements Runnable {
        private String mNetworkName;
        private String mRedmac;
        /**
         * The initializer and the constructor both set 5, and a retry overwrites the value with
         * the remaining count.
         */
        private int mCheckNumber = 5;

        public SyncSettings(String redmac, String networkName) {
            mRedmac = redmac;
            mNetworkName = networkName;
            mCheckNumber = 5;
        }

        @Override
        public void run() {
            Timber.i("Start syncing.");
            NetInfoProvider.getInstance().addTask(this);
        }

        @Override
        public void onSuccess(final NetInfo netInfo) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsStop) {
                        // A count below zero means the checks are used up, so no further retry is
                        // scheduled.
                        if (mCheckNumber < 0) {
                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning),
                                    getString(R.string.dialog_timeout), "", null);
                        } else {
                            mCheckNumber--;
                            Network network = netInfo.getNetworkByRedmac(mRedmac);
                            if (network != null && mNetworkName.equals(network.getName())) {
                                Timber.i("Sync completed.");
                                DialogUtils.dismiss();
                            } else {
                                // Carry the remaining checks over so the retries end in a timeout.
                                SyncSettings retry = new SyncSettings(mRedmac, mNetworkName);
                                retry.mCheckNumber = mCheckNumber;
                                mHandler.postDelayed(retry, 5000);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Offers update now, schedule later or cancel for the pending upgrades it is given. Update now
     * sends one approval per map entry, with the entry's key as the only manager and its value's
     * Id parsed as the upgrade id, and shows a result dialog for each request. The later and
     * cancel choices both just close the dialog.
     */
    public class CheckUpgradesTask implements Runnable {
        private List<Map<String, GetUpgradePendingInfoResp>> mUpgrades;

        public CheckUpgradesTask(List<Map<String, GetUpgradePendingInfoResp>> upgrades) {
            mUpgrades = upgrades;
        }

        @Override
        public void run() {
            String[] items = new String[]{
                    getString(R.string.update_now),
                    getString(R.string.schedule_later),
                    getString(R.string.caption_cancel_button),
            };
            DialogUtils.showListDialog(mActivity, getString(R.string.dialog_confirm_upgrade), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Timber.i("Network is upgrading.");
                            for (Map<String, GetUpgradePendingInfoResp> upgrade : mUpgrades) {
                                for (Map.Entry<String, GetUpgradePendingInfoResp> entry : upgrade.entrySet()) {
                                    final PostAckUpgradeReq req = new PostAckUpgradeReq();
                                    // UUID.fromString throws IllegalArgumentException if Id is not
                                    // in UUID form, which stops the loop at that entry.
                                    req.UpgradeId = UUID.fromString(entry.getValue().Id);
                                    req.Approved = true; // Approve upgrade.
                                    req.Managers.add(entry.getKey());

                                    CloudSvc.getInstance().ackUpdate(req, new CloudSvc.OnResultListener<RespBase>() {
                                        @Override
                                        public void onSuccess(int status, RespBase result) {
                                            // Each request names a single manager, so get(0)
                                            // identifies the node this result belongs to.
                                            Timber.i("Success to upgrade %s.", req.Managers.get(0));
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!mIsStop) {
                                                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_information),
                                                                getString(R.string.dialog_upgrade_successfully), "", null);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int status, RespBase resp) {
                                            Timber.e("Fail to upgrade %s. (status=%d)", req.Managers.get(0), status);
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!mIsStop) {
                                                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                                                getString(R.string.dialog_upgrade_failed), "", null);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            break;
                        case 1:
                        case 2:
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
    }

    /**
     * One entry of the delete queue: nType is 0 for the master portal and 1 for a mesh portal, as
     * onClick_DeleteNetwork sets them.
     */
    class RemoveObject {
        int nType;
        Portal portal;
    }
}
