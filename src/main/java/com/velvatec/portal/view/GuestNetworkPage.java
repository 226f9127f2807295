/*
 * Lets the user create a guest Wi-Fi network on the master portal of the currently selected
 * network, then waits until the router reports it. onViewCreated looks up the network and portal
 * from Config and shows the channels of the 2.4 GHz and 5 GHz WLAN access points. The toolbar Save
 * button runs saveGuestNetwork, which validates the input, rejects an SSID already used on the
 * portal, and sends a create request through CloudSvc. When the cloud accepts the request,
 * checkNetworkInfo starts the Runnable mRefreshNetworkInfo, which repeatedly asks NetInfoProvider
 * for fresh data until a guest access point with the entered SSID and password appears or the
 * retries run out. mRetryTime, mHandler and mSavedSuccess are shared across these steps, and
 * onResume and onDestroyView finish or cancel the flow when the page was stopped or torn down.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.CreateGuestNetworkReq;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.Validator;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Page to create a guest network
 */
public class GuestNetworkPage  extends PageBase
{
    public static GuestNetworkPage newInstance() {
        return new GuestNetworkPage();
    }

    @BindView(R.id.ssid_edit) EditText ssidEditView;
    @BindView(R.id.password_edit) EditText passwordEditView;
    @BindView(R.id.show_password_button) ImageView showPasswordButton;

    @BindView(R.id.channel_2g_text) TextView channel2GTextView;
    @BindView(R.id.channel_5g_text) TextView channel5GTextView;

    private Network mNetwork;

    private Portal mPortal;

    /**
     * Counts down the polls left in the current confirmation run; checkNetworkInfo sets it before
     * polling starts, and every poll, successful or failed, takes one off.
     */
    private int mRetryTime = 10;
    /**
     * Bound to the main looper, so every scheduled poll of mRefreshNetworkInfo starts on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when the guest network is confirmed while the page is stopped; in that case navigating
     * back is skipped, and onResume does it later.
     */
    private boolean mSavedSuccess = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.guest_network_page, container, false);

        // Now bind the Fragment
        mUnbinder = ButterKnife.bind(this, view);
        String title = this.getString(R.string.guest_network);

        mActivity.enableToolbar(true, 1, title);
        // Save lives in the toolbar rather than in the page layout, so this listener is the only
        // entry to saveGuestNetwork.
        mActivity.showApplyButton(true, getString(R.string.save), new ToolbarView.ApplyButtonListener() {
            @Override
            public void onPress() {
                saveGuestNetwork();
            }
        });
        mActivity.enableToolbarDarkStyle(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a confirmation that arrived while the page was stopped by doing the deferred
        // back navigation now.
        if (mSavedSuccess)
        {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending poll so that none fires after the views are unbound; a request
        // already handed to NetInfoProvider can still call back, which is why its handlers check
        // isDestroyed.
        mHandler.removeCallbacks(mRefreshNetworkInfo);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Config config = Config.getInstance();
        // Picks the network whose bda matches the one stored in Config; the result may be null.
        mNetwork = config.getNetworks().getNetworkByBda(config.getbda());

        mSavedSuccess = false;

        // Without a master portal holding at least one access point, mPortal stays null and the
        // channel labels keep their layout text; saveGuestNetwork then reports a failure instead
        // of sending anything.
        if (mNetwork == null || mNetwork.getMasterPortal() == null || mNetwork.getMasterPortal().getAccessPoints().size() <= 0) {
            return;
        }

        mPortal = mNetwork.getMasterPortal();

        // Show the channel of each band
        AccessPoint ap24G = mPortal.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN);
        // Each band's channel is shown only if the portal has a WLAN access point on that band.
        if (ap24G != null) {
            channel2GTextView.setText(String.valueOf(ap24G.getChannel()));
        }

        AccessPoint ap5G = mPortal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        if (ap5G != null) {
            channel5GTextView.setText(String.valueOf(ap5G.getChannel()));
        }
    }

    @OnClick(R.id.show_password_button)
    void onClick_ShowPassword() {
        TransformationMethod textTM = HideReturnsTransformationMethod.getInstance();
        TransformationMethod pwdTM = PasswordTransformationMethod.getInstance();
        // HideReturnsTransformationMethod means the password is currently shown, so a tap masks
        // it; any other state, including whatever the layout starts with, becomes visible.
        if (passwordEditView.getTransformationMethod() == textTM) {
            passwordEditView.setTransformationMethod(pwdTM);
        }
        else {
            passwordEditView.setTransformationMethod(textTM);
        }

        // The icon follows the new state: eye while the password is shown, eye_off while it is
        // masked.
        showPasswordButton.setImageResource(passwordEditView.getTransformationMethod() == textTM ?
                R.drawable.eye :
                R.drawable.eye_off);
    }

    private void saveGuestNetwork() {

        if (isDestroyed) {
            return;
        }

        hideKeyboard();
        // Cleared so that an earlier success cannot trigger a back navigation in onResume while
        // this new attempt is still running.
        mSavedSuccess = false;

        // The SSID is trimmed but the password is kept exactly as typed; the poll reads both
        // fields the same way, so the comparison there matches what was sent.
        final String ssid = ssidEditView.getText().toString().trim();
        final String pw   = passwordEditView.getText().toString();
        if (!Validator.validateSsid(ssid)) {
            Snackbar.make(ssidEditView, getString(R.string.dialog_invalid_ssid, ssid), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!Validator.validateWpa2Password(pw)) {
            Snackbar.make(passwordEditView, getString(R.string.invalid_password_message), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // mPortal is null when onViewCreated found no usable master portal, so there is no target
        // for the request.
        if (mPortal == null) {
            Snackbar.make(passwordEditView, getString(R.string.failed_add_guest_message), Snackbar.LENGTH_SHORT).show();
            return;
        }

        List<AccessPoint> accessPoints = mPortal.getAccessPoints();
        if (accessPoints != null) {

            // The new SSID must differ from every existing access point SSID on the portal,
            // compared with case-sensitive equals; the first match shows a warning and aborts.
            for (AccessPoint ap : accessPoints) {
                if (ssid.equals(ap.getSsid())) {
                    DialogUtils.showInfoDialog(mActivity,
                            getString(R.string.dialog_title_warning),
                            getString(R.string.ssid_must_be_different_with_others),
                            "",
                            null);
                    return;
                }
            }
        }

        // The waiting dialog stays up through the whole confirmation; only a cloud error, the end
        // of polling, or the page being destroyed dismisses it.
        DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);

        // The request carries the new SSID and password plus the portal's getRedmac value.
        CreateGuestNetworkReq req = CreateGuestNetworkReq.create(ssid, pw, mPortal.getRedmac());
        CloudSvc.getInstance().createGuestNetwork(req, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                Timber.i("save the guest network successfully.");
                // Acceptance by the cloud does not show that the router has applied the network,
                // so polling confirms it before the page closes.
                checkNetworkInfo();
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("Failed to save the guest network. (status=%d)", status);
                DialogUtils.dismiss();

                // The error dialog is posted to the UI thread and shown only while the page is not
                // stopped; a stopped page drops it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsStop) {
                            DialogUtils.showInfoDialog(mActivity,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_save_guest_network_failed),
                                    "",
                                    null);
                        }
                    }
                });
            }
        });
    }

    private void checkNetworkInfo() {

        // Twelve polls: the first after 30 seconds and 11 more at 10-second gaps, so failure is
        // reported after about 30 + 11 × 10 = 140 seconds.
        mRetryTime = 12;
        mHandler.removeCallbacks(mRefreshNetworkInfo); // Make sure that only one refresh tasks is alive.
        mHandler.postDelayed(mRefreshNetworkInfo, 30 * 1000);  // wait a while to check the new network information.
    }

    /**
     * One confirmation poll: it queues a NetInfoProvider task whose handlers either end the run or
     * reschedule this same Runnable.
     */
    private Runnable mRefreshNetworkInfo = new Runnable() {
        @Override
        public void run() 
        {
            NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
                @Override
                public void onSuccess(NetInfo newNetInfo) 
                {
                    // The page is gone, so only the waiting dialog is cleared, and no further poll
                    // is scheduled.
                    if (isDestroyed)
                    {
                        DialogUtils.dismiss();
                        return;
                    }
                    boolean isAdded = false;
                    Network curNetwork = newNetInfo.getNetworkByBda(Config.getInstance().getbda());
                    // Uses the same validity checks as onViewCreated, applied to the freshly
                    // fetched data.
                    if (curNetwork != null && curNetwork.getMasterPortal() != null && curNetwork.getMasterPortal().getAccessPoints().size() > 0) 
                    {
                        Portal portal = curNetwork.getMasterPortal();
                        List<AccessPoint> accessPointList = portal.getAccessPoints();

                        // Only a TYPE_GUEST access point whose SSID and password equal the current
                        // field values counts as added; the loop stops at the first such match.
                        for(AccessPoint as : accessPointList) 
                        {
                            if (as.getType() != AccessPoint.TYPE_GUEST) 
                            {
                                continue;
                            }

                            // The fields are read at poll time, so any text edited during the wait
                            // changes what counts as a match.
                            if (!as.getSsid().equals(ssidEditView.getText().toString().trim())
                                || !as.getPassword().equals(passwordEditView.getText().toString())) 
                            {
                                continue;
                            }

                            isAdded = true;
                            break;
                        }
                    }

                    mRetryTime--;
                    // Polling ends when the network is confirmed or when this poll used the last
                    // retry.
                    if (mRetryTime <= 0 || isAdded) 
                    {
                        DialogUtils.dismiss();

                        final boolean finalIsAdded = isAdded;
                        mActivity.runOnUiThread(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                // A stopped page cannot navigate, so success is remembered in
                                // mSavedSuccess for onResume, and a failure is dropped without a
                                // dialog.
                                if (!mIsStop) 
                                {
                                    if (finalIsAdded) 
                                    {
                                        mActivity.onBackPressed();
                                    }
                                    else 
                                    {
                                        DialogUtils.showInfoDialog(mActivity,
                                                                    getString(R.string.dialog_title_error),
                                                                    getString(R.string.dialog_save_guest_network_failed),
                                                                    "",
                                                                    null);
                                    }
                                }
                                else if (finalIsAdded) 
                                {
                                    mSavedSuccess = true;
                                }
                            }
                        });
                    }
                    else 
                    {
                        // Removing first keeps at most one poll pending on the handler.
                        mHandler.removeCallbacks(mRefreshNetworkInfo); // Remove the pending refresh
                        mHandler.postDelayed(mRefreshNetworkInfo, 10 * 1000); // Refresh the network information after 10 seconds
                    }
                }

                @Override
                public boolean callBackOnFail() 
                {
                    return true;
                }

                @Override
                public void onFail(int errorCode, RespBase resp) 
                {
                    if (isDestroyed)
                    {
                        DialogUtils.dismiss();
                        return;
                    }
                    // A failed fetch uses a retry too, so failed and inconclusive polls share the
                    // same 12-poll budget.
                    mRetryTime--;
                    if (mRetryTime <= 0) 
                    {
                        DialogUtils.dismiss();
                        mActivity.runOnUiThread(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                if (!mIsStop) 
                                {
                                    DialogUtils.showInfoDialog(mActivity,
                                                                getString(R.string.dialog_title_error),
                                                                getString(R.string.dialog_save_guest_network_failed),
                                                                "",
                                                                null);
                                }
                            }
                        });

                    }
                    else 
                    {
                        mHandler.removeCallbacks(mRefreshNetworkInfo);
                        mHandler.postDelayed(mRefreshNetworkInfo, 10 * 1000);
                    }
                }
        });
        }
    };

    private void hideKeyboard() {

        // Hides the soft keyboard through the window token of this page's root view.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before returning true, so the keyboard does not stay open on leaving.
        hideKeyboard();
        return true;
    }
}
