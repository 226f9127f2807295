/*
 * Troubleshooter step that sends a PutUserDC request carrying the previous redirect URL and then
 * obtains a new session token. The begin button is enabled only while the near-router box is
 * ticked. It shows a waiting dialog and calls updateDC. On success, user data is cleared, and
 * updateToken refreshes the account access token on a background thread and exchanges it through
 * getToken; it then stores the returned token, public key and credentials, and gotoResetPage picks
 * the next page. Any failure dismisses the dialog and shows a persistent snackbar whose retry
 * starts again from updateDC.
 */
package com.velvatec.portal.view;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.velvatec.libcore.lbs.MyLocManager;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.SmdsCredentials;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PutUserDC;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenReq;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.common.TypefacedButton;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.Utils;

import java.util.UUID;

import pl.tajchert.nammu.Nammu;

import timber.log.Timber;

public class TroubleShooterNewRegionPage extends PageBase {
    @BindView(R.id.img_setup_image)
    ImageView imgSetupImage;

    @BindView(R.id.btn_setup1)
    TypefacedButton btnSetup1;

    @BindView(R.id.chk_near_router)
    CheckBox chkNearRouter;

    @BindView(R.id.txt_setup_header)
    TypefacedTextView txtSetupHeader;

    @BindView(R.id.txt_setup_desc)
    TextView txtSetupDesc;

    public static TroubleShooterNewRegionPage newInstance() {
        TroubleShooterNewRegionPage fragment = new TroubleShooterNewRegionPage();

        return fragment;
    }

    /**
     * Held as a field so the snackbar's own retry listener can dismiss it; each call to retry
     * replaces it with a new snackbar.
     */
    private android.support.design.widget.Snackbar retrySnackBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_setup_page_tpl3, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // text
        txtSetupHeader.setText(R.string.region_setup_title);
        txtSetupDesc.setText(R.string.region_setup);
        btnSetup1.setText(R.string.region_setup_begin_setup);
        imgSetupImage.setImageResource(R.drawable.ic_region);
        chkNearRouter.setVisibility(View.VISIBLE);
        // Begin stays disabled until the near-router box is ticked, and onNearRouterCheckChanged
        // then copies the box state onto it.
        btnSetup1.setEnabled(false);

        mActivity.enableToolbar(false, 0, null, false);
        mActivity.enableDrawer(false, null);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @OnClick({R.id.btn_setup1, R.id.btn_setup2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setup1:
                onBeginSetupClick();
                break;
            case R.id.btn_setup2:
                onCancelClick();
                break;
            default:
                break;
        }
    }

    @OnCheckedChanged(R.id.chk_near_router)
    public void onNearRouterCheckChanged(boolean isChecked) {
        btnSetup1.setEnabled(isChecked);
    }

    private void onBeginSetupClick() {
        // The waiting dialog stays up through updateDC, the token refresh and getToken; every
        // failure path and gotoResetPage dismiss it.
        DialogUtils.showWaiting(mActivity, false);
        updateDC();
    }

    private void updateDC() {
        // Cleared so that this request goes to this region's service, and put back if it fails,
        // so that a retry sends it again.
        final String strRedirect = Config.getInstance().getRedirectUrl();
        Config.getInstance().setRedirectUrl(null);

        PutUserDC req = new PutUserDC();
        // The request carries the URL that was in effect before clearing, as read into
        // strRedirect.
        req.old_dc_url = strRedirect;
        CloudSvc.getInstance().updateDC(req, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                Timber.i("[TroubleShooterNewRegionPage] updateDC onSuccess, clear user data.");
                // User data is cleared only after the server accepts the change; updateToken then
                // fetches a fresh token and credentials.
                Config.getInstance().clearUserData();
                updateToken();
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[TroubleShooterNewRegionPage] updateDC onError.");
                Config.getInstance().setRedirectUrl(strRedirect);
                DialogUtils.dismiss();
                retry();
            }
        });
    }

    private void updateToken() {
        // Refreshing the access token may block on the network, so it runs off the UI thread. The
        // task returns either the token string or the caught exception, so that onPostExecute,
        // which runs on the UI thread, can branch on the type of the result.
        AsyncTask<String, String, Object> task = new AsyncTask<String, String, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                SynapseAuthenticationModel modelCache = ModelCache.getInstance(mActivity).getAuthenticationModel();
                Object o;
                try {
                    o = modelCache.refreshAndGetAccessToken();
                } catch (Exception e) {
                    o = e;
                }

                return o;
            }

            @Override
            protected void onPostExecute(Object returnValue) {
                super.onPostExecute(returnValue);

                // Only a String result continues. A null result, either named exception type or
                // any other exception falls through to the retry snackbar.
                if (returnValue != null && returnValue instanceof String) {
                    String razerToken = (String) returnValue;
                    UUID did = Config.getInstance().getDeviceId();

                    // The refreshed access token and this install's device id make up the request
                    // for a new session token.
                    PostUserRegGetTokenReq req = PostUserRegGetTokenReq.createRazerAccount(did, razerToken);
                    CloudSvc.getInstance().getToken(req, new CloudSvc.OnResultListener<PostUserRegGetTokenResp>() {
                        @Override
                        public void onSuccess(int status, final PostUserRegGetTokenResp getTokenResult) {
                            Timber.i("[TroubleShooterNewRegionPage] getToken onSuccess.");
                            // The writes and the navigation in gotoResetPage are posted to the UI
                            // thread, whichever thread delivers the result.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String mToken = getTokenResult.Token;
                                    Config.getInstance().setToken(mToken);
                                    Config.getInstance().setPubKey(getTokenResult.PublicKey);
                                    // The shared credentials object is updated in place with the
                                    // new user id and session key rather than replaced.
                                    SmdsCredentials cred = Data.getInstance().getCredentials();
                                    cred.updateUserId(getTokenResult.UserId);
                                    cred.updateSessionKey(getTokenResult.SessionKey);

                                    Timber.i("[TroubleShooterNewRegionPage] getToken onSuccess, query net/info.");
                                    gotoResetPage();
                                }
                            });
                        }

                        @Override
                        public void onError(int status, RespBase resp) {
                            DialogUtils.dismiss();
                            retry();
                        }
                    });

                } else if (returnValue instanceof InvalidRefreshTokenException) {
                    DialogUtils.dismiss();
                    retry();
                } else if (returnValue instanceof NotLoggedInException) {
                    DialogUtils.dismiss();
                    retry();
                } else {
                    DialogUtils.dismiss();
                    retry();
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Can be called from any thread because it posts to the UI thread. Each call builds and shows
     * a new persistent snackbar whose action restarts the whole flow at updateDC, even when the
     * failure came from the token step.
     */
    public void retry() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retrySnackBar = Utils.createNoNetworkSnackbarPersistentWithRetry(mActivity, mActivity.getViewRoot(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Timber.i("[TroubleShooterNewRegionPage] retrySnackBar onClick.");
                        updateDC();
                        // Dismissed after updateDC has been started, so a further failure shows a
                        // fresh snackbar from retry.
                        retrySnackBar.dismiss();
                    }
                });

                retrySnackBar.show();
            }

        });
    }

    private void gotoResetPage() {
        DialogUtils.dismiss();

        // Example: with permission held and location on, the flow goes straight to the reset page.
        // A missing permission or location off, in any mix, leads to the location page, which
        // forwards to the reset page once both hold.
        boolean hasLocationPermission = Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);

        if (hasLocationPermission&&isLocOn) {
            PageController.toTroubleShooterResetPage(mActivity);
        } else {
            PageController.toTroubleShooterLocationPage(mActivity);
        }

    }

    private void onCancelClick() {
        Config config = Config.getInstance();
        // Looks up the saved network by the configured bda so that the admin home page opens on
        // it.
        Network network = config.getNetworks().getNetworkByBda(config.getbda());

        PageController.toAdminHomePage(mActivity, network);
    }
}
