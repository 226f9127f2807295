/*
 * Runs once per page instance when it first starts: it shows a waiting dialog, makes sure the app
 * holds a cloud token, refreshes the network list, then replaces itself with the next page. The
 * token lookup runs on an AsyncTask pool thread and the cloud calls answer through listeners. Each
 * result is posted back to the UI thread before Config, the stored credentials or the page stack
 * are touched. Config is the shared state: the token saved here lets later starts go straight to
 * the network refresh.
 */
package com.velvatec.portal.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.SmdsCredentials;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenReq;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.tallavik.cux.model.ModelCache;

import timber.log.Timber;

/**
 * The first page after sign-in. Without a cloud token it gets one for the signed-in account, the
 * way the region troubleshooter does. It then reads the user's networks from the cloud and moves
 * on: to the home page of the selected network (else the admin network), or to setup when the
 * user has none.
 */
public class LandingPage extends PageBase {

    /**
     * Guards against a second onStart, for example after returning from the background, which
     * would otherwise repeat the requests and navigate twice.
     */
    private boolean mStarted;

    public static LandingPage newInstance() {
        LandingPage page = new LandingPage();
        page.mNeedLocPermission = false;
        page.mNeedbtlocwifi = false;
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity.enableToolbar(false, 0, null);
        // The page needs no content of its own because the waiting dialog covers it.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mStarted) {
            return;
        }
        mStarted = true;
        // Each handler below ends in showFirstPage, which dismisses this dialog.
        DialogUtils.showWaiting(mActivity, false);
        if (StringUtils.isBlank(Config.getInstance().getToken())) {
            requestToken();
        } else {
            updateNetworks();
        }
    }

    private void requestToken() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return ModelCache.getInstance(mActivity).getAuthenticationModel().refreshAndGetAccessToken();
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object returnValue) {
                if (!(returnValue instanceof String)) {
                    Timber.e("[LandingPage] no account token: %s", returnValue);
                    showFirstPage(null);
                    return;
                }
                // The account token and the device id are exchanged for the cloud token, public
                // key, user id and session key used below.
                PostUserRegGetTokenReq req = PostUserRegGetTokenReq.createRazerAccount(Config.getInstance().getDeviceId(), (String) returnValue);
                CloudSvc.getInstance().getToken(req, new CloudSvc.OnResultListener<PostUserRegGetTokenResp>() {
                    @Override
                    public void onSuccess(int status, final PostUserRegGetTokenResp result) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // These are saved before the network refresh starts, so a later
                                // start of this page finds a token and skips this exchange.
                                Config.getInstance().setToken(result.Token);
                                Config.getInstance().setPubKey(result.PublicKey);
                                SmdsCredentials cred = Data.getInstance().getCredentials();
                                cred.updateUserId(result.UserId);
                                cred.updateSessionKey(result.SessionKey);
                                updateNetworks();
                            }
                        });
                    }

                    @Override
                    public void onError(int status, RespBase resp) {
                        // The failure is not retried; the null list leads to the setup page.
                        Timber.e("[LandingPage] getToken onError, status : " + status);
                        showFirstPage(null);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateNetworks() {
        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public boolean callBackOnFail() {
                return true;
            }

            @Override
            public void onSuccess(NetInfo netInfo) {
                showFirstPage(new NetInfo(netInfo));
            }

            @Override
            public void onFail(int status, RespBase resp) {
                // Offline: the networks stored from the last refresh decide.
                showFirstPage(Config.getInstance().getNetworks());
            }
        });
    }

    /**
     * Picks the network whose id matches Config's bda, else the admin network. With no list, or
     * with neither match, it goes to the manual setup page; for example, a failed token exchange
     * passes null and ends on setup.
     */
    private void showFirstPage(final NetInfo netInfo) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed before the checks so the dialog never outlives a page that was closed
                // or left in the meantime.
                DialogUtils.dismiss();
                // Navigation is skipped if the page was destroyed or another page became active
                // while the requests ran.
                if (isDestroyed || PageController.getActivePage() != LandingPage.this) {
                    return;
                }
                Network network = null;
                if (netInfo != null) {
                    network = netInfo.getNetworkByBda(Config.getInstance().getbda());
                    if (network == null) {
                        network = netInfo.getAdminNetwork();
                    }
                }
                if (network == null) {
                    Timber.i("[LandingPage] no network, setup.");
                    PageController.toManualPage(mActivity);
                    return;
                }
                // The traffic-management pages read the selected router from here.
                SharedPrefMgr.saveSharedPref(mActivity, "SpfsBoxSelectedSSN", network.getMasterPortal().getRedmac(), "SpfsCategory");
                PageController.toAdminHomePage(mActivity, network);
            }
        });
    }
}
