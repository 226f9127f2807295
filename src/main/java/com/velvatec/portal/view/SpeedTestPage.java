/*
 * Runs a two-round router speed test through PortalHelper, shows the results on two pointer
 * gauges, a latency text and a progress bar, and when the user leaves offers to save the measured
 * speeds as the box's QoS limits. start() posts setSpeedTestProfileRunnable with profile 0. Once
 * the profile is set, getSpeedTestResultRunnable polls every 2 s until the status is "done", then
 * updateSpeedResult draws the numbers. The test then switches to profile 2 and repeats; its result
 * finishes the test. The steps share isRunning, nCurrentProfileIndex, the inherited nRetryCount
 * and mHandler, and isChanged. Every network callback hops to the UI thread and drops its result
 * once the page is stopped or the test is no longer running. onBackPressed parses the shown
 * download and upload texts and may run SyncConfigAsyncTask.
 */
package com.velvatec.portal.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.github.anastr.speedviewlib.Gauge;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.github.anastr.speedviewlib.util.OnPrintTickLabel;
import com.github.anastr.speedviewlib.util.OnSpeedChangeListener;
import com.google.gson.Gson;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.response.SpeedTestGetResp;
import com.velvatec.libportal.service.local.response.TRPCResp;
import com.velvatec.libportal.service.local.response.TRPCRespStatus;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

import java.util.Locale;

import timber.log.Timber;

public class SpeedTestPage extends ConfigureInternetTypeBasePage {

    /**
     * Apply-QoS prompt built in onBackPressed; kept so hideAlertDialog can dismiss it when the
     * view is torn down.
     */
    private Dialog dialog;

    private boolean mCheckDataChangedOnBack = true;

    /**
     * Profile sent with setSpeedTestProfile; only 0 (first round) and 2 (final round) are
     * assigned, and the result and retry callbacks branch on it.
     */
    private int nCurrentProfileIndex = 0;

    /**
     * True between startTimer and stopTimer. Late callbacks check it and return early, so a
     * response arriving after Stop or after a failure is ignored. The gauge listeners also use it
     * to choose between the animated pointer speed and the target speed.
     */
    private boolean isRunning = false;

    /**
     * Set only when a test ends with usable numbers; onBackPressed offers to save only while it is
     * set, and every path that leaves the page clears it first.
     */
    private boolean isChanged = false;

    /**
     * Both runnables are built in onCreateView and run on mHandler; each one reposts itself from
     * its retry path while the shared retry budget lasts.
     */
    private Runnable getSpeedTestResultRunnable;
    private Runnable setSpeedTestProfileRunnable;

    @BindView(R.id.pb_progress)
    AnimateHorizontalProgressBar pb_progress;

    @BindView(R.id.b_start)
    Button b_start;

    @BindView(R.id.b_stop)
    Button b_stop;

    @BindView(R.id.latency_value)
    TextView latencyValue;

    @BindView(R.id.latency_unit)
    TextView latencyUnit;

    @BindView(R.id.download_unit)
    TextView downloadUnit;

    @BindView(R.id.download_value)
    TextView downloadValue;

    @BindView(R.id.upload_unit)
    TextView uploadUnit;

    @BindView(R.id.upload_value)
    TextView uploadValue;

    @BindView(R.id.download_speed_view)
    PointerSpeedometer downloadSpeedView;

    @BindView(R.id.upload_speed_view)
    PointerSpeedometer uploadSpeedView;

    @BindView(R.id.warning_feature_need_close_router)
    TypefacedTextView warningFeatureNeedCloseRouter;

    private PortalAdvMonitor mPortalAdvMonitor;

    /**
     * Holds the page's Portal and builds a PortalHelper for the cloud portal currently selected in
     * Config, or leaves the helper null when none is selected.
     */
    public static SpeedTestPage newInstance(Portal portal) {
        SpeedTestPage fragment = new SpeedTestPage();
        fragment.mPortal = portal;
        com.velvatec.libportal.Portal cloudPortal = Config.getInstance().getSelectedPortal();
        if ( cloudPortal == null ) {
            fragment.mPortalHelper = null;
        }  else {
            fragment.mPortalHelper = PortalHelper
                    .newInstance(cloudPortal);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_speedtest, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.header_speed_test));
        mActivity.enableToolbarDarkStyle(false);
        // Buttons start disabled and hidden until the portal status check in onStart finishes.
        setContentViewVisibility(View.INVISIBLE, false, false);
        latencyValue.setText("");
        // Starting at "0" keeps the Double.parseDouble calls in onBackPressed valid before any
        // test has run.
        downloadValue.setText("0");
        uploadValue.setText("0");


        // Blank tick labels, so only the numeric TextViews show values.
        downloadSpeedView.setOnPrintTickLabel(new OnPrintTickLabel() {
            @Override
            public CharSequence getTickLabel(int tickPosition, float tick) {
                return "";
            }
        });
        // While running, getCurrentSpeed follows the animated, trembling pointer; afterwards
        // getSpeed shows the settled target. Both use two decimals in the default locale, which is
        // why onBackPressed swaps a decimal comma for a dot.
        downloadSpeedView.setOnSpeedChangeListener(new OnSpeedChangeListener() {
            @Override
            public void onSpeedChange(Gauge gauge, boolean isSpeedUp, boolean isByTremble) {
                if (isRunning) {
                    downloadValue.setText(
                            String.format(Locale.getDefault(), "%.2f", gauge.getCurrentSpeed())
                    );
                } else {
                    downloadValue.setText(
                            String.format(Locale.getDefault(), "%.2f", gauge.getSpeed())
                    );
                }
            }
        });

        uploadSpeedView.setOnSpeedChangeListener(new OnSpeedChangeListener() {
            @Override
            public void onSpeedChange(Gauge gauge, boolean isSpeedUp, boolean isByTremble) {
                if (isRunning) {
                    uploadValue.setText(
                            String.format(Locale.getDefault(), "%.2f", gauge.getCurrentSpeed())
                    );
                } else {
                    uploadValue.setText(
                            String.format(Locale.getDefault(), "%.2f", gauge.getSpeed())
                    );
                }
            }
        });

        // Fetches the current test result once; a pending or failed reply consumes one unit of
        // nRetryCount and schedules the next poll.
        getSpeedTestResultRunnable = new Runnable() {
            @Override
            public void run() {
                mPortalHelper.getSpeedTestResult(mAgentId, new com.velvatec.libportal.Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(final String resp) {
                        Timber.i("[SpeedTestPage] getSpeedTestResult onSuccess, nCurrentProfileIndex : " + nCurrentProfileIndex);
                        Timber.i("[SpeedTestPage] getSpeedTestResult onSuccess, resp : " + resp);
                        // The reply is handled on the UI thread because it touches views and the
                        // shared test state.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop  || !isRunning ) return;
                                Gson gson = Utils.createTypedGson();
                                LocalMsgResp<TRPCResp<TRPCRespStatus<SpeedTestGetResp, Void>>> testResult = gson.fromJson(resp, Methods.SPEED_TEST_RESULT_GET_RESP_TYPE);
                                // Both the outer message status and the inner RPC status must be 0
                                // before the payload is read.
                                if (testResult.Result.Status == 0 && testResult.Result.RpcResp.Status == 0) {
                                    Timber.i("[SpeedTestPage] getSpeedTestResult onSuccess, resp ok.");
                                    // Any status other than "done" means the router is still
                                    // measuring, so it goes through retry and polling continues
                                    // every 2 s.
                                    if (!"done".equalsIgnoreCase(testResult.Result.RpcResp.Resp.Status)) {
                                        Timber.e("[SpeedTestPage] getSpeedTestResult, status : " + testResult.Result.RpcResp.Resp.Status);
                                        retry();
                                    } else {
                                        SpeedTestGetResp resp = testResult.Result.RpcResp.Resp;
                                        updateSpeedResult(resp);

                                        // profile 0 runs first, then profile 2 finishes the test
                                        if (nCurrentProfileIndex == 0) {
                                            nCurrentProfileIndex = 2;
                                            startSetSpeedTestProfile();
                                        } else {
                                            // Final round done: mark results as savable, and
                                            // stopTimer(100) fills the bar to 1000 of 1000.
                                            isChanged = true;
                                            stopTimer(100);
                                        }
                                    }
                                } else {
                                    Timber.e("[SpeedTestPage] getSpeedTestResult onSuccess, resp fail.");
                                    retry();
                                }
                            }
                        });
                    }

                    // When the budget is spent, a first-round failure clears the gauges and shows
                    // the warning. A final-round failure keeps the first-round numbers and
                    // re-enables the buttons so they can be saved. Otherwise it spends one retry
                    // and polls again in 2 s.
                    private void retry() {
                        Timber.i("[SpeedTestPage] getSpeedTestResult. Retry. nRetryCount : " + nRetryCount);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop || !isRunning ) return;
                                if (nRetryCount <= 0) {
                                    Timber.e("[SpeedTestPage] getSpeedTestResult fail.");
                                    if (nCurrentProfileIndex == 0) {
                                        Timber.e("[SpeedTestPage] SMALL_PROFILE_INDEX fail, stop testing.");
                                        stopTesting();
                                        setContentViewVisibility(View.VISIBLE, false, true);
                                        isChanged = false;
                                        stopTimer(0);
                                    } else {
                                        Timber.e("[SpeedTestPage] LARGE_PROFILE_INDEX fail, show previous data.");
                                        downloadSpeedView.setWithTremble(false);
                                        // setSpeedAt with the current target stops the tremble and
                                        // pins the pointer on the first-round value.
                                        downloadSpeedView.setSpeedAt(downloadSpeedView.getSpeed());
                                        uploadSpeedView.setWithTremble(false);
                                        uploadSpeedView.setSpeedAt(uploadSpeedView.getSpeed());

                                        setContentViewVisibility(View.VISIBLE, true, false);
                                        isChanged = true;
                                        stopTimer(100);
                                    }

                                    // In the first-round branch the warning path has already
                                    // cleared the selected portal, so this check can be false. In
                                    // the final-round branch the portal stays selected and only
                                    // its channel is closed here.
                                    if ( Config.getInstance().getSelectedPortal() != null ) {
                                        Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                    }
                                } else {
                                    nRetryCount--;
                                    mHandler.postDelayed(getSpeedTestResultRunnable, 2000);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String err) {
                        Timber.e("[SpeedTestPage] getSpeedTestResult onFailure, err : " + err);
                        retry();
                    }
                });
            }
        };

        // Asks the router to start a test with nCurrentProfileIndex; on success it switches to
        // polling for the result.
        setSpeedTestProfileRunnable = new Runnable() {
            @Override
            public void run() {
                mPortalHelper.setSpeedTestProfile(mAgentId, nCurrentProfileIndex, new com.velvatec.libportal.Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(final String resp) {
                        Timber.i("[SpeedTestPage] setSpeedTestProfile onSuccess, resp : " + resp);
                        Timber.i("[SpeedTestPage] setSpeedTestProfile onSuccess, nCurrentProfileIndex : " + nCurrentProfileIndex);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop || !isRunning )  return;
                                Gson gson = Utils.createTypedGson();
                                LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                                // A non-zero status in the set reply is treated like a delivery
                                // failure and retried.
                                if (setResp.Result.Status != 0) {
                                    Timber.e("[SpeedTestPage] setSpeedTestProfile onSuccess, resp fail.");
                                    retry();
                                } else {
                                    nRetryCount = 50; // max 100 seconds.
                                    // The first poll waits 2 s. Enabling the content while
                                    // isRunning is true leaves Start disabled and Stop enabled.
                                    mHandler.postDelayed(getSpeedTestResultRunnable, 2000);
                                    setContentViewVisibility(View.VISIBLE, true, false);
                                }
                            }
                        });
                    }

                    // Uses the budget of 5 set in startSetSpeedTestProfile. When it is spent, the
                    // bar drops to 0 and the warning path resets the gauges and clears the
                    // selected portal. Otherwise it resends the profile after 2 s.
                    private void retry() {
                        Timber.i("[SpeedTestPage] setSpeedTestProfile. Retry. nRetryCount : " + nRetryCount);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop || !isRunning ) return;
                                if (nRetryCount <= 0) {
                                    Timber.e("[SpeedTestPage] setSpeedTestProfile fail.");
                                    stopTimer(0);
                                    setContentViewVisibility(View.VISIBLE, false, true);
                                } else {
                                    nRetryCount--;
                                    mHandler.postDelayed(setSpeedTestProfileRunnable, 2000);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String err) {
                        Timber.e("[SpeedTestPage] setSpeedTestProfile onFailure, err : " + err);
                        retry();
                    }
                });
            }
        };


        // Start stays disabled until onGetStatusDone reports that the portal status is known.
        updateButtonText();
        b_start.setEnabled(false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The portal status is checked again each time the page becomes visible.
        getPortalStatus();
        Timber.e("onStart");
    }

    @Override
    protected boolean showGetStatusFailedDialog() {
        // No base-class failure dialog here; onGetStatusFailed shows the inline warning instead.
        return false;
    }

    @Override
    protected void onGetStatusDone() {
        b_start.setEnabled(true);
    }

    /**
     * Gives each round a fresh budget of 5 send attempts. It removes any queued send before
     * posting so that only one chain runs, and does nothing once the page is destroyed.
     */
    private void startSetSpeedTestProfile() {
        if ( isDestroyed ) return;
        nRetryCount = 5;
        mHandler.removeCallbacks(setSpeedTestProfileRunnable);
        mHandler.post(setSpeedTestProfileRunnable);
    }

    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();
        Timber.e("[TimeZonePage] get status fail.");
        // Shows the warning, which also zeros the gauges and drops the selected portal.
        setContentViewVisibility(View.VISIBLE, false, true);
    }

    /**
     * Dismisses the apply prompt and the waiting dialog and cancels the monitor and its pending
     * timeout before the views go away.
     */
    @Override
    public void onDestroyView() {
        hideAlertDialog();
        DialogUtils.dismiss();
        if ( mPortalAdvMonitor != null ) {
            mPortalAdvMonitor.cancel();
        }
        mHandler.removeCallbacks(cancelPortalAdvMonitor);
        super.onDestroyView();
    }

    /**
     * The waiting dialog stays up while the inherited getManagerStatus runnable runs with a budget
     * of 9 retries.
     */
    private void getPortalStatus() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }

    /**
     * Timeout path: ends the wait, cancels the monitor and shows the warning, unless the page is
     * already destroyed.
     */
    private Runnable cancelPortalAdvMonitor = new Runnable() {
        @Override
        public void run() {
            if ( !isDestroyed ) {
                DialogUtils.dismiss();
                mPortalAdvMonitor.cancel();
                setContentViewVisibility(View.VISIBLE, false, true);
            }
        }
    };

    /**
     * With enable true, the buttons follow isRunning; with false, both are disabled. The waiting
     * dialog is always dismissed. The warning path also closes and clears the selected portal and
     * snaps both gauges to 0 without tremble.
     */
    public void setContentViewVisibility(int visible, boolean enable, boolean bWithWarning) {
        if ( enable ) {
            updateButtonText();
        } else {
            b_start.setEnabled(false);
            b_stop.setEnabled(false);
        }
        DialogUtils.dismiss();
        if (bWithWarning) {
            warningFeatureNeedCloseRouter.setVisibility(View.VISIBLE);
            if ( Config.getInstance().getSelectedPortal() != null ) {
                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                Config.getInstance().setSelectedPortal(null);
            }

            downloadSpeedView.setWithTremble(false);
            downloadSpeedView.setSpeedAt(0);
            uploadSpeedView.setWithTremble(false);
            uploadSpeedView.setSpeedAt(0);
        }
    }

    /**
     * Returns true to let navigation go ahead, or false to hold it while the prompt is shown. The
     * int cast truncates, so "12,75" becomes 12.75 and then 12. A speed below 1 truncates to 0 and
     * suppresses the prompt, as does bridge mode read from shared preferences.
     */
    @Override
    public boolean onBackPressed() {
        // values are shown with the default locale, which may use a decimal comma
        final int download = (int) Double.parseDouble(downloadValue.getText().toString().replace(',', '.'));
        final int upload = (int) Double.parseDouble(uploadValue.getText().toString().replace(',', '.'));
        boolean isBridgeMode = (boolean) SharedPrefMgr.loadSharedPref(mActivity, "SpfsPortalBridgeMode", false, "SpfsCategory");

        Timber.tag("LIONIC_SILA").d("Status: Bridge Mode = %b, Change = %b", isBridgeMode, isChanged);

        if (isChanged && download > 0 && upload > 0 && !isBridgeMode) {
            dialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.network_traffic_speed_test)
                .setMessage(R.string.network_traffic_speed_test_apply_desc)
                .setPositiveButton(R.string.network_traffic_speed_test_apply_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task saves the values, then clears isChanged and calls back again,
                        // so the second pass returns true.
                        new SyncConfigAsyncTask(download, upload).execute();
                    }
                })
                .setNegativeButton(R.string.network_traffic_speed_test_apply_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing isChanged first makes the repeated onBackPressed return true
                        // instead of showing the prompt again.
                        isChanged = false;
                        mActivity.onBackPressed();
                    }
                })
                .setCancelable(false)
                .create();

            dialog.show();

            return false;
        } else {
            return true;
        }
    }


    @Override
    protected boolean needBackToPairPage() {
        return false;
    }

    @Override
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return false;
    }

    /**
     * Resets to the first round, starts sending the profile, sets the gauges trembling at
     * placeholder positions and starts the progress bar.
     */
    @OnClick(R.id.b_start)
    public void start() {
        isChanged = false;
        nCurrentProfileIndex = 0;
        startSetSpeedTestProfile();
        initSpeedView();
        startTimer();

    }

    @OnClick(R.id.b_stop)
    public void stop() {
        // Pending posts are removed here. Replies already in flight are dropped because stopTimer
        // clears isRunning.
        mHandler.removeCallbacks(setSpeedTestProfileRunnable);
        mHandler.removeCallbacks(getSpeedTestResultRunnable);
        stopTesting();
        stopTimer(0);
    }

    /**
     * Exactly one of Start and Stop is enabled at a time, chosen by isRunning.
     */
    private void updateButtonText() {
        if ( isRunning ) {
            b_start.setEnabled(false);
            b_stop.setEnabled(true);
        } else {
            b_start.setEnabled(true);
            b_stop.setEnabled(false);
        }

    }

    /**
     * Zeros both gauges on a 0–100 scale without tremble and clears the latency.
     */
    private void stopTesting() {
        downloadSpeedView.setWithTremble(false);
        downloadSpeedView.setMaxSpeed(100);
        downloadSpeedView.setSpeedAt(0);

        uploadSpeedView.setWithTremble(false);
        uploadSpeedView.setMaxSpeed(100);
        uploadSpeedView.setSpeedAt(0);

        latencyValue.setText("");
    }

    /**
     * Placeholder motion while no result exists: download trembles around 50 and upload around 20,
     * on a 0–100 scale.
     */
    private void initSpeedView() {
        downloadSpeedView.setMaxSpeed(100);
        downloadSpeedView.speedTo(50);
        downloadSpeedView.setTrembleDegree(20);
        downloadSpeedView.setWithTremble(true);

        uploadSpeedView.setMaxSpeed(100);
        uploadSpeedView.speedTo(20);
        uploadSpeedView.setTrembleDegree(5);
        uploadSpeedView.setWithTremble(true);

        latencyValue.setText("");
    }

    private void updateSpeedResult(SpeedTestGetResp resp) {
        // The final round settles the pointers. After the first round they keep trembling by 10,
        // because another round follows.
        if (nCurrentProfileIndex == 2) {
            downloadSpeedView.setWithTremble(false);
            uploadSpeedView.setWithTremble(false);
        } else {
            downloadSpeedView.setTrembleDegree(10);
            downloadSpeedView.setWithTremble(true);
            uploadSpeedView.setTrembleDegree(10);
            uploadSpeedView.setWithTremble(true);
        }

        float nLatency = resp.latency;
        // Scaled by 1000 and truncated, so 0.0234 is shown as 23.
        int nLatencyMs = (int) (nLatency * 1000);
        String strLatency = String.format(Locale.getDefault(), "%d", nLatencyMs);
        latencyValue.setText(strLatency);

        // The scale max is the next multiple of 100 above the speed: 256.4 gives (2+1)*100 = 300,
        // exactly 200 gives 300, and 0 gives 100.
        int nDownloadMax = (((int) (resp.download_speed / 100)) + 1) * 100;
        downloadSpeedView.setMaxSpeed(nDownloadMax);
        downloadSpeedView.speedTo(resp.download_speed);

        int nUploadMax = (((int) (resp.upload_speed / 100)) + 1) * 100;
        uploadSpeedView.setMaxSpeed(nUploadMax);
        uploadSpeedView.speedTo(resp.upload_speed);
    }

    public void hideAlertDialog() {
        if ( dialog != null && dialog.isShowing() ) {
            dialog.dismiss();
        }
    }

    /**
     * The bar runs from 0 toward 950 of 1000 over 75 s and slows as it goes, leaving the last 5%
     * for stopTimer to fill.
     */
    private void startTimer() {
        isRunning = true;
        updateButtonText();

        pb_progress.setMax(1000);
        pb_progress.setProgress(0);
        pb_progress.cancelAnimation();
        pb_progress.setAnimInterpolator(new DecelerateInterpolator(1.5f));
        pb_progress.setAnimDuration(75000);
        pb_progress.setProgressWithAnim(950);
    }

    /**
     * progress is a percentage scaled by 10: 100 gives the full 1000, and 0 empties the bar.
     * Either way it animates over 3 s, speeding up.
     */
    private void stopTimer(int progress) {
        isRunning = false;
        updateButtonText();
        pb_progress.cancelAnimation();
        pb_progress.setAnimInterpolator(new AccelerateInterpolator());
        pb_progress.setAnimDuration(3000);
        pb_progress.setProgressWithAnim(progress * 10);
    }

    /**
     * Sends the measured speeds to the cloud API off the UI thread, keeping the truncated int
     * values captured in onBackPressed.
     */
    class SyncConfigAsyncTask extends AsyncTask<Void, Void, APIResult> {

        private ItemBox itemBox;
        private int downloadValue;
        private int uploadValue;

        SyncConfigAsyncTask(int downloadValue, int uploadValue) {
            this.downloadValue = downloadValue;
            this.uploadValue = uploadValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.showWaiting(mActivity, false);
        }

        @Override
        protected APIResult doInBackground(Void... voids) {
            // The box is read from the cached JSON in shared preferences; an empty or missing
            // entry yields a -1 failure result without any network call.
            String itemBoxStr = (String) SharedPrefMgr.loadSharedPref(mActivity, "SpfsBoxItem", null, "SpfsCategory");
            APIResult result;

            if (!TextUtils.isEmpty(itemBoxStr)) {
                itemBox = new Gson().fromJson(itemBoxStr, ItemBox.class);
                if (itemBox != null) {
                    // The patch carries only the serial and the two QoS speeds. The cached box is
                    // rewritten with the new speeds only after the server accepts them.
                    ItemBox newItemBox = new ItemBox(itemBox.getSsn());
                    newItemBox.setQosDownloadSpeed(downloadValue);
                    newItemBox.setQosUploadSpeed(uploadValue);
                    result = APIService.patchBoxInfo(mActivity, newItemBox);

                    if (result.isSuccess()) {
                        itemBox.setQosDownloadSpeed(downloadValue);
                        itemBox.setQosUploadSpeed(uploadValue);
                        SharedPrefMgr.saveSharedPref(mActivity, "SpfsBoxItem", new Gson().toJson(itemBox), "SpfsCategory");
                    }
                } else {
                    result = new APIResult(-1, null, "Failed: ItemBoxStr is not valid");
                }
            } else {
                result = new APIResult(-1, null, "Failed: ItemBox is null");
            }

            return result;
        }

        @Override
        protected void onPostExecute(APIResult apiResult) {
            super.onPostExecute(apiResult);
            DialogUtils.dismiss();

            // On failure the error is shown and the page stays open. On success isChanged is
            // cleared so that the repeated back press leaves the page.
            if (!apiResult.isSuccess()) {
                ErrorHandle.handle(mActivity, apiResult, mActivity.getString(R.string.err_upload_failed), getClass().getSimpleName());
            } else {
                isChanged = false;
                mActivity.onBackPressed();
            }
        }
    }
}
