/*
 * Shows the screen for a selected portal that is not connected, with actions to cancel, retry or
 * change the router's internet connection type. Build it with newInstance, so the portal helper
 * and error code are set before onCreateView runs. onResume posts a status query on the inherited
 * handler. getNetworkDone takes a reported network mode and may chain into getWANConfig to label
 * the connection-type button. The asynchronous flows each retry every 5 seconds while the
 * inherited nRetryCount stays positive, and they share that one counter, so failures in one flow
 * use up retries of another unless it is reset.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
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

import com.google.gson.Gson;
import com.velvatec.libcore.Utils;
import com.velvatec.libcore.log.LogManager;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.InternetConnectionTypeUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.razer.wifi.R;

import java.util.List;

import timber.log.Timber;

public class PortalNotConnectedPage extends ConfigureInternetTypeBasePage {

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
    @BindView(R.id.internet_connection_type_layout)
    View internetConnectionTypeLayout;
    @BindView(R.id.internet_connection_type_button)
    TextView internetConnectionTypeButton;

    /**
     * Zero means no error code was given; only newInstance sets it.
     */
    private int mErrorCode = 0;

    /**
     * The selected portal is read from the Config singleton once, here, and wrapped in a helper
     * stored on the fragment, so later calls go through this helper rather than re-reading the
     * selection.
     */
    public static PortalNotConnectedPage newInstance(int error) {
        PortalNotConnectedPage fragment = new PortalNotConnectedPage();
        // init portal
        Portal portal = Config.getInstance().getSelectedPortal();
        fragment.mPortalHelper = PortalHelper.newInstance(portal);
        fragment.mErrorCode = error;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_instruction, container, false);
        // The bound fields stay null until this call fills them from rootView, so every setText
        // below must come after it; the unbinder is kept in the inherited mUnbinder.
        mUnbinder = ButterKnife.bind(this, rootView);

        header1.setText(R.string.header_portal_not_connected);
        header2.setText(getText(R.string.header_portal_not_connected_description));
        if (mErrorCode != 0) {
            //TODO Error code to Error string map
            header2.setText(getText(R.string.header_portal_not_connected_description));
        }
        image.setImageResource(R.drawable.portal_meshconnect_red);

        button1.setText(R.string.caption_cancel_button);
        button2.setText(R.string.caption_retry_button);

        // Makes the connection-type row visible, since its button can open the type dialog.
        internetConnectionTypeLayout.setVisibility(View.VISIBLE);

        return rootView;
    }

    @OnClick(R.id.button_1)
    public void onClick_CancelButton() {
        // With at least one saved network, Cancel goes to the admin home page for the network
        // found by the stored bda. A null network container, a null list or an empty list all fall
        // through to the manual page.
        if (Config.getInstance().getNetworks() != null && Config.getInstance().getNetworks().getNetworks() != null) {
            List<Network> nets = Config.getInstance().getNetworks().getNetworks();
            if (nets.size() > 0) {
                Network curNet = Config.getInstance().getNetworks().getNetworkByBda(Config.getInstance().getbda());
                PageController.toAdminHomePage(mActivity, curNet);
                return;
            }
        }
        PageController.toManualPage(mActivity);
    }

    @OnClick(R.id.button_2)
    public void onClick_RetryButton() {
        // Retry closes the selected portal's smds channel when a portal is selected, then always
        // goes to the manual page.
        Portal portal = Config.getInstance().getSelectedPortal();
        if (portal != null) {
            portal.closeSmdsChannel();
        }
        PageController.toManualPage(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.enableToolbar(false, 0, null);

        DialogUtils.showWaiting(mActivity, false);
        // Each resume restores the shared retry budget to 9 before posting the status query.
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }

    @OnClick(R.id.internet_connection_type_button)
    public void onClick_InternetConnectionTypeButton() {
        showInternetConnectionTypeDialog();
    }

    private void showInternetConnectionTypeDialog() {
        InternetConnectionTypeUtil.showInternetConnectionTypeDialog(mActivity, new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // Dialog positions map to DHCP, PPPoE, bridge and static IP, in that order.
                switch (position) {
                    case 0: {
                        try {
                            // DHCP is applied only when the current type is not already DHCP. Any
                            // exception from starting it is logged, and the dialog is still
                            // dismissed below.
                            if (mInternetType != InternetType.DHCP) {
                                startApplyDHCP();
                            }
                        } catch (Exception e) {
                            Timber.e(e.toString());
                        }
                    }
                    break;
                    case 1:
                        PageController.toConfigurePPPoEPage(mActivity);
                        break;
                    case 2:
                        PageController.toConfigureBridgePage(mActivity);
                        break;
                    case 3:
                        PageController.toConfigureStaticIPPage(mActivity);
                        break;
                    default:
                        break;
                }
                // Runs after every choice, including positions with no case.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void startCommitDHCP() {
        // Confirms the manager answers before committing DHCP. If it keeps failing, starting from
        // nRetryCount 9, the query is reposted 9 times at 5 seconds each, about 45 seconds. After
        // that a toast is shown on the UI thread and the spinner is dismissed.
        mHandler.post(new GetManagerStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("get manager success, start commit dhcp.");
                commitAsDHCP();
            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                // Stops the retry chain once the page is destroyed, so no further posts reference
                // it.
                if (isDestroyed) {
                    return;
                }
                if (nRetryCount <= 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismiss();
                            Toast.makeText(mActivity, getString(R.string.failed_to_get_status_of_manager), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    nRetryCount--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCommitDHCP();
                        }
                    }, 5000L);
                }
            }
        }));
    }

    @Override
    protected void getNetworkDone(int mode) {
        // mode: 0 unknown, 1 or 5 bridge, anything else reads the WAN config
        Timber.i("getNetworkDone=" + mode);
        if (1 == mode || 5 == mode) {
            DialogUtils.dismiss();
            internetConnectionTypeButton.setText(R.string.bridge);
            mInternetType = InternetType.BRIDGE;
        } else if (0 == mode) {
            DialogUtils.dismiss();
            mInternetType = InternetType.UNKNOWN;
        } else {
            // Gives the WAN lookup a fresh 9 retries, whatever earlier flows used of the shared
            // counter.
            this.nRetryCount = 9;
            getWANConfig();
        }
    }

    private void getWANConfig() {
        // The agent id comes from the first agent in the stored managerStatusResp. That response
        // must already be set and hold at least one agent, or this line throws before any request
        // is sent.
        mPortalHelper.getWANConfig(managerStatusResp.Result.ManagerStatus.AgentList.get(0).AgentId, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(final String resp) {
                if (!isDestroyed) {
                    try {
                        // Parsing happens in the callback, and the view updates are posted with
                        // runOnUiThread so that they run on the UI thread.
                        agentNetworkModeGetResp = mGson.fromJson(resp, Methods.AGENT_WAN_CONFIG_GET_RESP_TYPE);
                        // Lowercasing lets "DHCP" or "Static" match the cases below. A null
                        // anywhere in this field chain throws into the catch, which is treated
                        // like a failed request.
                        final String connectionType = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Proto.toLowerCase();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();

                                switch (connectionType) {
                                    case "dhcp":
                                        Timber.i("getWANConfig type is dhcp");
                                        internetConnectionTypeButton.setText(R.string.auto);
                                        mInternetType = InternetType.DHCP;
                                        break;
                                    case "pppoe":
                                        Timber.i("getWANConfig type is pppoe");
                                        internetConnectionTypeButton.setText(R.string.pppoe);
                                        mInternetType = InternetType.PPPOE;
                                        break;
                                    case "static":
                                        Timber.i("getWANConfig type is static ip");
                                        internetConnectionTypeButton.setText(R.string.configure_static);
                                        mInternetType = InternetType.STATIC;
                                        break;
                                    // An unrecognised proto dismisses the spinner but leaves the
                                    // button label and mInternetType unchanged.
                                    default:
                                        break;
                                }
                            }
                        });
                    } catch (Exception e) {
                        Timber.e(LogManager.getStackString(e));
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When retries are used up, the spinner closes and the button
                                // shows the auto label, but mInternetType is not updated.
                                if (nRetryCount <= 0) {
                                    DialogUtils.dismiss();
                                    internetConnectionTypeButton.setText(R.string.auto);
                                } else {
                                    nRetryCount--;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getWANConfig();
                                        }
                                    }, 5000L);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String err) {
                // A request failure follows the same 5-second retry path as a parse error, unless
                // the page is destroyed.
                if (!isDestroyed) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nRetryCount <= 0) {
                                DialogUtils.dismiss();
                                internetConnectionTypeButton.setText(R.string.auto);
                            } else {
                                nRetryCount--;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getWANConfig();
                                    }
                                }, 5000L);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void getManagerStatusAfterSetNetwork() {
        mHandler.post(new GetManagerStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("set router success, agent is ready.");
                // Skips parsing and pairing when the page has stopped, which also ends the success
                // path.
                if (!mIsStop) {
                    Gson gson = Utils.createTypedGson();
                    managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                    // Pairing is told the cloud is connected only when CloudState equals
                    // "connected", ignoring case. Any other state, such as "connecting", passes
                    // false.
                    boolean isConnected = managerStatusResp.Result.ManagerStatus.CloudState.equalsIgnoreCase("connected");
                    backToPairing(isConnected);
                }
            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                if (!mIsStop) {
                    if (nRetryCount <= 0) {
                        // Running out of retries is reported to pairing as not connected, instead
                        // of waiting longer.
                        backToPairing(false);
                    } else {
                        nRetryCount--;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getManagerStatusAfterSetNetwork();
                            }
                        }, 5000L);
                    }
                }
            }
        }));
    }
}
