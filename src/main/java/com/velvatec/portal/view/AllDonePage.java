/*
 * A setup-finished screen shows the configured wireless name and a home button that opens the
 * admin home page for the network matching the stored bda. If that network is not yet in the
 * cached config, it shows a waiting dialog and queues a network-info fetch. It navigates home on
 * both success and failure of that fetch. After a successful fetch that finds the network, it also
 * sends a web UI status request for the master portal and records the outcome in a config flag.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PostWebUIReq;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.razer.wifi.R;

import timber.log.Timber;

public class AllDonePage extends PageBase {

    @BindView(R.id.network_ssid)
    TextView networkSsid;

    /**
     * Set only through newInstance; onCreateView reads them to pick the name to display.
     */
    private String mAp5gName;
    private String mAp2gName;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public static AllDonePage newInstance(String ap2gName, String ap5gName) {

        AllDonePage fragment = new AllDonePage();
        // Settings
        fragment.mAp2gName = ap2gName;
        fragment.mAp5gName = ap5gName;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_all_done, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Prefers mAp5gName and falls back to mAp2gName only when the former is null.
        networkSsid.setText(mAp5gName == null ? mAp2gName : mAp5gName);

        long curTime = System.currentTimeMillis();
        long setupStart = mActivity.getOnboardStartTime();
        // A start time of zero or less skips the calculation; otherwise integer division gives
        // whole seconds, e.g. 90500 ms elapsed yields 90.
        if (setupStart > 0) {
            long setupTime = (curTime - setupStart) / 1000;
        }

        return view;
    }

    @OnClick(R.id.button_home)
    public void onClick_NextButton() {

        Config cfg = Config.getInstance();
        // Looks in the cached config first, so the fetch below happens only when that cache has no
        // entry for the current bda.
        Network network = cfg.getNetworks().getNetworkByBda(cfg.getbda());

        if (network != null) {
            PageController.toAdminHomePage(mActivity, network);
        } else {
            Timber.i("[AllDonePage] no network information, get net info.");
            getNetworkInfo();
        }
    }

    private void getNetworkInfo() {
        // Dismissed in both onSuccess and onFail below, so every outcome of the task closes it.
        DialogUtils.showWaiting(mActivity, false);
        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(final NetInfo netInfo) {
                Timber.i("[AllDonePage] getNetworkInfo onSuccess.");
                // The dialog and page navigation touch views, so this work is posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                        Network network = netInfo.getNetworkByBda(Config.getInstance().getbda());
                        // Navigation happens even when no network matches, with a null network;
                        // the web UI sync needs a portal, so it runs only for a match.
                        PageController.toAdminHomePage(mActivity, network);
                        if (network != null) {
                            syncWebUI(network.getMasterPortal());
                        }
                    }
                });
            }

            @Override
            public boolean callBackOnFail () {
                // Answers true here; onFail below is what dismisses the dialog and leaves the page
                // when the fetch fails.
                return true;
            }

            @Override
            public void onFail(int status, RespBase resp) {
                Timber.i("[AllDonePage] getNetworkInfo onFail.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                        // Goes home with no network so the user is not left on this page after a
                        // failed fetch.
                        PageController.toAdminHomePage(mActivity, null);
                    }
                });
            }
        });
    }

    private void syncWebUI(Portal portal) {
        Timber.i("[AllDonePage] syncWebUI");
        // An exception here, such as a null portal or an empty access point list at get(0), is
        // only logged and leaves the WebUISync flag unchanged.
        try {
            PostWebUIReq postWebUIReq = new PostWebUIReq();
            postWebUIReq.ManagerId = portal.getRedmac();
            // Only the first access point's id is sent.
            postWebUIReq.ApId = ((AccessPoint) portal.getAccessPoints().get(0)).getApId().toString();
            postWebUIReq.Status = true;

            CloudSvc.getInstance().setWebGUI(postWebUIReq, new CloudSvc.OnResultListener<RespBase>() {
                @Override
                public void onSuccess(int status, final RespBase result) {
                    Timber.i("[AllDonePage] syncWebUI successfully.");
                    // Success clears the flag and an error sets it, so it stays true only after a
                    // failed attempt.
                    Config.getInstance().setWebUISync(false);
                }

                @Override
                public void onError(int status, RespBase resp) {
                    Timber.e("[AllDonePage] syncWebUI Failed!!!.(status=%d)", status);
                    Config.getInstance().setWebUISync(true);
                }
            });
        } catch (Exception e) {
            Timber.e("[AllDonePage] syncWebUI, occur exception e = "+ e);
        }
    }
}
