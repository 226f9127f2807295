/*
 * Shows a countdown and a percentage bar while a mandatory upgrade runs, and moves on to the
 * upgraded page when time runs out. onResume fixes a deadline once, from the configured timeout in
 * milliseconds, and starts a Timer that ticks every second. Each tick works out the time left on
 * the timer thread and posts updateProgress to the main-thread handler, which draws the remaining
 * mm:ss and the finished percent. onPause stops the timer but keeps the deadline, so the count
 * carries on after a resume. upgradesTask separately sends one approval per pending upgrade entry
 * and reports each result in a dialog.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PostAckUpgradeReq;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingInfoResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.razer.wifi.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

public class UpgradingPage extends PageBase {
    @BindView(R.id.header_1)
    TextView header1;
    @BindView(R.id.header_2)
    TextView header2;
    @BindView(R.id.button_1)
    Button button1;
    @BindView(R.id.button_2)
    Button button2;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progress)
    TextView progress;
    @BindView(R.id.countdown)
    TextView countdown;
    @BindView(R.id.complete)
    TextView complete;

    /**
     * The timer and its task are created in onResume and cancelled in onPause, so neither outlives
     * a visible period of the page.
     */
    private Timer mTimer = null;
    private TimerTask mTask = null;
    /**
     * This is an absolute time in epoch milliseconds. Zero means no deadline has been set yet.
     */
    private long mExpiredtime = 0;

    /**
     * This is the number of milliseconds that make up one percent of the whole timeout. With a
     * 600000 ms setting it is 6000.
     */
    private float mTimeoutPerPercent;

    private List<Map<String, GetUpgradePendingInfoResp>> mUpgrades;

    public static UpgradingPage newInstance() {
        return new UpgradingPage();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_upgrading, container, false);

        mUnbinder = ButterKnife.bind(this, view);

        header1.setText(R.string.header_portal_upgrading);
        header2.setText(R.string.header_one_time_mandatory_update);
        button1.setText(R.string.caption_help_button);
        button2.setVisibility(View.GONE);
        complete.setVisibility(View.GONE);

        // This reads the same setting that sets the deadline in onResume, so a full timeout maps
        // to 0% and a zero remainder maps to 100%.
        mTimeoutPerPercent = Config.getInstance().getIntData(Config.PREF_SETTINGS_UPGRADE_TIMEOUT, Config.DEF_UPGRADE_TIMEOUT) / 100f;

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is kept on only while the page is resumed, and onPause clears the flag again.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Config config = Config.getInstance();

        // Without a selected portal or the unique value, the page leaves for the locating page
        // before any timer starts.
        if(config.getSelectedPortal() == null || config.getRWUnique() == null) {
            PageController.toLocatingPortalPage(mActivity);
            return;
        }
        // The countdown runs to one deadline, set on the first resume, and ticks every second.
        if (mExpiredtime == 0) {
            mExpiredtime = System.currentTimeMillis() + config.getIntData(Config.PREF_SETTINGS_UPGRADE_TIMEOUT, Config.DEF_UPGRADE_TIMEOUT);
        }
        mTimer = new Timer();
        mTask = new CountDownTask();
        // With a delay of 0 the first tick runs at once, so the countdown shows a value without
        // waiting a second.
        mTimer.schedule(mTask, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @OnClick(R.id.button_1)
    public void onClick_HelpButton() {
        PageController.toHelpPage(mActivity);
    }

    /**
     * This runs on the main thread from the posted tick and skips all work once the page is
     * destroyed, when its views are no longer usable.
     */
    private void updateProgress(long timeout) {
        if(isDestroyed) {
            return;
        }

        complete.setVisibility(View.GONE);
        // A negative remainder means the deadline has passed. The display is pinned at 00:00 and
        // 100%, and the move to the upgraded page is posted to run after this update finishes.
        if(timeout < 0) {
            timeout = 0;
            complete.setVisibility(View.VISIBLE);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PageController.toUpgradedPage(mActivity, false);
                }
            });
        }

        // The format treats the remainder as a time in UTC so that no local offset is added, so
        // 65000 ms shows as 01:05.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dates = new Date(timeout);
        String times = sdf.format(dates);

        countdown.setText(times);

        // This gives the share of the timeout still left, truncated toward zero. For example,
        // 179999 ms at 6000 ms per percent is 29.99, so it counts as 29 and the bar shows 71%.
        float fUnFinishPercent = (timeout / mTimeoutPerPercent);
        int nFinishPercent = 100 - (int)fUnFinishPercent;

        progress.setText(nFinishPercent + "%");
        progressBar.setProgress(nFinishPercent);
    }

    /**
     * The remainder is computed on the Timer thread and read on the main thread, which is why the
     * field is volatile.
     */
    public class CountDownTask extends TimerTask {
        private volatile long timeout = 0;

        @Override
        public void run() {
            timeout = mExpiredtime - System.currentTimeMillis();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // While the page is stopped the tick is ignored, so no views are touched and
                    // the timer stays running until onPause cancels it.
                    if(!mIsStop) {
                        updateProgress(timeout);

                        // After the first expired tick the timer is cancelled here, so later ticks
                        // do not keep posting navigation.
                        if(timeout < 0 && mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Each key and value pair across all the maps becomes its own request, so three entries send
     * three requests and can show three dialogs.
     */
    public void upgradesTask(List<Map<String, GetUpgradePendingInfoResp>> upgrades) {
        mUpgrades = upgrades;

        for(Map<String, GetUpgradePendingInfoResp> upgrade : mUpgrades) {
            for(Map.Entry<String, GetUpgradePendingInfoResp> entry : upgrade.entrySet()) {
                final PostAckUpgradeReq req = new PostAckUpgradeReq();
                // UUID.fromString throws IllegalArgumentException when Id is not in standard UUID
                // form, which ends the loop before any later entries are sent.
                req.UpgradeId = UUID.fromString(entry.getValue().Id);
                req.Approved = true;
                req.Managers.add(entry.getKey());
                
                CloudSvc.getInstance().ackUpdate(req, new CloudSvc.OnResultListener<RespBase>() {
                    @Override
                    public void onSuccess(int status, RespBase result) {
                        Timber.i("Success to upgrade %s.", req.Managers.get(0));

                        // The result callback may arrive on another thread, so the dialog is built
                        // on the UI thread and only when the page is not stopped.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!mIsStop) {
                                    DialogUtils.showInfoDialog(
                                            mActivity,
                                            getString(R.string.dialog_title_information),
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
                                if(!mIsStop) {
                                    DialogUtils.showInfoDialog(
                                            mActivity,
                                            getString(R.string.dialog_title_error),
                                            getString(R.string.dialog_upgrade_failed), "", null);
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
