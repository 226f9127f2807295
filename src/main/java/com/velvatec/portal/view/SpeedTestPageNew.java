/*
 * Runs a two-stage router speed test through mPortalHelper, shows download and upload on two
 * gauges and latency as text, and can offer to save the measured speeds as QoS settings when the
 * user leaves. Start queues setSpeedTestProfileRunnable for stage index 0. Once the profile is
 * accepted, getSpeedTestResultRunnable polls every 2 s until the result status is "done", then the
 * same cycle runs for index 2. Every async callback hops to the UI thread and returns early if
 * mIsStop is set or isRunning is false, so stopTimer clearing isRunning ends any chain still in
 * flight. nRetryCount is shared: the status check sets it to 9, each profile request to 5 and each
 * result polling phase to 50.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import timber.log.Timber;

public class SpeedTestPageNew extends ConfigureInternetTypeBasePage {


    @BindView(R.id.b_start)
    Button b_start;

    @BindView(R.id.b_stop)
    Button b_stop;

    @BindView(R.id.pb_progress)
    ProgressBar pb_progress;

    @BindView(R.id.download_speed_view)
    CustomGauge downloadSpeedView;

    @BindView(R.id.download_value)
    TextView downloadValue;

    @BindView(R.id.upload_value)
    TextView uploadValue;

    @BindView(R.id.download_unit)
    TextView downloadUnit;

    @BindView(R.id.upload_unit)
    TextView uploadUnit;

    @BindView(R.id.latency_value)
    TextView latencyValue;

    @BindView(R.id.latency_unit)
    TextView latencyUnit;

    @BindView(R.id.warning_feature_need_close_router)
    TypefacedTextView warningFeatureNeedCloseRouter;

    @BindView(R.id.upload_speed_view)
    CustomGauge uploadSpeedView;

    /**
     * Cancelled during view teardown and by cancelPortalAdvMonitor; onDestroyView checks it for
     * null first.
     */
    private PortalAdvMonitor mPortalAdvMonitor;
    /**
     * Built in onCreateView; fetches and evaluates one speed test result, reposting itself through
     * its retry path until the result is done or retries run out.
     */
    private Runnable getSpeedTestResultRunnable;
    /**
     * Built in onCreateView; sends nCurrentProfileIndex to the device and, once it is accepted,
     * starts result polling.
     */
    private Runnable setSpeedTestProfileRunnable;
    private boolean mCheckDataChangedOnBack = true;
    /**
     * Stage marker: 0 for the first stage and 2 for the second. It chooses what happens after a
     * finished result, how an exhausted retry count is handled, and whether the gauges keep
     * trembling in updateSpeedResult.
     */
    private int nCurrentProfileIndex = 0;
    /**
     * Set by startTimer and cleared by stopTimer. It drives the button states, and every response
     * handler drops its response while it is false.
     */
    private boolean isRunning = false;
    /**
     * Becomes true only when the second stage completes, or when the second stage fails after the
     * first stage produced a reading. It gates the apply dialog in onBackPressed and is cleared by
     * start, by the dialog's negative button and by a successful sync.
     */
    private boolean isChanged = false;
    /**
     * Kept so hideAlertDialog can dismiss the apply dialog when the view is destroyed.
     */
    private Dialog dialog;

    /**
     * The helper comes from the portal currently selected in Config, not from the portal argument;
     * with no selection the helper is null.
     */
    public static SpeedTestPageNew newInstance(Portal portal) {
        SpeedTestPageNew fragment = new SpeedTestPageNew();
        fragment.mPortal = portal;
        com.velvatec.libportal.Portal portalInstance = Config.getInstance().getSelectedPortal();
        if (portalInstance == null) {
            fragment.mPortalHelper = null;
        } else {
            fragment.mPortalHelper = PortalHelper.newInstance(portalInstance);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.page_speedtest_new, container, false);

        // Views must be bound before any of the view setup below touches them.
        mUnbinder = ButterKnife.bind(this, rootView);
        mActivity.showApplyButton(false, this.getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, this.getString(R.string.header_speed_test));
        mActivity.enableToolbarDarkStyle(false);

        // The enable flag is false here, so both buttons start disabled and any waiting dialog is
        // dismissed.
        setContentViewVisibility(View.INVISIBLE, false, false);

        latencyValue.setText("");
        downloadValue.setText("0");
        uploadValue.setText("0");

        // The value is formatted with two decimals in the default locale, so it may contain a
        // comma, for example "12,34"; onBackPressed handles that form.
        downloadSpeedView.setValueChangeListener(new CustomGauge.OnValueChangeListener() {
            @Override
            public void onValueUpdate(float value) {
                if (downloadValue != null) {
                    downloadValue.setText(String.format(Locale.getDefault(), "%.2f", value));
                }
            }
        });

        uploadSpeedView.setValueChangeListener(new CustomGauge.OnValueChangeListener() {
            @Override
            public void onValueUpdate(float value) {
                if (uploadValue != null) {
                    uploadValue.setText(String.format(Locale.getDefault(), "%.2f", value));
                }
            }
        });
        // Asks the device for the current test result. Callbacks may arrive off the UI thread, so
        // each one posts its work through runOnUiThread before touching views or state.
        getSpeedTestResultRunnable = new Runnable() {
            @Override
            public void run() {
                mPortalHelper.getSpeedTestResult(mAgentId, new com.velvatec.libportal.Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(final String resp) {
                        Timber.i("[SpeedTestPage] getSpeedTestResult onSuccess, nCurrentProfileIndex : " + nCurrentProfileIndex);
                        Timber.i("[SpeedTestPage] getSpeedTestResult onSuccess, resp : " + resp);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop || !isRunning) {
                                    return;
                                }
                                Gson gson = Utils.createTypedGson();
                                // The result counts as valid only when both the outer message
                                // status and the inner RPC status are 0.
                                LocalMsgResp<TRPCResp<TRPCRespStatus<SpeedTestGetResp, Void>>> testResult = gson.fromJson(resp, Methods.SPEED_TEST_RESULT_GET_RESP_TYPE);
                                if (testResult.Result.Status == 0 && testResult.Result.RpcResp.Status == 0) {
                                    Timber.i("[SpeedTestPage] getSpeedTestResult onSuccess, resp ok.");
                                    // A status other than "done" (case-insensitive) goes through
                                    // retry. With 50 attempts 2 s apart, each stage polls for
                                    // about 100 s.
                                    if (!"done".equalsIgnoreCase(testResult.Result.RpcResp.Resp.Status)) {
                                        Timber.e("[SpeedTestPage] getSpeedTestResult, status : " + testResult.Result.RpcResp.Resp.Status);
                                        retry();
                                        return;
                                    }
                                    SpeedTestGetResp resp = testResult.Result.RpcResp.Resp;
                                    updateSpeedResult(resp);
                                    // Small profile finished: continue with the large profile
                                    if (nCurrentProfileIndex == 0) {
                                        // Stage 2 is requested with a fresh profile call, which
                                        // resets retries to 5 and later polling to 50.
                                        nCurrentProfileIndex = 2;
                                        startSetSpeedTestProfile();
                                    } else {
                                        // Second stage finished: allow the apply dialog and
                                        // animate the bar to full, since stopTimer(100) targets
                                        // 1000.
                                        isChanged = true;
                                        stopTimer(100);
                                    }
                                } else {
                                    Timber.e("[SpeedTestPage] getSpeedTestResult onSuccess, resp fail.");
                                    retry();
                                }
                            }
                        });
                    }

                    // Shared by parse failure, an unfinished status and delivery failure. Each
                    // attempt uses one unit of nRetryCount and waits 2 s.
                    private void retry() {
                        Timber.i("[SpeedTestPage] getSpeedTestResult. Retry. nRetryCount : " + nRetryCount);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop || !isRunning) {
                                    return;
                                }
                                // When retries run out, a failed first stage wipes the gauges,
                                // shows the warning and rewinds the bar. A failed second stage
                                // keeps the first-stage reading and still allows the apply dialog.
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
                                        // Re-applies the current reading with tremble switched
                                        // off, so the gauge settles on the first-stage values.
                                        downloadSpeedView.setValue(downloadSpeedView.getValue());
                                        uploadSpeedView.setWithTremble(false);
                                        uploadSpeedView.setValue(uploadSpeedView.getValue());
                                        setContentViewVisibility(View.VISIBLE, true, false);
                                        isChanged = true;
                                        stopTimer(100);
                                    }
                                    if (Config.getInstance().getSelectedPortal() != null) {
                                        Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                    }
                                } else {
                                    --nRetryCount;
                                    // The repost reuses the same runnable, which issues a new
                                    // request to the device.
                                    mHandler.postDelayed(getSpeedTestResultRunnable, 2000L);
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

        setSpeedTestProfileRunnable = new Runnable() {
            @Override
            public void run() {
                // Sends the current stage index; a response that arrives after stop is ignored by
                // the guard below.
                mPortalHelper.setSpeedTestProfile(mAgentId, nCurrentProfileIndex, new com.velvatec.libportal.Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(final String resp) {
                        Timber.i("[SpeedTestPage] setSpeedTestProfile onSuccess, resp : " + resp);
                        Timber.i("[SpeedTestPage] setSpeedTestProfile onSuccess, nCurrentProfileIndex : " + nCurrentProfileIndex);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop || !isRunning) {
                                    return;
                                }
                                Gson gson = Utils.createTypedGson();
                                LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                                // A non-zero status in the set response is handled like a delivery
                                // failure.
                                if (setResp.Result.Status != 0) {
                                    Timber.e("[SpeedTestPage] setSpeedTestProfile onSuccess, resp fail.");
                                    retry();
                                } else {
                                    // Profile accepted: allow 50 polls and make the first one
                                    // after 2 s. Passing true re-evaluates the buttons, which
                                    // while running enables only stop.
                                    nRetryCount = 50;
                                    mHandler.postDelayed(getSpeedTestResultRunnable, 2000L);
                                    setContentViewVisibility(View.VISIBLE, true, false);
                                }
                            }
                        });
                    }

                    private void retry() {
                        Timber.i("[SpeedTestPage] setSpeedTestProfile. Retry. nRetryCount : " + nRetryCount);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsStop || !isRunning) {
                                    return;
                                }
                                // stopTimer runs first, so isRunning is already false when
                                // setContentViewVisibility then disables both buttons and shows
                                // the warning.
                                if (nRetryCount <= 0) {
                                    Timber.e("[SpeedTestPage] setSpeedTestProfile fail.");
                                    stopTimer(0);
                                    setContentViewVisibility(View.VISIBLE, false, true);
                                } else {
                                    --nRetryCount;
                                    mHandler.postDelayed(setSpeedTestProfileRunnable, 2000L);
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
        // With isRunning false this enables start, so the next line disables it again until
        // onGetStatusDone.
        updateButtonText();
        b_start.setEnabled(false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-runs the status check each time the fragment starts; start stays disabled until it
        // succeeds.
        getPortalStatus();
        Timber.e("onStart");
    }

    @Override
    protected boolean showGetStatusFailedDialog() {
        return false;
    }

    @Override
    protected void onGetStatusDone() {
        b_start.setEnabled(true);
    }

    /**
     * Resets retries to 5 and removes any queued copy first, so a stage never has two profile
     * requests waiting. Nothing is posted once the page is destroyed.
     */
    private void startSetSpeedTestProfile() {
        if (!isDestroyed) {
            nRetryCount = 5;
            mHandler.removeCallbacks(setSpeedTestProfileRunnable);
            mHandler.post(setSpeedTestProfileRunnable);
        }
    }

    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();
        Timber.e("[TimeZonePage] get status fail.");
        setContentViewVisibility(View.VISIBLE, false, true);
    }

    @Override
    public void onDestroyView() {
        hideAlertDialog();
        DialogUtils.dismiss();
        if (mPortalAdvMonitor != null) {
            mPortalAdvMonitor.cancel();
        }
        mHandler.removeCallbacks(cancelPortalAdvMonitor);
        super.onDestroyView();
    }

    /**
     * Shows the waiting dialog and runs the base class's status runnable with 9 retries; this
     * overwrites whatever nRetryCount held before.
     */
    private void getPortalStatus() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }

    /**
     * With enable set, the buttons follow isRunning; without it, both are disabled. The waiting
     * dialog is always dismissed. The warning flag also closes the SMDS channel, clears the
     * selected portal in Config and zeroes both gauges.
     */
    public void setContentViewVisibility(int viewVisibility, boolean enable, boolean bWithWarning) {
        if (enable) {
            updateButtonText();
        } else {
            b_start.setEnabled(false);
            b_stop.setEnabled(false);
        }
        DialogUtils.dismiss();
        if (bWithWarning) {
            warningFeatureNeedCloseRouter.setVisibility(View.VISIBLE);
            if (Config.getInstance().getSelectedPortal() != null) {
                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                Config.getInstance().setSelectedPortal(null);
            }

            downloadSpeedView.setWithTremble(false);
            downloadSpeedView.setValue(0);
            uploadSpeedView.setWithTremble(false);
            uploadSpeedView.setValue(0);
        }
    }

    /**
     * Returns false while it shows the apply dialog. Otherwise it stops the test and returns true.
     */
    @Override
    public boolean onBackPressed() {
        // Commas become dots before parsing, so "12,34" is read as 12.34.
        String downloadStr = downloadValue.getText().toString();
        if (downloadStr.contains(",")) {
            downloadStr = downloadStr.replace(",", ".");
        }
        String uploadStr = uploadValue.getText().toString();
        if (uploadStr.contains(",")) {
            uploadStr = uploadStr.replace(",", ".");
        }
        // Casting truncates: 12.99 becomes 12, and any reading below 1 becomes 0, which prevents
        // the dialog.
        final int download = (int) parseSpeed(downloadStr);
        final int upload = (int) parseSpeed(uploadStr);
        boolean isBridgeMode = SharedPrefMgr.loadSharedPref(mActivity, "SpfsPortalBridgeMode", false, "SpfsCategory");

        boolean isQosEnable = false;
        // QoS counts as enabled only if a stored ItemBox exists, parses and reports it; a missing
        // or empty preference leaves it false.
        String itemBoxStr = SharedPrefMgr.loadSharedPref(mActivity, "SpfsBoxItem", null, "SpfsCategory");
        if (!TextUtils.isEmpty(itemBoxStr)) {
            ItemBox itemBox = new Gson().fromJson(itemBoxStr, ItemBox.class);
            if (itemBox != null) {
                isQosEnable = itemBox.getQosEnable();
            }
        }

        Timber
                .tag("LIONIC_SILA")
                .d("Status: Bridge Mode = %b, Change = %b", isBridgeMode, isChanged);

        // The dialog appears only for a completed test with both speeds at least 1, outside bridge
        // mode and with QoS enabled.
        if (isChanged && download > 0 && upload > 0 && !isBridgeMode && isQosEnable) {
            dialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.network_traffic_speed_test)
                    .setMessage(R.string.network_traffic_speed_test_apply_desc)
                    .setPositiveButton(R.string.network_traffic_speed_test_apply_positive, new DialogInterface.OnClickListener() {
                        // On success the task clears isChanged and calls back again, which then
                        // takes the stop-and-leave branch.
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm to apply updated configuration
                            new SyncConfigAsyncTask(download, upload)
                                    .execute();
                        }
                    })
                    .setNegativeButton(R.string.network_traffic_speed_test_apply_negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Ignore updated configuration, then back to previous page
                            isChanged = false;
                            mActivity.onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .create();

            dialog.show();

            return false;
        } else {
            stop();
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
        mHandler.removeCallbacks(setSpeedTestProfileRunnable);
        mHandler.removeCallbacks(getSpeedTestResultRunnable);
        stopTesting();
        stopTimer(0);
    }

    private void updateButtonText() {
        if (isRunning) {
            b_start.setEnabled(false);
            b_stop.setEnabled(true);
        } else {
            b_start.setEnabled(true);
            b_stop.setEnabled(false);
        }
    }

    /**
     * Returns both gauges to 0 on a 0–100 scale and clears the latency text.
     */
    private void stopTesting() {
        downloadSpeedView.setWithTremble(false);
        downloadSpeedView.setEndValue(100);
        downloadSpeedView.setValue(0);

        uploadSpeedView.setWithTremble(false);
        uploadSpeedView.setEndValue(100);
        uploadSpeedView.setValue(0);

        latencyValue.setText("");
    }

    /**
     * Placeholder readings of 50 and 20 on a 0–100 scale, trembling while the first result is
     * pending.
     */
    private void initSpeedView() {
        downloadSpeedView.setEndValue(100);
        downloadSpeedView.setValue(50);
        downloadSpeedView.setWithTremble(true);

        uploadSpeedView.setEndValue(100);
        uploadSpeedView.setValue(20);
        uploadSpeedView.setWithTremble(true);

        latencyValue.setText("");
    }

    /**
     * Tremble stays on after the first stage because another reading follows; the second stage's
     * reading is final, so tremble stops.
     */
    private void updateSpeedResult(SpeedTestGetResp resp) {
        if (nCurrentProfileIndex == 2) {
            downloadSpeedView.setWithTremble(false);
            uploadSpeedView.setWithTremble(false);
        } else {
            downloadSpeedView.setWithTremble(true);
            uploadSpeedView.setWithTremble(true);
        }
        float nLatency = resp.latency;
        // Latency is multiplied by 1000 and truncated; for example 0.0234 is shown as 23.
        String strLatency = String.format(Locale.getDefault(), "%d", (int) (1000 * nLatency));
        latencyValue.setText(strLatency);

        // Gauge end value is rounded up to the next multiple of 100
        int nDownloadMax = ((int) (resp.download_speed / 100) + 1) * 100;
        // For example, 245.7 gives (2 + 1) × 100 = 300, and exactly 300 gives 400, so a
        // non-negative speed stays below the gauge end.
        downloadSpeedView.setEndValue(nDownloadMax);
        downloadSpeedView.setValue(resp.download_speed);

        // Same rounding as download: 80 gives an end value of 100.
        int nUploadMax = ((int) (resp.upload_speed / 100) + 1) * 100;
        uploadSpeedView.setEndValue(nUploadMax);
        uploadSpeedView.setValue(resp.upload_speed);
    }

    public void hideAlertDialog() {
        // Dismisses only when the dialog exists and is visible; used during view teardown.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Tries the dot-decimal form first, then the default-locale number format. An empty string
     * fails both and yields 0.
     */
    private static double parseSpeed(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            try {
                return NumberFormat.getInstance(Locale.getDefault()).parse(text).doubleValue();
            } catch (ParseException pe) {
                return 0;
            }
        }
    }

    /**
     * The bar runs on a 0–1000 scale and creeps to 999 over 75 s, so it only completes when
     * stopTimer(100) is called.
     */
    private void startTimer() {
        isRunning = true;
        updateButtonText();
        pb_progress.setMax(1000);
        pb_progress.setProgress(0);
        setBarProgress(999, 75000);
    }

    /**
     * The argument is a percentage scaled to the 0–1000 bar: 100 fills the bar in 3 s, 0 rewinds
     * it to empty.
     */
    private void stopTimer(int progress) {
        isRunning = false;
        updateButtonText();
        setBarProgress(progress * 10, 3000);
    }

    private void setBarProgress(int i, int duration) {
        // Any running animation is cleared, and the new one starts from the current progress, so
        // the bar does not jump.
        if (pb_progress.getAnimation() != null) {
            pb_progress.clearAnimation();
        }

        Animation anim = new ProgressBarAnimation(pb_progress.getProgress(), i);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        pb_progress.startAnimation(anim);
    }

    /**
     * Sets the bar's progress on each animation frame instead of transforming the view; for
     * example, from 500 to 1000 at time 0.5 gives 750.
     */
    public class ProgressBarAnimation extends Animation {
        private float from;
        private float to;

        public ProgressBarAnimation(float from, float to) {
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            pb_progress.setProgress((int) value);
        }
    }

    /**
     * When run, dismisses the waiting dialog, cancels the monitor and shows the warning state,
     * unless the page is already destroyed. onDestroyView removes any pending post.
     */
    private Runnable cancelPortalAdvMonitor = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed) {
                DialogUtils.dismiss();
                mPortalAdvMonitor.cancel();
                setContentViewVisibility(View.VISIBLE, false, true);
            }
        }
    };

    /**
     * Inner task that pushes the truncated speeds to the remote box record; it reads and writes
     * the stored ItemBox.
     */
    class SyncConfigAsyncTask extends AsyncTask<Void, Void, APIResult> {
        private int downloadValue;
        private int uploadValue;
        private ItemBox itemBox;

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
        protected APIResult doInBackground(Void... params) {
            APIResult result;

            // Fails with code -1 when the stored ItemBox is missing or empty, or when it does not
            // parse to an object.
            String itemBoxStr = SharedPrefMgr.loadSharedPref(mActivity, "SpfsBoxItem", null, "SpfsCategory");
            if (!TextUtils.isEmpty(itemBoxStr)) {
                itemBox = new Gson().fromJson(itemBoxStr, ItemBox.class);
                if (itemBox != null) {
                    // The patch object carries only the ssn and the two QoS speeds; the full
                    // stored copy is updated and saved only after the server accepts the patch.
                    ItemBox newItemBox = new ItemBox(itemBox.getSsn());
                    newItemBox.setQosDownloadSpeed(downloadValue);
                    newItemBox.setQosUploadSpeed(uploadValue);

                    result = APIService.patchBoxInfo(mActivity, newItemBox);
                    if (result.isSuccess()) {
                        itemBox.setQosDownloadSpeed(downloadValue);
                        itemBox.setQosUploadSpeed(uploadValue);

                        SharedPrefMgr.saveSharedPref(
                                mActivity,
                                "SpfsBoxItem",
                                new Gson().toJson(itemBox),
                                "SpfsCategory"
                        );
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

            if (!apiResult.isSuccess()) {
                ErrorHandle.handle(mActivity, apiResult, mActivity.getString(R.string.err_upload_failed), getClass().getSimpleName());
            } else {
                isChanged = false;
                mActivity.onBackPressed();
            }
        }
    }
}
