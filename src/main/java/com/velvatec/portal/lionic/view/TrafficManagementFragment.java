/*
 * Runs a router's traffic-control page. It shows live download and upload totals polled from a web
 * API, switches for the QoS enable flag and gaming mode, editable download and upload limits, and
 * a speed-test row that needs Bluetooth and location. The box record, stored as JSON under
 * "SpfsBoxItem" in shared preferences, is the shared state: UpdateViewAsyncTask reads it and loops
 * on APIService.getTraffics, and SyncConfigAsyncTask patches one field with
 * APIService.patchBoxInfo and saves the record again on success. Each place that starts a sync
 * calls stopUpdate first, and the sync restarts polling when it ends. A BroadcastReceiver and a
 * ScanBackground listener keep the speed-test row enabled only while Bluetooth and location are on
 * and a portal is selected.
 */
package com.velvatec.portal.lionic.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.lbs.MyLocManager;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.api.APIParser;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemTraffic;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.util.ScanBackground;
import com.razer.wifi.R;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * This fragment is the click listener only for the download and upload bandwidth rows, which both
 * go to onClick below. The other rows get anonymous listeners in onViewCreated.
 */
public class TrafficManagementFragment extends BaseFragment implements View.OnClickListener {
    // UI Layout
    private View layout_download;
    private View layout_upload;

    // UI
    private TextView tv_download;
    private TextView tv_download_unit;
    private TextView tv_upload;
    private TextView tv_upload_unit;
    private TextView tv_details;

    private SwitchCompat sc_enable;
    private TextView tv_gaming;
    private SwitchCompat sc_gaming;
    private TextView tv_priority;

    private TextView tv_download_bandwidth;
    private TextView tv_download_bandwidth_value;

    private TextView tv_upload_bandwidth;
    private TextView tv_upload_bandwidth_value;

    /**
     * Each row layout holds a tv_name label, and the two switch rows also hold an sc_switch.
     * onViewCreated looks them all up.
     */
    private View layout_details, layout_switch, layout_priority, layout_gaming, layout_speed_test;
    private TextView tv_switch, tv_speed_test;

    // Util
    private UpdateViewAsyncTask updateViewAsyncTask;
    /**
     * The bandwidth input dialog. It is kept so hideAlertDialog can close it before another opens,
     * and in onDestroy.
     */
    private Dialog dialog;

    /**
     * Only newInstance sets this field, so a fragment built any other way has it null. The
     * speed-test click checks for that.
     */
    private Network network;

    private IntentFilter mIntentFilter;
    /**
     * Posts receiver work to the main looper, where the views are touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BTLocReceiver mReceiver = new BTLocReceiver();
    /**
     * Created the first time the speed-test row is enabled, then reused.
     */
    private PortalHelper mPortalHelper;


    /**
     * The network is stored straight on the instance, not in the fragment arguments.
     */
    public static TrafficManagementFragment newInstance(Network mNetwork) {
        TrafficManagementFragment trafficManagementFragment = new TrafficManagementFragment();
        trafficManagementFragment.network = mNetwork;
        return trafficManagementFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_traffic_management, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toolbar
        mActivity.enableToolbar(true, 1, getString(R.string.title_traffic));
        mActivity.enableToolbarDarkStyle(false);

        // Control
        tv_download = (TextView) view.findViewById(R.id.tv_download);
        tv_download_unit = (TextView) view.findViewById(R.id.tv_download_unit);
        tv_upload = (TextView) view.findViewById(R.id.tv_upload);
        tv_upload_unit = (TextView) view.findViewById(R.id.tv_upload_unit);

        layout_details = view.findViewById(R.id.layout_details);
        layout_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Polling stops before the page is left. onResume starts it again on return when a
                // box is saved.
                stopUpdate();
                PageController.toTrafficRealTimePage(mActivity, null);
            }
        });
        tv_details = (TextView) layout_details.findViewById(R.id.tv_name);
        tv_details.setText(R.string.network_traffic_real_time_traffic);

        layout_switch = view.findViewById(R.id.layout_switch);
        layout_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row flips the switch and then runs the switch's own click handler,
                // so row taps and switch taps take the same path.
                sc_enable.setChecked(!sc_enable.isChecked());
                sc_enable.callOnClick();
            }
        });
        tv_switch = (TextView) layout_switch.findViewById(R.id.tv_name);
        tv_switch.setText(R.string.network_traffic_enable_razer_fasttrack);
        sc_enable = (SwitchCompat) layout_switch.findViewById(R.id.sc_switch);
        sc_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already holds the new state here, because the switch toggles before
                // its click listener runs. 1 requests enable and 0 disable.
                boolean isChecked = sc_enable.isChecked();
                Timber.tag("LIONIC_SILA").d("Status: Smart Traffic onClick with " + isChecked);
                // Polling must end first for two reasons. Both tasks use execute, which runs
                // AsyncTasks one at a time on the default serial executor, so the sync would wait
                // behind the endless poll loop. Also, each poll republishes the stored switch
                // states and would reset this switch.
                stopUpdate();
                new SyncConfigAsyncTask(SyncConfig.SYNC_ENABLE)
                        .execute(!isChecked ? 0 : 1);
            }
        });

        layout_gaming = view.findViewById(R.id.layout_gaming);

        layout_gaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same row-to-switch pass-through as the enable row.
                sc_gaming.setChecked(!sc_gaming.isChecked());
                sc_gaming.callOnClick();
            }
        });
        tv_gaming = (TextView) layout_gaming.findViewById(R.id.tv_name);
        tv_gaming.setText(R.string.network_traffic_gaming_mode);
        sc_gaming = (SwitchCompat) layout_gaming.findViewById(R.id.sc_switch);
        sc_gaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = sc_gaming.isChecked();
                Timber.tag("LIONIC_SILA").d("Status: Gaming Mode onClick with " + isChecked);
                stopUpdate();
                // Uses the same 0/1 encoding as the enable switch, applied to the gaming-mode
                // field.
                new SyncConfigAsyncTask(SyncConfig.SYNC_GAMING)
                        .execute(!isChecked ? 0 : 1);
            }
        });

        layout_priority = view.findViewById(R.id.layout_priority);
        tv_priority = (TextView) layout_priority.findViewById(R.id.tv_name);
        tv_priority.setText(R.string.network_traffic_priority_settings);
        layout_priority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View actionBox) {
                // Polling halts before navigating. onResume restarts it on return.
                stopUpdate();
                PageController.toTrafficPriorityPage(mActivity);
            }
        });

        layout_download = view.findViewById(R.id.layout_download);
        // Both bandwidth rows share this fragment's onClick, which tells them apart by view id.
        layout_download.setOnClickListener(this);
        tv_download_bandwidth = (TextView) layout_download.findViewById(R.id.tv_name);
        tv_download_bandwidth.setText(R.string.network_traffic_download_bandwidth);
        tv_download_bandwidth_value = (TextView) layout_download.findViewById(R.id.tv_status);

        layout_upload = view.findViewById(R.id.layout_upload);
        layout_upload.setOnClickListener(this);
        tv_upload_bandwidth = (TextView) layout_upload.findViewById(R.id.tv_name);
        tv_upload_bandwidth.setText(R.string.network_traffic_upload_bandwidth);
        tv_upload_bandwidth_value = (TextView) layout_upload.findViewById(R.id.tv_status);

        layout_speed_test = view.findViewById(R.id.layout_speed_test);
        layout_speed_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                // network can be null, because only newInstance sets it. In that case the row only
                // logs.
                if (network != null && network.getMasterPortal() != null) {
                    PageController.toSpeedTestPage(mActivity, network.getMasterPortal());
                } else {
                    Timber.tag("LIONIC_SILA").e("Error: Network is null");
                }
            }
        });
        tv_speed_test = (TextView) layout_speed_test.findViewById(R.id.tv_name);
        tv_speed_test.setText(R.string.network_traffic_speed_test);

        // Sets the speed-test row's first state before the receiver starts reporting Bluetooth and
        // location changes.
        updateBLEItems();
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the views.
        initBtLocReceive();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistered first, because the receiver's posted work updates this page's views.
        deInitBtLocReceive();
        // Ends a search that updateBLEItems started from onViewCreated, so no later hit reaches
        // this page's views.
        ScanBackground.getInstance().cancelSearch();
        ScanBackground.getInstance().setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing record reads as the null default. The page then counts as having no box: rows
        // dim and polling never starts.
        String strSelectBox = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");
        boolean isBoxAvailable = strSelectBox != null;

        tv_download.setAlpha(isBoxAvailable ? 1.0f : 0.5f);
        tv_upload.setAlpha(isBoxAvailable ? 1.0f : 0.5f);

        layout_details.setClickable(isBoxAvailable);
        tv_details.setAlpha(isBoxAvailable ? 1.0f : 0.5f);

        layout_speed_test.setClickable(isBoxAvailable);
        tv_speed_test.setAlpha(isBoxAvailable ? 1.0f : 0.5f);

        layout_switch.setClickable(isBoxAvailable);
        tv_switch.setAlpha(isBoxAvailable ? 1.0f : 0.5f);

        // With a box saved, polling fills in values, and onProgressUpdate enables the rows.
        // Without one, the rows are zeroed and disabled here.
        if (isBoxAvailable) {
            startUpdate();
        } else {
            tv_download.setText(String.valueOf(0));
            tv_upload.setText(String.valueOf(0));

            sc_enable.setEnabled(false);

            layout_gaming.setClickable(false);
            tv_gaming.setAlpha(0.5f);
            sc_gaming.setEnabled(false);

            // The priority and bandwidth rows are switched with setEnabled, and onProgressUpdate
            // and the sync task turn them back on the same way.
            layout_priority.setEnabled(false);
            tv_priority.setAlpha(0.5f);

            layout_download.setEnabled(false);
            tv_download_bandwidth.setAlpha(0.5f);
            // The placeholder reads 0 with the kbps unit string.
            tv_download_bandwidth_value.setText(String.format(Locale.getDefault(), "%d %s", 0, getString(R.string.network_traffic_unit_kbps)));
            tv_download_bandwidth_value.setAlpha(0.5f);

            layout_upload.setEnabled(false);
            tv_upload_bandwidth.setAlpha(0.5f);
            tv_upload_bandwidth_value.setText(String.format(Locale.getDefault(), "%d %s", 0, getString(R.string.network_traffic_unit_kbps)));
            tv_upload_bandwidth_value.setAlpha(0.5f);
        }
    }

    /**
     * No work here. This page's views are filled by its two async tasks instead.
     */
    @Override
    protected void syncViewData() {
    }

    /**
     * Empty for the same reason as syncViewData.
     */
    @Override
    protected void updateView() {
    }

    @Override
    public void onStop() {
        super.onStop();

        // Polling ends whenever the page stops. onResume starts a fresh task.
        stopUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the bandwidth dialog so it does not outlive the fragment.
        hideAlertDialog();
    }

    @Override
    public void onClick(final View v) {
        // Only one bandwidth dialog is kept, so any open one is closed first.
        hideAlertDialog();

        String customLabel = null;
        String customValue = null;
        switch (v.getId()) {
            case R.id.layout_download:
                customLabel = getString(R.string.network_traffic_download_bandwidth);
                // The row shows text such as "50 Mbps". Splitting on the space pre-fills the input
                // with "50".
                customValue = tv_download_bandwidth_value.getText().toString().split(" ")[0];
                break;
            case R.id.layout_upload:
                customLabel = getString(R.string.network_traffic_upload_bandwidth);
                customValue = tv_upload_bandwidth_value.getText().toString().split(" ")[0];
                break;
            // Only the two bandwidth rows use this listener, so label and value stay null in any
            // other case.
            default:
                break;
        }

        //setup custom view
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_input_bandwidth, new LinearLayout(context));
        final EditText et_input = (EditText) content.findViewById(R.id.et_input);
        et_input.setText(customValue);
        // The cursor goes to the end of the pre-filled text, or to position 0 when it is empty.
        et_input.setSelection(TextUtils.isEmpty(customValue) ? 0 : customValue.length());

        // setCancelable(false) means only the Save and Cancel buttons close this dialog.
        dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(customLabel)
                .setView(content)
                .setPositiveButton(R.string.gen_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text and exactly "0" are rejected, but "00" passes and sends 0.
                        // Text that is not an int gets the same toast. The builder's button
                        // dismisses the dialog after this handler either way, so an invalid value
                        // closes it with only the toast.
                        Integer bandwidth = null;
                        try {
                            bandwidth = Integer.valueOf(et_input.getText().toString());
                        } catch (NumberFormatException e) {
                            // Left null: too large for an int, or not a whole number.
                        }
                        if (et_input.length() == 0 || et_input.getText().toString().equals("0") || bandwidth == null) {
                            Toast.makeText(context, R.string.err_value_invalid, Toast.LENGTH_LONG).show();
                        } else {
                            Timber.tag("LIONIC_SILA").d("Result: name = " + et_input.getText());
                            // The dialog is closed here too, then polling stops before the patch
                            // starts. The reason is the same as for the switch rows.
                            hideAlertDialog();
                            stopUpdate();
                            // v is the tapped row, captured as final. Its id chooses which
                            // bandwidth field the patch sets.
                            new SyncConfigAsyncTask(v.getId() == R.id.layout_download ? SyncConfig.SYNC_DOWNLOAD : SyncConfig.SYNC_UPLOAD)
                                    .execute(bandwidth);
                        }
                    }
                })
                .setNegativeButton(R.string.gen_cancel, null)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        Config config = Config.getInstance();
        // The home page gets a network looked up afresh by the configured bda, not the field that
        // newInstance set.
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
        return false;
    }

    public void hideAlertDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void startUpdate() {
        // Any running poll is cancelled first, so repeated calls leave only one task.
        stopUpdate();

        // After stopUpdate the field is always null, so a new task is built each time. An
        // AsyncTask can be executed only once.
        if (updateViewAsyncTask == null) {
            updateViewAsyncTask = new UpdateViewAsyncTask();
        }
        updateViewAsyncTask.execute();
    }

    public void stopUpdate() {
        if (updateViewAsyncTask != null) {
            // cancel(true) interrupts the sleeping worker and sets isCancelled, which ends the
            // poll loop. The framework then skips onPostExecute, so a cancelled poll shows no
            // error.
            updateViewAsyncTask.cancel(true);
            updateViewAsyncTask = null;
        }
    }

    /**
     * Polls the box's traffic until it is cancelled. The progress values are, in order: total
     * download kbps, total upload kbps, enable flag, gaming flag, download limit and upload limit.
     */
    class UpdateViewAsyncTask extends AsyncTask<Void, Integer, APIResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected APIResult doInBackground(Void... params) {
            APIResult apiResult;
            // The record is read on the worker thread each time a task starts, so a value saved by
            // a finished sync shows on the next poll.
            String strBox = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");
            if (!TextUtils.isEmpty(strBox)) {
                ItemBox itemBox = new Gson().fromJson(strBox, ItemBox.class);
                if (itemBox != null) {
                    // The four settings are read once, before the loop, and every later publish
                    // repeats them unchanged.
                    int enable = itemBox.getQosEnable() ? 1 : 0;
                    int gaming = itemBox.getQosGamingMode() ? 1 : 0;
                    int download = itemBox.getQosDownloadSpeed();
                    int upload = itemBox.getQosUploadSpeed();

                    // Zero totals are published first, so the switches and limits appear before
                    // the first network reply.
                    publishProgress(0, 0, enable, gaming, download, upload);

                    int failedCount = 0;
                    // Runs one request per interval until cancelled.
                    while (!isCancelled()) {
                        apiResult = APIService.getTraffics(context, itemBox.getSsn(), "ALL");
                        if (apiResult.isSuccess()) {
                            // Any success resets the count of consecutive failures.
                            failedCount = 0;
                            int totalDownload = 0;
                            int totalUpload = 0;
                            List<ItemTraffic> itemTrafficList = APIParser.parseGetTrafficsResult(apiResult);
                            // The totals are the sum over every parsed entry, and an empty list
                            // gives 0 and 0.
                            for (ItemTraffic itemTraffic : itemTrafficList) {
                                totalDownload = totalDownload + itemTraffic.getDlkbps();
                                totalUpload = totalUpload + itemTraffic.getUlkbps();
                            }
                            publishProgress(totalDownload, totalUpload, enable, gaming, download, upload);
                        } else {
                            failedCount++;
                            Timber.tag("LIONIC_SILA").e("Failed count = %d", failedCount);
                            // Give up on auth errors or too many consecutive failures
                            if (apiResult.getResCode() == 401 || apiResult.getResCode() == 403 || failedCount >= 100) {
                                // Returning the failed result lets onPostExecute report it through
                                // ErrorHandle.
                                return apiResult;
                            }
                        }

                        try {
                            // The interval is the "SpfsTrafficUpdate" preference in seconds, with
                            // a default of 3, so about 3000 ms pass between requests. The sleep
                            // runs after failures as well.
                            Thread.sleep(SharedPrefMgr.loadSharedPref(context, "SpfsTrafficUpdate", 3, "SpfsCategory") * 1000);
                        } catch (InterruptedException e) {
                            // An interrupt here normally comes from cancel(true), and the loop
                            // condition then ends the task.
                            e.printStackTrace();
                        }
                    }
                    // Reached only after cancellation, and the framework does not deliver this
                    // result to onPostExecute.
                    apiResult = new APIResult(-1, null, "Failed: AsyncTask is canceled");
                } else {
                    // Gson returns null when the stored text is JSON null, for example.
                    apiResult = new APIResult(-1, null, "Failed: ItemBoxStr is not valid");
                }
            } else {
                apiResult = new APIResult(-1, null, "Failed: ItemBox is null");
            }
            return apiResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Below 1000 the total shows as a whole number of kbps. From 1000 up it shows in Mbps
            // with one decimal, so 2340 becomes 2.3.
            int totalD = values[0];
            if (totalD < 1000) {
                tv_download_unit.setText(R.string.network_traffic_unit_kbps);
                tv_download.setText(String.valueOf(totalD));
            } else {
                tv_download_unit.setText(R.string.network_traffic_unit_mbps);
                tv_download.setText(String.format(Locale.getDefault(), "%.1f", totalD / 1000.0));
            }

            int totalU = values[1];
            if (totalU < 1000) {
                tv_upload_unit.setText(R.string.network_traffic_unit_kbps);
                tv_upload.setText(String.valueOf(totalU));
            } else {
                tv_upload_unit.setText(R.string.network_traffic_unit_mbps);
                tv_upload.setText(String.format(Locale.getDefault(), "%.1f", totalU / 1000.0));
            }

            // Switch states come from the stored record, not from the traffic reply.
            sc_enable.setChecked(values[2] == 1);
            sc_gaming.setChecked(values[3] == 1);
            // The limits show the stored integers with the Mbps unit.
            tv_download_bandwidth_value.setText(String.format(Locale.getDefault(), "%d %s",
                    values[4], getString(R.string.network_traffic_unit_mbps)));
            tv_upload_bandwidth_value.setText(String.format(Locale.getDefault(), "%d %s",
                    values[5], getString(R.string.network_traffic_unit_mbps)));

            // With QoS on, the gaming and bandwidth rows open. With it off, those rows and the
            // priority row are dimmed.
            if (values[2] == 1) {
                layout_gaming.setClickable(true);
                tv_gaming.setAlpha(1.0f);
                sc_gaming.setAlpha(1.0f);
                sc_gaming.setEnabled(true);
                layout_download.setEnabled(true);
                tv_download_bandwidth.setAlpha(1.0f);
                tv_download_bandwidth_value.setAlpha(1.0f);
                layout_upload.setEnabled(true);
                tv_upload_bandwidth.setAlpha(1.0f);
                tv_upload_bandwidth_value.setAlpha(1.0f);
                // The priority settings open only while QoS is on and gaming mode is off.
                if (values[3] == 1) {
                    layout_priority.setEnabled(false);
                    tv_priority.setAlpha(0.5f);
                } else {
                    layout_priority.setEnabled(true);
                    tv_priority.setAlpha(1.0f);
                }
            } else {
                layout_gaming.setClickable(false);
                tv_gaming.setAlpha(0.5f);
                sc_gaming.setAlpha(0.5f);
                sc_gaming.setEnabled(false);
                layout_priority.setEnabled(false);
                tv_priority.setAlpha(0.5f);
                layout_download.setEnabled(false);
                tv_download_bandwidth.setAlpha(0.5f);
                tv_download_bandwidth_value.setAlpha(0.5f);
                layout_upload.setEnabled(false);
                tv_upload_bandwidth.setAlpha(0.5f);
                tv_upload_bandwidth_value.setAlpha(0.5f);
            }
        }

        @Override
        protected void onPostExecute(APIResult apiResult) {
            super.onPostExecute(apiResult);

            // A result arrives here only when the loop gave up: an auth error, 100 failures in a
            // row, or a missing or null record.
            if (!apiResult.isSuccess()) {
                ErrorHandle.handle(mActivity, apiResult, context.getString(R.string.err_download_failed), getClass().getSimpleName());
            }
        }
    }

    /**
     * Changes one QoS field on the box. It sends a patch with just that field, then on success
     * writes it into the stored record and updates the matching row.
     */
    class SyncConfigAsyncTask extends AsyncTask<Integer, Void, APIResult> {
        /**
         * Names which field the single Integer passed to execute sets.
         */
        private SyncConfig syncConfig;
        /**
         * Loaded on the worker thread. onPostExecute reads it on success to show the saved limit.
         */
        private ItemBox itemBox;

        private SyncConfigAsyncTask(SyncConfig syncConfig) {
            this.syncConfig = syncConfig;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute hides it.
            showProgressDialog(true);
        }

        @Override
        protected APIResult doInBackground(Integer... content) {
            APIResult apiResult;
            // Exactly one value is expected. The switches pass 0 or 1, and the dialog passes the
            // parsed bandwidth.
            if (content != null && content.length == 1) {
                String strBox = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");
                if (!TextUtils.isEmpty(strBox)) {
                    itemBox = new Gson().fromJson(strBox, ItemBox.class);
                    if (itemBox != null) {
                        // A fresh ItemBox built from the ssn gets only the one changed field, and
                        // that object is what patchBoxInfo sends.
                        ItemBox newItemBox = new ItemBox(itemBox.getSsn());
                        if (syncConfig == SyncConfig.SYNC_ENABLE) {
                            newItemBox.setQosEnable(content[0] == 1);
                        } else if (syncConfig == SyncConfig.SYNC_GAMING) {
                            newItemBox.setQosGamingMode(content[0] == 1);
                        } else if (syncConfig == SyncConfig.SYNC_DOWNLOAD) {
                            newItemBox.setQosDownloadSpeed(content[0]);
                        } else if (syncConfig == SyncConfig.SYNC_UPLOAD) {
                            newItemBox.setQosUploadSpeed(content[0]);
                        }

                        apiResult = APIService.patchBoxInfo(context, newItemBox);
                        if (apiResult.isSuccess()) {
                            // The stored record changes only after the server accepts, so a
                            // failure leaves the preferences as they were.
                            if (syncConfig == SyncConfig.SYNC_ENABLE) {
                                itemBox.setQosEnable(content[0] == 1);
                            } else if (syncConfig == SyncConfig.SYNC_GAMING) {
                                itemBox.setQosGamingMode(content[0] == 1);
                            } else if (syncConfig == SyncConfig.SYNC_DOWNLOAD) {
                                itemBox.setQosDownloadSpeed(content[0]);
                            } else if (syncConfig == SyncConfig.SYNC_UPLOAD) {
                                itemBox.setQosUploadSpeed(content[0]);
                            }
                            // Saved back so the next poll task reads the new value.
                            SharedPrefMgr.saveSharedPref(context, "SpfsBoxItem", new Gson().toJson(itemBox), "SpfsCategory");
                        }
                    } else {
                        apiResult = new APIResult(-1, null, "Failed: ItemBoxStr is not valid");
                    }
                } else {
                    apiResult = new APIResult(-1, null, "Failed: ItemBox is null");
                }
            } else {
                apiResult = new APIResult(-1, null, "Failed: Contents is null");
            }

            return apiResult;
        }

        @Override
        protected void onPostExecute(APIResult apiResult) {
            super.onPostExecute(apiResult);

            hideProgressDialog();

            // A failed switch change is flipped back, because the switch already shows the new
            // state, and the dependent rows follow it. A failed bandwidth change needs no undo,
            // because its row text has not changed yet.
            if (!apiResult.isSuccess()) {
                if (syncConfig == SyncConfig.SYNC_ENABLE) {
                    sc_enable.setChecked(!sc_enable.isChecked());
                    // For example, if turning QoS on fails, sc_enable goes back to off, and the
                    // gaming and both bandwidth rows dim again.
                    if (sc_enable.isChecked()) {
                        layout_gaming.setClickable(true);
                        tv_gaming.setAlpha(1.0f);
                        sc_gaming.setAlpha(1.0f);
                        sc_gaming.setEnabled(true);
                        layout_download.setEnabled(true);
                        tv_download_bandwidth.setAlpha(1.0f);
                        tv_download_bandwidth_value.setAlpha(1.0f);
                        layout_upload.setEnabled(true);
                        tv_upload_bandwidth.setAlpha(1.0f);
                        tv_upload_bandwidth_value.setAlpha(1.0f);
                    } else {
                        layout_gaming.setClickable(false);
                        tv_gaming.setAlpha(0.5f);
                        sc_gaming.setAlpha(0.5f);
                        sc_gaming.setEnabled(false);
                        layout_priority.setEnabled(false);
                        tv_priority.setAlpha(0.5f);
                        layout_download.setEnabled(false);
                        tv_download_bandwidth.setAlpha(0.5f);
                        tv_download_bandwidth_value.setAlpha(0.5f);
                        layout_upload.setEnabled(false);
                        tv_upload_bandwidth.setAlpha(0.5f);
                        tv_upload_bandwidth_value.setAlpha(0.5f);
                    }
                } else if (syncConfig == SyncConfig.SYNC_GAMING) {
                    // Once gaming is restored, priority follows it: gaming on disables the
                    // priority row, and gaming off enables it.
                    sc_gaming.setChecked(!sc_gaming.isChecked());
                    if (sc_gaming.isChecked()) {
                        layout_priority.setEnabled(false);
                        tv_priority.setAlpha(0.5f);
                    } else {
                        layout_priority.setEnabled(true);
                        tv_priority.setAlpha(1.0f);
                    }
                }
                ErrorHandle.handle(mActivity, apiResult, context.getString(R.string.err_upload_failed), getClass().getSimpleName());
            } else {
                // Success updates only the bandwidth text here. The switch rows already show the
                // new state.
                if (syncConfig == SyncConfig.SYNC_DOWNLOAD) {
                    tv_download_bandwidth_value.setText(String.format(Locale.getDefault(), "%d %s",
                            itemBox.getQosDownloadSpeed(),
                            getString(R.string.network_traffic_unit_mbps)));
                } else if (syncConfig == SyncConfig.SYNC_UPLOAD) {
                    tv_upload_bandwidth_value.setText(String.format(Locale.getDefault(), "%d %s",
                            itemBox.getQosUploadSpeed(),
                            getString(R.string.network_traffic_unit_mbps)));
                }
            }
            // This runs on success and on failure alike, pairing with the stopUpdate call made at
            // each place that starts a sync. A page that has left the screen meanwhile is
            // restarted by onResume instead.
            if (isResumed()) {
                startUpdate();
            }
        }
    }

    /**
     * Names which single box field a SyncConfigAsyncTask patches.
     */
    enum SyncConfig {SYNC_ENABLE, SYNC_GAMING, SYNC_DOWNLOAD, SYNC_UPLOAD}

    private void initBtLocReceive() {
        // Listens for Bluetooth on/off changes and location mode changes, the two inputs that
        // updateBLEItems checks.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        // Registered on the activity, so each registration needs the matching unregister in
        // onDestroyView.
        mActivity.registerReceiver(mReceiver, mIntentFilter);
    }

    private void deInitBtLocReceive() {
        // The catch absorbs the IllegalArgumentException that unregisterReceiver throws when the
        // receiver is not registered.
        try {
            mActivity.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Timber.e("[TrafficManagement] onPause, e : "+ e);
        }
    }

    private void updateBLEItems() {
        boolean isBTOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        boolean isGPSOn = MyLocManager.getInstance().isLocationSourceEnabled(false);
        // There are three outcomes. If Bluetooth or location is off, the row is disabled. If both
        // are on but no portal is selected, the row is disabled and a search for the router by bda
        // starts. Otherwise the row is enabled.
        if (!isBTOn || !isGPSOn) {
            setEnabledForBLEItems(false);
        } else if (Config.getInstance().getSelectedPortal() == null){
            setEnabledForBLEItems(false);
            String bda = Config.getInstance().getbda();
            // A blank bda starts no search, so the row stays disabled until a later receiver
            // event.
            if (!StringUtils.isBlank(bda)) {
                ScanBackground.getInstance().setListener(scanListener);
                ScanBackground.getInstance().searchRouter(bda);
            }
        } else {
            setEnabledForBLEItems(true);
        }
    }

    private void setEnabledForBLEItems(boolean enabled) {
        Timber.i("[TrafficManagement] setEnabledForBLEItems : "+ enabled);

        // The enabled state also sets the row's text color and arrow icon.
        layout_speed_test.setEnabled(enabled);
        if (enabled) {
            ((TextView)layout_speed_test.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.color_text_button_primary));
            ((ImageView)layout_speed_test.findViewById(R.id.iv_next)).setImageResource(R.mipmap.ic_next);
        } else {
            ((TextView)layout_speed_test.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.grey_10));
            ((ImageView)layout_speed_test.findViewById(R.id.iv_next)).setImageResource(R.drawable.arrow_right_native_disable);
        }

        String strSelectBox = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");
        ImageView isv_speed_test = (ImageView)layout_speed_test.findViewById(R.id.imv_speed_test);
        // The warning icon shows only when a box is saved and the row is disabled. Tapping it
        // explains why.
        isv_speed_test.setVisibility((strSelectBox != null && !enabled) ? View.VISIBLE : View.GONE);
        // Each call sets a new listener, which replaces the previous one.
        isv_speed_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBLEDisabledAlert();
            }
        });

        // Once the row is enabled, the helper for the selected portal requests rwUnique, and the
        // outcome is only logged.
        if (enabled) {
            // Built once, so later calls reuse this helper even if the selected portal has
            // changed.
            if (mPortalHelper == null) {
                mPortalHelper = PortalHelper.newInstance(Config.getInstance().getSelectedPortal());
            }
            mPortalHelper.getRWUnique(new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(String response) {
                    Timber.i("[TrafficManagement] manager.rwunique.get success.");
                }

                @Override
                public void onFailure(String reason) {
                    Timber.i("[TrafficManagement] manager.rwunique.get failure. Error: %s", reason);
                }
            });
        }
    }

    /**
     * Shows a custom-layout dialog with a title, a description and a single OK button.
     */
    private void showBLEDisabledAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alert, null);

        ((TextView)dialogView.findViewById(R.id.tvTitle)).setText(R.string.device_ble_required_nearby_title);
        ((TextView)dialogView.findViewById(R.id.tvContent)).setText(R.string.device_ble_required_nearby_desc);
        ((Button)dialogView.findViewById(R.id.btnPositive)).setText(R.string.ok);

        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();

        dialog.show();

        // The OK button belongs to the custom view, not the builder, so its listener has to
        // dismiss the dialog itself.
        dialogView.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Refreshes the speed-test row when Bluetooth or location changes.
     */
    private class BTLocReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) ||
                    intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION)) {
                // Posted to the main looper, so the view updates run after this callback returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Timber.i("[PortalSettings] BTLocReceiver.");
                        updateBLEItems();
                    }
                });
            }
        }
    }

    /**
     * Receives routers found by the search in updateBLEItems. Only a router whose address matches
     * the configured bda becomes the selected portal.
     */
    private ScanBackground.Listener scanListener = new ScanBackground.Listener() {
        @Override
        public void onFound(Portal portal) {
            if (portal == null) {
                Timber.i("[TrafficManagement] onFound, but portal is null, skip");
                return;
            }

            String bda = Config.getInstance().getbda();
            if (StringUtils.isBlank(bda)) {
                Timber.i("[TrafficManagement] onFound, bda is null, skip");
                return;
            }

            // The address comparison ignores case.
            if (!bda.equalsIgnoreCase(portal.getBluetoothDevice().getAddress())) {
                Timber.i("[TrafficManagement] onFound, bda and portal address are not match, skip");
                return;
            }

            Timber.i("[TrafficManagement] onFound, set selected portal.");
            // Credentials are attached before the portal becomes the selected one.
            portal.setCredential(Data.getInstance().getCredentials().get());
            Config.getInstance().setSelectedPortal(portal);

            // The search and the listener end at the first match, so later hits are ignored.
            ScanBackground.getInstance().cancelSearch();
            ScanBackground.getInstance().setListener(null);

            // Enabling the row also creates the PortalHelper for this portal if none exists, and
            // requests rwUnique.
            setEnabledForBLEItems(true);
        }
    };

}
