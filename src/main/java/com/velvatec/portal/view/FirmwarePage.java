/*
 * Shows the network master portal's firmware version and an auto-upgrade switch, and lets the user
 * ask the cloud for pending upgrades and approve them. mAutoUpgrade holds the last auto-upgrade
 * value loaded from or saved to the cloud. The switch is compared with it to decide whether the
 * toolbar apply button shows and whether leaving the page asks for confirmation. Applying writes
 * the switch value to the master portal first and, only after that succeeds, to each mesh portal.
 * Cloud callbacks return to the UI thread and skip view work once the page is destroyed.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PostAckUpgradeReq;
import com.velvatec.portal.service.cloud.request.PutRouterSettings;
import com.velvatec.portal.service.cloud.response.GetSettingsResp;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingInfoResp;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class FirmwarePage extends PageBase {
    /**
     * Bound when onCreateView calls ButterKnife.bind, and filled with the portal version in
     * onActivityCreated.
     */
    @BindView(R.id.firmware_version)
    TextView firmwareVersion;
    /**
     * User-editable auto-upgrade state; its checked value differs from mAutoUpgrade only while
     * there is an unsaved change.
     */
    @BindView(R.id.upgrade_auto_enabled_switch)
    SwitchCompat upgradeAutoSwitch;

    /**
     * Master portal of mNetwork; the settings read and the first settings write use its redmac.
     * When it is null the page closes itself.
     */
    private Portal mPortal;
    /**
     * Main-looper handler that defers work, such as closing the page or opening the upgrade
     * dialog, to a later main-thread turn.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * When false, onBackPressed lets the page close without checking for unsaved changes. It is
     * cleared when the portal is null and when the user chooses to leave without saving.
     */
    private boolean mCheckDataChangedOnBack = true;
    /**
     * Last auto-upgrade value confirmed by the cloud; it stays true until getAutoUpgrade returns a
     * stored value.
     */
    private boolean mAutoUpgrade = true;
    private Network mNetwork;

    /**
     * The only shown place where mNetwork and mPortal are set, so the page must be built here
     * before onCreateView runs; a network whose getMasterPortal returns null leaves mPortal null.
     */
    public static FirmwarePage newInstance(final Network network) {
        FirmwarePage page = new FirmwarePage();
        page.mNetwork = network;
        page.mPortal = network.getMasterPortal();
        return page;
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_firmware, container, false);
        ButterKnife.bind(this, v);

        mActivity.enableToolbar(true, 1, getString(R.string.title_firmware));
        mActivity.enableToolbarDarkStyle(false);

        // Without a portal there is nothing to show or save, so the unsaved-change check is turned
        // off and the page pops itself; the pop is posted so it runs after onCreateView has
        // returned.
        if (mPortal == null) {
            Timber.e("[FirmwarePage] mPortal is null, back to admin home.");
            mCheckDataChangedOnBack = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.onBackPressed();
                }
            });
        } else {
            // The switch shows the default true until getAutoUpgrade reports the stored value; a
            // click listener rather than a change listener means the setChecked calls made in code
            // do not re-evaluate the apply button.
            updateAutoUpgrdeSwitch();
            upgradeAutoSwitch.setOnClickListener(mClickListener);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads the setting from the cloud, so coming back to the page refreshes
        // mAutoUpgrade and the switch.
        if (mPortal != null) {
            getAutoUpgrade();
        }
    }

    /**
     * Fetches the master portal's settings behind a waiting dialog. On success it copies
     * upgrade_auto into mAutoUpgrade and the switch; on error it only dismisses the dialog and
     * keeps the previous values.
     */
    private void getAutoUpgrade(){
        DialogUtils.showWaiting(mActivity, false);
        CloudSvc.getInstance().getSettings(mPortal.getRedmac(), new CloudSvc.OnResultListener<GetSettingsResp>() {
            @Override
            public void onSuccess(int status, final GetSettingsResp result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                        // A null result or null settings leaves the current state as it is, and a
                        // destroyed page is not touched.
                        if (!isDestroyed && result != null && result.settings != null) {
                            mAutoUpgrade = result.settings.upgrade_auto;
                            updateAutoUpgrdeSwitch();
                        }
                    }
                });
            }
            @Override
            public void onError(int status, RespBase resp) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends the switch state for the master portal; the waiting dialog is opened by
     * mApplyButtonListener before this call and dismissed in both callbacks.
     */
    private void applySettingsChange() {
        PutRouterSettings req = new PutRouterSettings();
        req.ManagerId = mPortal.getRedmac();
        req.settingsData.upgrade_auto = upgradeAutoSwitch.isChecked();

        CloudSvc.getInstance().updateSettings(req, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                Timber.i("[FirmwarePage] updateSettings onSuccess");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();

                        if (!isDestroyed) {
                            // Success makes the switch value the new baseline, so
                            // isAutoUpgradeChanged turns false and updateApplyStatus hides the
                            // apply button.
                            mAutoUpgrade = upgradeAutoSwitch.isChecked();
                            updateAutoUpgrdeSwitch();
                            updateApplyStatus();

                            // Mesh nodes are written only after the master write succeeds, so a
                            // failed master write leaves every node unchanged.
                            if (mNetwork.getMeshPortals().size() > 0) {
                                applySettingsToMeshNodes();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[FirmwarePage] updateSettings onError.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                getString(R.string.dialog_apply_settings_failed), "", null);
                    }
                });
            }
        });
    }

    /**
     * Sends the current switch value to each mesh portal as a separate request whose result is
     * only logged; node results never change mAutoUpgrade, the switch or any dialog. With no mesh
     * portals it only logs a skip message.
     */
    private void applySettingsToMeshNodes() {
        if (mNetwork.getMeshPortals().size() <= 0) {
            Timber.i("[FirmwarePage] skip applySettingsToMeshNodes.");
        } else {
            for (Portal meshportal : mNetwork.getMeshPortals()) {
                Timber.i("[FirmwarePage] applySettingsToMeshNodes to : " + meshportal.getRedmac());
                PutRouterSettings req = new PutRouterSettings();
                req.ManagerId = meshportal.getRedmac();
                req.settingsData.upgrade_auto = upgradeAutoSwitch.isChecked();

                CloudSvc.getInstance().updateSettings(req, new CloudSvc.OnResultListener<RespBase>() {
                    @Override
                    public void onSuccess(int status, RespBase result) {
                        Timber.i("[FirmwarePage] applySettingsToMeshNodes onSuccess");
                    }

                    @Override
                    public void onError(int status, RespBase resp) {
                        Timber.e("[FirmwarePage] applySettingsToMeshNodes onError.");
                    }
                });
            }
        }
    }

    /**
     * Shows the apply button, wired to mApplyButtonListener, while the switch differs from the
     * saved value and hides it otherwise; it runs after each switch tap and after a successful
     * save.
     */
    private void updateApplyStatus() {
        boolean isDataChanged = isAutoUpgradeChanged();
        if (isDataChanged) {
            mActivity.showApplyButton(true, mApplyButtonListener);
        } else {
            mActivity.showApplyButton(false, null);
        }
    }

    /**
     * True exactly when the switch differs from mAutoUpgrade; for example, a saved value of true
     * and a switch turned off give true.
     */
    private boolean isAutoUpgradeChanged() {
        boolean isChecked = upgradeAutoSwitch.isChecked();
        return (isChecked != mAutoUpgrade) ? true : false;
    }

    /**
     * With no portal the label keeps the text from the layout.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPortal != null) {
            firmwareVersion.setText(mPortal.getVersion());
        }
    }

    /**
     * Returns true to let the back navigation go ahead and false to consume it. With an unsaved
     * change it opens the leave dialog and blocks: the first listener applies the change and the
     * page stays open, while the second clears the check flag and repeats back so this method then
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (mCheckDataChangedOnBack) {
            boolean isDataChanged = isAutoUpgradeChanged();

            if (isDataChanged) {
                DialogUtils.showLeaveConfirmDialog(mActivity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mApplyButtonListener.onPress();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCheckDataChangedOnBack = false;
                                mActivity.onBackPressed();
                            }
                        });
                return false;
            }
        }
        return true;
    }

    /**
     * Linked to the check-update button by FirmwarePage_ViewBinding. It asks the cloud for pending
     * upgrades: a null or empty list shows a no-new-version dialog, and a non-empty list posts
     * CheckUpgradesTask to confirm and approve them.
     */
    @OnClick(R.id.check_update_button)
    public void onClick() {
        Timber.i("[FirmwarePage] Check network upgrade.");
        DialogUtils.showWaiting(mActivity, false);
        CloudSvc.getInstance().checkUpdate(new CloudSvc.OnResultListener<GetUpgradePendingResp>() {
            @Override
            public void onSuccess(int status, final GetUpgradePendingResp result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.Upgrades == null || result.Upgrades.size() == 0) {
                            Timber.i("[FirmwarePage] Current version is the latest version.");
                            if (!isDestroyed) {
                                DialogUtils.showInfoDialog(
                                        mActivity,
                                        getString(R.string.caption_check_upgrades),
                                        getString(R.string.dialog_no_latest_version),
                                        "",
                                        null
                                );
                            }
                        } else {
                            Timber.i("[FirmwarePage] There has a latest version.");
                            if (!isDestroyed) {
                                // Posted through the handler so the confirm dialog opens on a
                                // later main-thread turn, after this callback returns.
                                mHandler.post(new CheckUpgradesTask(result.Upgrades));
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                DialogUtils.dismiss();
                // The status only picks the log text, for -2, -3, -1 or any other value; every
                // status then gets the same error dialog.
                switch (status) {
                    case -2:
                        Timber.e("[FirmwarePage] Check upgrade timeout.");
                        break;
                    case -3:
                        Timber.e("[FirmwarePage] Syntax error - Failed to check upgrade.");
                        break;
                    case -1:
                        Timber.e("[FirmwarePage] Failed to check upgrade.");
                        break;
                    default:
                        Timber.e("[FirmwarePage] Failed to check upgrade. (status=%d)", status);
                        break;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error dialog is skipped when mIsStop is set.
                        if (!mIsStop) {
                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_check_upgrade_failed), "",null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the user to confirm the pending upgrades and, on confirm, sends one approval per map
     * entry; each list item maps a manager key to its pending upgrade info.
     */
    public class CheckUpgradesTask implements Runnable {
        private List<Map<String, GetUpgradePendingInfoResp>> mUpgrades;

        public CheckUpgradesTask(List<Map<String, GetUpgradePendingInfoResp>> upgrades) {
            mUpgrades = upgrades;
        }

        @Override
        public void run() {
            DialogUtils.showConfirmDialog(mActivity,
                    getString(R.string.dialog_title_firmware_upgrade),
                    getString(R.string.dialog_confirm_upgrade),
                    getString(R.string.dialog_title_upgrade),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Timber.i("[FirmwarePage] Network is upgrading.");
                            // Each entry becomes its own request, with the entry key as the only
                            // manager and the info Id parsed as a UUID. For example, two maps with
                            // one entry each give two ackUpdate calls, and two successes show the
                            // info dialog twice.
                            for (Map<String, GetUpgradePendingInfoResp> upgrade : mUpgrades) {
                                for (Map.Entry<String, GetUpgradePendingInfoResp> entry : upgrade.entrySet()) {
                                    // Declared final so the callbacks can log req.Managers.get(0),
                                    // the single manager added below.
                                    final PostAckUpgradeReq req = new PostAckUpgradeReq();
                                    req.UpgradeId = UUID.fromString(entry.getValue().Id);
                                    req.Approved = true;
                                    req.Managers.add(entry.getKey());

                                    CloudSvc.getInstance().ackUpdate(req, new CloudSvc.OnResultListener<RespBase>() {
                                        @Override
                                        public void onSuccess(int status, RespBase result) {
                                            Timber.i("[FirmwarePage] Success to upgrade %s.", req.Managers.get(0));
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!mIsStop) {
                                                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_information),
                                                                getString(R.string.dialog_upgrade_begin_shortly), "", null);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int status, RespBase resp) {
                                            Timber.e("[FirmwarePage] Fail to upgrade %s. (status=%d)", req.Managers.get(0), status);
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!mIsStop) {
                                                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_upgrade_failed_title),
                                                                getString(R.string.dialog_upgrade_failed), "",null);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }, "", new DialogInterface.OnClickListener() {
                        // The second listener is empty, so declining approves nothing.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    /**
     * Posts the update to the UI thread, so the switch changes on a later turn even when this is
     * called from the UI thread.
     */
    private void updateAutoUpgrdeSwitch() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeAutoSwitch.setChecked(mAutoUpgrade);
            }
        });
    }

    /**
     * Attached in onCreateView; it re-checks the apply button each time the user taps the switch.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateApplyStatus();
        }
    };

    /**
     * Shared by the toolbar apply button and the leave dialog. It opens a saving dialog and calls
     * applySettingsChange only when the page is alive and the switch differs from the saved value;
     * otherwise it only logs.
     */
    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            Timber.i("[FirmwarePage] Apply settings.");
            if (isDestroyed) {
                Timber.i("[FirmwarePage] destroyed");
            } else {
                boolean isDataChanged = isAutoUpgradeChanged();
                if (isDataChanged) {
                    DialogUtils.showWaiting(mActivity ,getString(R.string.gen_saving),false);
                    applySettingsChange();
                }
            }
        }
    };
}
