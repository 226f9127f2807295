/*
 * Shows a countdown and a percentage bar while a portal goes through a mandatory mesh upgrade, and
 * polls the portal to learn when it is done. onResume sets a deadline from the configured timeout,
 * starts a one-second Timer whose CountDownTask hands the remaining time to the main-thread
 * Handler, and posts rCheckUpgradeStatus. That runnable watches the portal's advertised status
 * bits and re-posts itself every 30 seconds until they allow an agent and feature check, fetching
 * the agent id through getAgentId when needed. Reaching the deadline, or a supported answer that
 * forces it, runs the final checkDeviceSupportMesh check; onPause stops the timer, pending checks
 * and monitor.
 */
package com.velvatec.portal.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.response.ManagerStatusResp;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.DialogUtils;
import com.razer.wifi.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MeshUpgradingPage extends PageBase {

    @BindView(R.id.header_1) TextView header1;
    @BindView(R.id.header_2) TextView header2;
    @BindView(R.id.button_1) Button button1;
    @BindView(R.id.button_2) Button button2;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.progress) TextView progress;    
    @BindView(R.id.countdown) TextView countdown;
    @BindView(R.id.complete) TextView complete;

    /**
     * Created together in onResume and cancelled and nulled in onPause; the countdown also cancels
     * mTimer itself once the deadline has passed.
     */
    private Timer mTimer = null;
    private TimerTask mTask = null;
    /**
     * Runs on the Timer's background thread once a second; it only computes the remaining
     * milliseconds and leaves all view work to the main-thread Handler, because views may only be
     * touched on that thread.
     */
    public class CountDownTask extends TimerTask {
        /**
         * Volatile because it is written on the Timer thread and read later by the runnable
         * running on the main thread.
         */
        private volatile long timeout = 0;
        @Override
        public void run() {
            // Negative once the deadline has passed, for example 1200 ms past it gives -1200.
            timeout = mExpiredtime - System.currentTimeMillis();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsStop) {
                        updateProgress(timeout);
                        // Only a strictly negative value stops the timer, so a tick landing
                        // exactly on 0 still allows one more tick; updateProgress has already run
                        // the time-up path for this value.
                        if (timeout < 0) {
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer =null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Absolute deadline in epoch milliseconds, where 0 means not yet set. It survives onPause, so
     * a resumed page continues the same countdown instead of restarting it.
     */
    private long mExpiredtime = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());
	private Portal mPortal = null;
    private PortalHelper mPortalHelper;
    /**
     * Set once the deadline is reached; from then on rCheckUpgradeStatus stops polling.
     */
    private boolean mIsTimeUp = false;
    private PortalAdvMonitor mPortalAdvMonitor = null;
    /**
     * Milliseconds of the configured timeout that make up one percent of the bar, for example a
     * 600000 ms timeout gives 6000.
     */
    private float mTimeoutPerPercent;
    /**
     * Taken from the activity by Bluetooth address, or from the first agent in the manager status;
     * empty means it still has to be fetched.
     */
    private String mAgentId;
    /**
     * Remaining retries for getAgentId; both callers set it to 3, allowing up to four requests in
     * all.
     */
    private int mRetryCount;

    public MeshUpgradingPage() { }

    public static MeshUpgradingPage newInstance() {
        return new MeshUpgradingPage();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_upgrading, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        header1.setText(R.string.header_portal_upgrading);
        header2.setText(R.string.header_one_time_mandatory_update);
        button1.setText(R.string.caption_help_button);
        button2.setText(R.string.caption_home_button);
        button2.setVisibility(View.VISIBLE);
        complete.setVisibility(View.GONE);
        // The same setting, undivided, sets the deadline in onResume, so the bar reaches 100%
        // exactly when the countdown reaches zero.
        mTimeoutPerPercent =
                Config.getInstance().getIntData(Config.PREF_SETTINGS_UPGRADE_TIMEOUT, Config.DEF_UPGRADE_TIMEOUT)/100f;

        return rootView;
    }

    @OnClick(R.id.button_1)
    public void onClick_HelpButton() {
        PageController.toHelpPage(mActivity);
    }

    @OnClick(R.id.button_2)
    public void onClick_HomeButton() {
        // Remember that the mesh upgrade is still in progress.
        Config.getInstance().setStringData(Config.PREF_MESH_UPGRADING, "upgrading");
        // Opens the admin home for the saved network matching the configured bda; the flag set
        // above is cleared again in onResume when this page is shown again.
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on for the whole wait; onPause clears the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears the flag the Home button sets, since the page is showing again.
        Config.getInstance().setStringData(Config.PREF_MESH_UPGRADING, "");

        // A selected portal is required; otherwise go locate one.
        if (Config.getInstance().getSelectedPortal() != null &&
                Config.getInstance().getRWUnique() != null) {
            resetSelectedPortalFromHome();
            Portal portal = Config.getInstance().getSelectedPortal();
            if (portal != null) {
                mPortalHelper = PortalHelper.newInstance(portal);

                // The id may come back null or empty here; updateProgress and rCheckUpgradeStatus
                // then fetch it through getAgentId.
                mAgentId = mActivity.getAgentId(portal.getBluetoothDevice().getAddress());
                mPortal = portal;

                // Only the first resume sets the deadline; later resumes keep the earlier value.
                if (mExpiredtime == 0) {
                    mExpiredtime = System.currentTimeMillis() +
                            Config.getInstance().getIntData(Config.PREF_SETTINGS_UPGRADE_TIMEOUT, Config.DEF_UPGRADE_TIMEOUT);
                }
                mTimer = new Timer();
                mTask = new CountDownTask();
                // First tick runs at once, then every 1000 ms. A new Timer and task are made on
                // every resume because onPause cancels them and a cancelled Timer or TimerTask
                // cannot be scheduled again.
                mTimer.schedule(mTask, 0, 1000);
                mHandler.post(rCheckUpgradeStatus);
            }

            mActivity.enableToolbar(false, 0, null);
        } else {
            PageController.toLocatingPortalPage(mActivity);
        }
    }

    private void resetSelectedPortalFromHome() { }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if ( mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if ( mTimer != null ) {
            mTimer.cancel();
            mTimer = null;
        }
        // Drops any delayed status check so none fires while paused; mExpiredtime is kept for the
        // next resume.
        mHandler.removeCallbacks(rCheckUpgradeStatus);
        if (mPortalAdvMonitor != null) {
            mPortalAdvMonitor.cancel();
        }
    }

    /**
     * Runs on the main thread with the remaining milliseconds. At or below zero it marks time up,
     * stops polling and starts the final check, fetching the agent id first when it is unknown; it
     * then clamps to zero and redraws the countdown and bar.
     */
    private void updateProgress(long timeout) {
        if (!isDestroyed) {
            complete.setVisibility(View.GONE);
            if (timeout <= 0) {
                mIsTimeUp = true;
                mHandler.removeCallbacks(rCheckUpgradeStatus);
                timeout = 0;
                DialogUtils.showWaiting(mActivity, false);
                if (android.text.TextUtils.isEmpty(mAgentId)) {
                    mRetryCount = 3;
                    getAgentId(true);
                } else {
                    checkDeviceSupportMesh();
                }
            }
            // Formatting the span as a UTC time yields its minutes and seconds, for example 125000
            // ms shows 02:05.
            Date dates = new Date(timeout);
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String times = sdf.format(dates);
            countdown.setText(times);

            // With 6000 ms per percent, 150000 ms left gives 25 unfinished, so 75% is shown; at 0
            // it shows 100%.
            float fUnFinishPercent = timeout / mTimeoutPerPercent;
            int nFinishPercent = 100 - (int)fUnFinishPercent;
            progress.setText(nFinishPercent + "%");
            progressBar.setProgress(nFinishPercent);
        }
    }

    /**
     * Requests the portal's manager status and keeps the AgentId of the first listed agent. The
     * callbacks switch to the UI thread; each failure spends one of mRetryCount and asks again,
     * and once it reaches 0 the flag decides: true opens the fail page, false closes the channel
     * and polls again after 30 seconds.
     */
    private void getAgentId(final boolean checkSupportMesh) {
        if (mPortalHelper != null) {
            mPortalHelper.getRWStatus(new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Timber.i("getRWStatus: %s", resp);
                            //parse the response to get the agentId
                            Gson gson = Utils.createTypedGson();

                            LocalMsgResp<ManagerStatusResp> managerStatusResp = gson.fromJson(
                                    resp, Methods.MANAGER_STATUS_RESP_TYPE);

                            // A missing Result or ManagerStatus, or an empty agent list, counts as
                            // a failed attempt.
                            if (managerStatusResp.Result != null &&
                                    managerStatusResp.Result.ManagerStatus != null &&
                                    managerStatusResp.Result.ManagerStatus.AgentList.size() > 0) {
                                try {
                                    mAgentId = managerStatusResp.Result.ManagerStatus.AgentList.
                                            get(0).AgentId;

                                    // The true flag comes from the time-up path, which goes
                                    // straight on to the final mesh check.
                                    if (checkSupportMesh) {
                                        checkDeviceSupportMesh();
                                    } else {
                                        // The channel is closed before polling resumes; a blank id
                                        // delays the next check by 30 seconds, otherwise it runs
                                        // at once.
                                        mPortal.closeSmdsChannel();
                                        if (StringUtils.isBlank(mAgentId)) {
                                            mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                        } else {
                                            mHandler.post(rCheckUpgradeStatus);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Exceptions from reading the agent or from the follow-up
                                    // calls are retried the same way as an empty response.
                                    Timber.e("Fail to get AgentID.\n" + ex.toString());
                                    if (mRetryCount <= 0) {
                                        DialogUtils.dismiss();
                                        if (checkSupportMesh) {
                                            PageController.toUpgradeFailPage(mActivity, true);
                                        } else {
                                            mPortal.closeSmdsChannel();
                                            mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                        }
                                    } else {
                                        mRetryCount--;
                                        getAgentId(checkSupportMesh);
                                    }
                                }
                            } else {
                                Timber.e("Fail to get AgentID.");
                                if (mRetryCount <= 0) {
                                    DialogUtils.dismiss();
                                    if (checkSupportMesh) {
                                        PageController.toUpgradeFailPage(mActivity, true);
                                    } else {
                                        mPortal.closeSmdsChannel();
                                        mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                    }
                                } else {
                                    mRetryCount--;
                                    getAgentId(checkSupportMesh);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String err) {
                    // A delivery failure takes the same retry path as a bad response.
                    Timber.e("Fail to deliver manage.status");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRetryCount <= 0) {
                                DialogUtils.dismiss();
                                if (checkSupportMesh) {
                                    PageController.toUpgradeFailPage(mActivity, true);
                                } else {
                                    mPortal.closeSmdsChannel();
                                    mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                }
                            } else {
                                mRetryCount--;
                                getAgentId(checkSupportMesh);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Main-thread status poll. It does nothing once time is up or while stopped; otherwise it
     * replaces any running advertisement monitor with a new one for the portal's address, and the
     * monitor's report decides whether to poll again in 30 seconds or go on to the agent and
     * feature checks.
     */
    private Runnable rCheckUpgradeStatus = new Runnable() {
        @Override
        public void run() {
            if (mIsTimeUp) {
                Timber.i("rCheckUpgradeStatus mIsTimeUp");
            } else if (mIsStop) {
                Timber.i("rCheckUpgradeStatus mIsStop");
            } else {
                mPortal.closeSmdsChannel();
                // Cancelling the earlier monitor keeps at most one listening at a time.
                if (mPortalAdvMonitor != null) {
                    mPortalAdvMonitor.cancel();
                }
                mPortalAdvMonitor = PortalAdvMonitor.newInstance(
                        mPortal.getBluetoothDevice().getAddress(),
                        new PortalAdvMonitor.Listener() {
                            @Override
                            public void onChanged(int nStatus) {
                                // Each report ends its monitor and clears queued checks, so only
                                // the single re-post below stays pending.
                                if (mPortalAdvMonitor != null) {
                                    mPortalAdvMonitor.cancel();
                                }

                                mHandler.removeCallbacks(rCheckUpgradeStatus);
                                // Bits are tested in this order: 0x08 set, 0x04 set, or 0x02 clear
                                // each wait 30 seconds. For example 0x0A waits because 0x08 is
                                // set, while 0x02 alone goes on to the agent check.
                                if ((nStatus & 0x08) != 0) {
                                    // Agent upgrading
                                    Timber.i("Agent is upgrading, check again after 30 seconds.");
                                    mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                } else if ((nStatus & 0x04) != 0) {
                                    // Redwood is upgrading
                                    Timber.i("Redwood is upgrading, check again after 30 seconds.");
                                    mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                } else if ((nStatus & 0x02) == 0) {
                                    // Not connected to cloud, check again later.
                                    Timber.i("Not connect to cloud, check again after 30 seconds.");
                                    mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                } else {
                                    // Fetching with the false flag makes failures fall back to the
                                    // 30-second poll instead of the fail page.
                                    if (android.text.TextUtils.isEmpty(mAgentId)) {
                                        Timber.i("agentId is empty, get agentId.");
                                        mRetryCount = 3;
                                        getAgentId(false);
                                    } else {
                                        Timber.i("check manager/agent mesh suppport.");
                                        // isFeatureSupport runs off the main thread; its result
                                        // comes back on the main thread in onPostExecute.
                                        AsyncTask<Void, Integer, Integer> asyncTask =
                                                new AsyncTask<Void, Integer, Integer>() {
                                            @Override
                                            protected Integer doInBackground(Void... params) {
                                                return mPortalHelper.isFeatureSupport(
                                                        mAgentId,
                                                        1);
                                            }
                                            @Override
                                            protected void onPostExecute(Integer mode) {
                                                Timber.i("isFeatureSupport mode = " + mode);
                                                // Any mode other than 0, including an error result,
                                                // waits and polls again.
                                                if (mode != 0) {
                                                    // Remote agent does not support mesh
                                                    Timber.i("not support mesh, " +
                                                            "check again after 30 seconds.");
                                                    mHandler.postDelayed(rCheckUpgradeStatus, 30000);
                                                } else {
                                                    Timber.i("All ready, go to upgraded page.");
                                                    // Moving the deadline to now and passing 0 sends the
                                                    // page through the same time-up path the countdown
                                                    // would take, which runs checkDeviceSupportMesh.
                                                    mExpiredtime = System.currentTimeMillis();
                                                    updateProgress(0);
                                                }
                                            }
                                        };
                                        asyncTask.execute();
                                    }
                                }
                            }
                        });

                mPortalAdvMonitor.start();
            }
        }
    };

    /**
     * Final check after time is up. In the background it asks isFeatureSupport up to five times,
     * sleeping 5 seconds after each -1, so it can take about 25 seconds; the last result, -1 if
     * every try failed, goes to onPostExecute.
     */
    private void checkDeviceSupportMesh() {
        AsyncTask<Void, Integer, Integer> asyncTask =
                new AsyncTask<Void, Integer, Integer>(){
                    @Override
                    protected Integer doInBackground(Void... params) {
                        int nIndex = 0;
                        int nRetryCount = 5;
                        int mode = -1;
                        while (nIndex < nRetryCount){
                            mode = mPortalHelper.isFeatureSupport(
                                    mAgentId, 1);
                            if (mode != -1) {
                                break;
                            } else {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            nIndex++;
                        }
                        return mode;
                    }

                    @Override
                    protected void onPostExecute(Integer mode) {
                        // The waiting dialog is dismissed on every outcome; only mode 0 on a live
                        // page shows the completion text, and any other result leaves it hidden.
                        DialogUtils.dismiss();
                        if ( !isDestroyed && mode == 0) {
                            complete.setVisibility(View.VISIBLE);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                }
            }
        };
        asyncTask.execute();
    }
}
