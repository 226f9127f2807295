/*
 * Runs the compatibility-mode settings screen for the 5 GHz WLAN access point, using a header
 * toggle row and three mode rows for modes A, B and C. onStart fetches network info through
 * NetInfoProvider, picks mNetwork from it, and refreshPageView copies the router's DFS compat mode
 * into the rows. Toggle and row clicks from the adapter are posted to the main handler, update the
 * rows, and then updateApplyButton compares the rows with the router's current mode to show or
 * hide the Apply button. Pressing Apply sends a PutCompatibilityReq through CloudSvc and, on
 * success, fetches network info again with a success toast. Every step uses the same portal: the
 * network's master portal once mNetwork is known, otherwise the portal given to newInstance.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.CompatibilityModeObject;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PutCompatibilityReq;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.adapter.CompatibilityModeAdapter;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CompatibilityModePage extends PageBase implements CompatibilityModeAdapter.CompatibilityItemClickListener {
    @BindView(R.id.compatibility_mode_recyclerView)
    RecyclerView recyclerView;

    /**
     * Stays null until the first successful fetch; it is then the network matching mPortal's
     * redmac, or the admin network when mPortal is null.
     */
    private Network mNetwork;
    /**
     * True when the header toggle is on; Apply then sends the checked row's mode, and otherwise
     * sends "OFF".
     */
    private boolean mModeChecked;
    private CompatibilityModeAdapter mAdapter;
    /**
     * Fixed layout: index 0 is the header toggle and indices 1 to 3 are modes A, B and C. Several
     * methods index these rows directly, so the order built in onViewCreated must be kept.
     */
    private List<CompatibilityModeObject> mModeObjects;
    private Portal mPortal;
    /**
     * Adapter callbacks post their work here, so row changes and notifyDataSetChanged run on the
     * main thread after the current click callback returns.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            PutCompatibilityReq req = new PutCompatibilityReq();
            Portal portal;
            if (mNetwork == null)
                portal = mPortal;
            else
                portal = mNetwork.getMasterPortal();
            // managerId falls back to mPortal's redmac when neither mNetwork nor mPortal gives a
            // portal.
            req.managerId = portal == null ? mPortal.getRedmac() : portal.getRedmac();
            if (portal != null) {
                req.apid = portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN).getApId().toString();
            } else {
                req.apid = mPortal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN).getApId().toString();
            }

            if (mModeChecked) {
                // Starts at 1 to skip the header row; the first checked mode row sets req.mode,
                // and if no row is checked this loop leaves req.mode unset.
                for (int i = 1; i < mModeObjects.size(); i++) {
                    CompatibilityModeObject o = mModeObjects.get(i);
                    if (o.isChecked()) {
                        req.mode = o.getMode();
                        break;
                    }
                }
            } else {
                req.mode = "OFF";
            }

            DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
            CloudSvc.getInstance().setCompatibilityMode(req, new CloudSvc.OnResultListener<RespBase>() {
                @Override
                public void onSuccess(int code, RespBase response) {
                    DialogUtils.dismiss();
                    // Fetches again with showSetModeSuccess true, so the rows and Apply button are
                    // rebuilt from the router's new state and a success toast is shown.
                    getNetworkInfo(true);
                }

                @Override
                public void onError(int code, RespBase response) {
                    // The failure dialog is shown on the UI thread because this callback may
                    // arrive on another thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showInfoDialog(mActivity,
                                    getString(R.string.dialog_title_warning),
                                    getString(R.string.failed_to_set_compatibility_mode), "",
                                    null);
                        }
                    });
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.compatibility_mode, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        String title = getString(R.string.compatibility_mode);
        mActivity.enableToolbar(true, 1, title);
        mActivity.enableToolbarDarkStyle(false);
        // Apply starts hidden; only updateApplyButton shows it, after a fetch or a user change.
        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = this.getContext();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Row 0 has type 0 and no mode; rows 1 to 3 have type 1, and their mode strings are what
        // Apply sends and what gets compared with the router's value.
        mModeObjects = new ArrayList<>();
        CompatibilityModeObject object = new CompatibilityModeObject();
        object.setType(0);
        mModeObjects.add(object);

        object = new CompatibilityModeObject();
        object.setType(1);
        object.setTitle(getString(R.string.mode_a));
        object.setSubTitle(getString(R.string.mode_a_sub));
        object.setModeImageBackgroundDrawble(R.drawable.mode_a);
        object.setMode("A");
        mModeObjects.add(object);

        object = new CompatibilityModeObject();
        object.setType(1);
        object.setTitle(getString(R.string.mode_b));
        object.setSubTitle(getString(R.string.mode_b_sub));
        object.setModeImageBackgroundDrawble(R.drawable.mode_b);
        object.setMode("B");
        mModeObjects.add(object);

        object = new CompatibilityModeObject();
        object.setType(1);
        object.setTitle(getString(R.string.mode_c));
        object.setSubTitle(getString(R.string.mode_c_sub));
        object.setModeImageBackgroundDrawble(R.drawable.mode_c);
        object.setMode("C");
        mModeObjects.add(object);

        mAdapter = new CompatibilityModeAdapter(this.getContext(), mModeObjects);
        mAdapter.setClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, without the success toast.
        getNetworkInfo(false);
    }

    private void getNetworkInfo(final boolean showSetModeSuccess) {
        DialogUtils.showWaiting(mActivity, false);

        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(final NetInfo netInfo) {
                // The result is handled on the UI thread, because dialogs, rows and the adapter
                // are touched below.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                        if (showSetModeSuccess)
                            Toast.makeText(mActivity, getString(R.string.update_compatibility_mode_success), Toast.LENGTH_SHORT).show();

                        if (mPortal != null)
                            mNetwork = netInfo.getNetworkByRedmac(mPortal.getRedmac());
                        else
                            mNetwork = netInfo.getAdminNetwork();

                        // When the page is stopped, mNetwork is still updated but the rows and
                        // Apply button are not refreshed.
                        if (!mIsStop)
                            refreshPageView();
                    }
                });
            }

            @Override
            public boolean callBackOnFail() {
                return true;
            }

            @Override
            public void onFail(int status, RespBase response) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                        // When the fetch fails, the rows are shown as off and Apply is hidden.
                        closeMode();
                        mActivity.showApplyButton(false, null);
                    }
                });
            }
        });
    }

    /**
     * Mirrors the router's mode into the rows. A missing portal or router counts as "OFF". For
     * example, mode "B" turns the header on, enables all rows and checks only row 2. A value other
     * than A, B, C or OFF turns the header on with no row checked.
     */
    private void refreshPageView() {
        Portal portal;
        if (mNetwork == null)
            portal = mPortal;
        else
            portal = mNetwork.getMasterPortal();
        AccessPoint router = portal == null ? null : portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        String mode = "OFF";
        if (router != null)
            mode = router.getDFSCompatMode();
        if (TextUtils.isEmpty(mode) || mode.equals("OFF")) {
            closeMode();
        } else {
            mModeChecked = true;
            mModeObjects.get(1).setEnabled(true);
            mModeObjects.get(2).setEnabled(true);
            mModeObjects.get(3).setEnabled(true);
            mModeObjects.get(0).setChecked(true);
            mModeObjects.get(1).setChecked(mode.equals("A"));
            mModeObjects.get(2).setChecked(mode.equals("B"));
            mModeObjects.get(3).setChecked(mode.equals("C"));
            mAdapter.notifyDataSetChanged();
        }
        // Runs after both branches; closeMode has already cleared mModeChecked, so a router in
        // "OFF" hides Apply.
        updateApplyButton();
    }

    /**
     * Turns the header off, disables and unchecks all three mode rows, and clears mModeChecked.
     */
    private void closeMode() {
        mModeChecked = false;
        mModeObjects.get(0).setChecked(false);
        mModeObjects.get(1).setEnabled(false);
        mModeObjects.get(1).setChecked(false);
        mModeObjects.get(2).setEnabled(false);
        mModeObjects.get(2).setChecked(false);
        mModeObjects.get(3).setEnabled(false);
        mModeObjects.get(3).setChecked(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * The portal may be null; every later lookup then uses mNetwork's master portal or the admin
     * network.
     */
    public static PageBase newInstance(Portal portal) {
        CompatibilityModePage page = new CompatibilityModePage();
        page.mPortal = portal;
        return page;
    }

    @Override
    public void onModeChanged(final boolean checked) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Turning the toggle on restores the router's mode if it has one. If the router
                // reports empty or "OFF", row 1 (mode A) is preselected instead, so a mode is
                // always chosen.
                if (checked) {
                    Portal portal;
                    if (mNetwork == null)
                        portal = mPortal;
                    else
                        portal = mNetwork.getMasterPortal();
                    // Without a portal the toggle is ignored, and mModeChecked and the Apply
                    // button are left unchanged.
                    if (portal == null) {
                        Timber.e("portal is null");
                        return;
                    }
                    AccessPoint router = portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
                    String mode = router == null ? null : router.getDFSCompatMode();
                    mModeObjects.get(0).setChecked(true);
                    mModeObjects.get(1).setEnabled(true);
                    mModeObjects.get(2).setEnabled(true);
                    mModeObjects.get(3).setEnabled(true);

                    if (TextUtils.isEmpty(mode) || mode.equals("OFF")) {
                        mModeObjects.get(1).setChecked(true);
                        mModeObjects.get(2).setChecked(false);
                        mModeObjects.get(3).setChecked(false);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mModeObjects.get(1).setChecked(mode.equals("A"));
                        mModeObjects.get(2).setChecked(mode.equals("B"));
                        mModeObjects.get(3).setChecked(mode.equals("C"));
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    closeMode();
                }

                // Set only after the rows are updated, so that updateApplyButton sees the new
                // toggle state.
                mModeChecked = checked;
                updateApplyButton();
            }
        });
    }

    @Override
    public void onModeSelected(final int pos) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Works like radio buttons: only the row at pos stays checked, and the header row
                // is never touched. pos is an index into mModeObjects, so a pos of 0 unchecks
                // every mode row.
                for (int i = 1; i < mModeObjects.size(); i++) {
                    CompatibilityModeObject o = mModeObjects.get(i);
                    o.setChecked(i == pos);
                }
                mAdapter.notifyDataSetChanged();

                updateApplyButton();
            }
        });
    }

    /**
     * Shows Apply only when the UI differs from the router's current setting.
     */
    private void updateApplyButton() {
        boolean settingItemChanged;
        boolean compatibilityModeChanged = false;
        Portal portal;
        if (mNetwork == null)
            portal = mPortal;
        else
            portal = mNetwork.getMasterPortal();
        if (portal != null) {
            AccessPoint router = portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
            String compatibilityMode = "OFF";
            if (router != null) {
                compatibilityMode = router.getDFSCompatMode();
            }
            // Changed when the toggle disagrees with the router: router "OFF" with the toggle on
            // gives true == true, and router "A" with the toggle off gives false == false.
            settingItemChanged = mModeChecked == (TextUtils.isEmpty(compatibilityMode) || compatibilityMode.equals("OFF")) ? true : false;
            if (mModeChecked) {
                for (int i = 1; i < mModeObjects.size(); i++) {
                    CompatibilityModeObject o = mModeObjects.get(i);
                    // Each pass overwrites the flag, and the loop breaks on the first checked row
                    // whose mode differs from the router's. For example, router "A" with row 2 (B)
                    // checked shows Apply, while row 1 checked does not.
                    compatibilityModeChanged = o.isChecked() && (compatibilityMode == null || !compatibilityMode.equals(o.getMode()));
                    if (compatibilityModeChanged)
                        break;
                }
            }
        } else {
            // With no portal to compare against, any toggle-on state counts as a change.
            settingItemChanged = mModeChecked ? true : false;
            if (mModeChecked) {
                for (int i = 1; i < mModeObjects.size(); i++) {
                    CompatibilityModeObject o = mModeObjects.get(i);
                    compatibilityModeChanged = o.isChecked();
                    if (compatibilityModeChanged)
                        break;
                }
            }
        }

        if (settingItemChanged || compatibilityModeChanged)
            mActivity.showApplyButton(true, mApplyButtonListener);
        else
            mActivity.showApplyButton(false, null);
    }
}
