/*
 * Shows the upgrade-failed screen with a help button and a retry button. For a non-mesh portal it
 * also shows the internet connection type and lets the user change it. On resume, a non-mesh page
 * shows a waiting dialog and posts the inherited manager-status poll. The getNetworkDone override
 * takes the network mode and either settles on bridge or unknown, or goes on to read the WAN
 * config to fill in the type button. Picking a type opens the PPPoE, bridge or static page, or
 * starts applying DHCP. The overrides of startCommitDHCP and getManagerStatusAfterSetNetwork poll
 * the manager again: the first commits DHCP once the manager answers, the second goes back to
 * pairing with the cloud state. These polls share nRetryCount and mHandler and wait 5 seconds
 * between tries.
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
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.InternetConnectionTypeUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.razer.wifi.R;

import timber.log.Timber;

public class UpgradeFailPage extends ConfigureInternetTypeBasePage {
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
     * Set only through newInstance. While false, the connection-type row is made visible and
     * onResume starts the status polling. While true, retry goes to the admin home page.
     */
    private boolean mIsMesh = false;

    public static UpgradeFailPage newInstance(boolean isMesh) {
        UpgradeFailPage upgradeFailPage = new UpgradeFailPage();
        Config config = Config.getInstance();
        Portal portal = config.getSelectedPortal();
        // The helper wraps whichever portal Config has selected when the page is created; the WAN
        // reads below go through it.
        upgradeFailPage.mPortalHelper = PortalHelper.newInstance(portal);
        upgradeFailPage.mIsMesh = isMesh;
        return upgradeFailPage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_instruction, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // Texts, image and captions are set in code because page_instruction is the same layout
        // that UpgradedPage fills differently.
        header1.setText(R.string.header_upgrade_failed);
        header2.setText(R.string.header_upgrade_failed_2);

        image.setImageResource(R.mipmap.portal_not_found);

        button1.setText(R.string.caption_help_button);
        button2.setText(R.string.caption_retry_button);

        // Only non-mesh pages turn the row on; mesh pages leave it as the layout defines it.
        if (!mIsMesh) {
            internetConnectionTypeLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @OnClick(R.id.button_1)
    public void onClick_HelpButton() {
        PageController.toHelpPage(mActivity);
    }

    @OnClick(R.id.button_2)
    public void onClick_RetryButton() {
        // A mesh page returns to the admin home page for the network matching the stored bda. A
        // non-mesh page goes to the customize-network page.
        if (mIsMesh) {
            Config config = Config.getInstance();
            Network network = config.getNetworks().getNetworkByBda(config.getbda());
            PageController.toAdminHomePage(mActivity, network);
        } else {
            PageController.toCustomizeNetworkPage(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.enableToolbar(false, 0, null);

        // The waiting dialog stays up until a later callback closes it. getNetworkDone closes it
        // for the bridge and unknown modes; getWANConfig closes it when it answers or runs out of
        // retries.
        if (!mIsMesh) {
            DialogUtils.showWaiting(mActivity, false);

            // Resets the shared retry budget before the inherited getManagerStatus runnable is
            // posted.
            nRetryCount = 9;
            mHandler.post(getManagerStatus);
        }
    }

    @OnClick(R.id.internet_connection_type_button)
    public void onClick_InternetConnectionTypeButton() {
        showInternetConnectionTypeDialog();
    }

    private void showInternetConnectionTypeDialog() {
        InternetConnectionTypeUtil.showInternetConnectionTypeDialog(mActivity, new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // Positions follow the dialog's item order: 0 applies DHCP, 1 opens PPPoE, 2 opens
                // bridge, 3 opens static IP.
                switch (position) {
                    case 0:
                        try {
                            // When the type is already DHCP or bridge nothing is applied; any
                            // other type, unknown included, starts applying DHCP.
                            if (mInternetType == InternetType.DHCP || mInternetType == InternetType.BRIDGE) {
                            } else {
                                startApplyDHCP();
                            }
                        } catch (Exception e) {
                            // An exception from starting DHCP is only logged, and the dialog is
                            // still dismissed below.
                            Timber.e(e.toString());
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
                }
                // Runs after every position, including a position with no case.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void startCommitDHCP() {
        // Uses nRetryCount as it stands without resetting it, so this poll spends whatever budget
        // the earlier polls left.
        mHandler.post(new GetManagerStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("get manager success, start commit dhcp.");
                // DHCP is committed only after the manager has answered.
                commitAsDHCP();
            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                // Once the budget is used up, the dialog is closed and a toast is shown on the UI
                // thread. Otherwise the whole method is posted again after 5 seconds.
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
                    }, 5000);
                }
            }
        }));
    }

    @Override
    protected void getNetworkDone(int mode) {
        Timber.i("getNetworkDone=" + mode);
        // modes 1 and 5 are bridge, mode 0 leaves the type unknown, others read the WAN config
        if ((mode == 1) || (mode == 5)) {
            // Bridge and unknown finish here, so the waiting dialog is closed now. The other modes
            // keep it open until getWANConfig's callback closes it.
            DialogUtils.dismiss();
            internetConnectionTypeButton.setText(R.string.bridge);
            mInternetType = InternetType.BRIDGE;
        } else if (mode == 0) {
            DialogUtils.dismiss();
            mInternetType = InternetType.UNKNOWN;
        } else {
            // Worked example: starting at 9, the WAN read is retried after each failure while the
            // count is 9 down to 1, decrementing each time. A failure at 0 ends it. That gives at
            // most 10 calls with 45 seconds of delay in all.
            nRetryCount = 9;
            getWANConfig();
        }
    }

    private void getWANConfig() {
        // Queries the first agent in managerStatusResp, so a manager status must already be parsed
        // into that field before this runs.
        mPortalHelper.getWANConfig(managerStatusResp.Result.ManagerStatus.AgentList.get(0).AgentId,
                new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(final String resp) {
                        // The result updates the dialog and the type button, so it is handled on
                        // the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss();

                                // The parsed response is kept in agentNetworkModeGetResp, then its
                                // Proto is matched after lower-casing.
                                agentNetworkModeGetResp = mGson.fromJson(resp, Methods.AGENT_WAN_CONFIG_GET_RESP_TYPE);
                                String proto = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Proto;
                                // Any protocol other than these three leaves both the button text
                                // and mInternetType as they were.
                                switch (proto.toLowerCase()) {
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
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String err) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When retries run out, the button shows auto, but mInternetType
                                // is left unchanged.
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
                                    }, 5000);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void getManagerStatusAfterSetNetwork() {
        mHandler.post(new GetManagerStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("set router success, agent is ready.");
                // A stopped page returns without parsing or navigating, and no further try is
                // scheduled.
                if (mIsStop) return;
                Gson gson = Utils.createTypedGson();
                managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                // Pairing receives true only when CloudState equals connected, ignoring case; any
                // other state passes false.
                backToPairing(managerStatusResp.Result.ManagerStatus.CloudState.equalsIgnoreCase("connected"));
            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                if (mIsStop) return;
                // With no retries left, pairing resumes with false, the same as a cloud state
                // other than connected.
                if (nRetryCount <= 0) {
                    // wait timeout
                    backToPairing(false);
                } else {
                    nRetryCount--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getManagerStatusAfterSetNetwork();
                        }
                    }, 5000);
                }
            }
        }));
    }
}
