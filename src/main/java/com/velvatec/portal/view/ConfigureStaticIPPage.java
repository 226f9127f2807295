/*
 * A page that collects a static IP address, netmask, gateway and DNS, checks their format, and
 * then commits them to the router with manager-status polls retried on a Handler. onResume shows a
 * waiting dialog and posts getManagerStatus, and getNetworkDone closes it. The confirm button
 * calls startApplyStatic only after every check passes. startCommitAsStatic polls status and then
 * calls commitAsStatic with a StaticParam built from the fields. getManagerStatusAfterSetNetwork
 * polls again and reports to backToPairing whether the cloud state reads connected. All phases
 * share the nRetryCount budget and mHandler.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.portal.Config;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.Validator;
import com.razer.wifi.R;

import timber.log.Timber;

public class ConfigureStaticIPPage extends ConfigureInternetTypeBasePage {
    @BindView(R.id.button_1)
    Button button1;
    @BindView(R.id.button_2)
    Button button2;
    @BindView(R.id.ip_edit)
    EditText ipEdit;
    @BindView(R.id.netmask_edit)
    EditText netmaskEdit;
    @BindView(R.id.gateway_edit)
    EditText gatewayEdit;
    @BindView(R.id.dns_edit)
    EditText dnsEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to container because the fragment manager attaches it, and the
        // Unbinder is kept for releasing the bindings.
        View rootView = inflater.inflate(R.layout.configure_static_ip, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.button_1)
    void onClick_Button1(){
        // Closing the keyboard before going back keeps it from staying open on the previous page.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        mActivity.onBackPressed();
    }

    @OnClick(R.id.button_2)
    void onClick_Button2(){
        // Here the keyboard closes before validation, so it is already gone when an error toast
        // appears.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        final String ip = ipEdit.getText().toString().trim();
        final String mask = netmaskEdit.getText().toString().trim();
        final String gate = gatewayEdit.getText().toString().trim();
        final String dns = dnsEdit.getText().toString().trim();
        if(TextUtils.isEmpty(ip)){
            Toast.makeText(mActivity,getString(R.string.ip_address_not_empty),Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mask)){
            Toast.makeText(mActivity,getString(R.string.netmask_not_empty),Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(gate)){
            Toast.makeText(mActivity,getString(R.string.gateway_not_empty),Toast.LENGTH_SHORT).show();
        }else{
            // Each format check returns on failure, so one tap shows at most one message. The
            // netmask, gateway and DNS all go through the same IP-address validator as the
            // address.
            if(!Validator.validateIPAddress(ip)){
                Toast.makeText(mActivity, getString(R.string.ip_address_not_valid),Toast.LENGTH_SHORT).show();
                return;
            }
            if(!Validator.validateIPAddress(mask)){
                Toast.makeText(mActivity, getString(R.string.netmask_not_valid),Toast.LENGTH_SHORT).show();
                return;
            }
            if(!Validator.validateIPAddress(gate)){
                Toast.makeText(mActivity, getString(R.string.gateway_not_valid),Toast.LENGTH_SHORT).show();
                return;
            }
            if(!Validator.validateIPAddress(dns)){
                Toast.makeText(mActivity, getString(R.string.dns_not_valid),Toast.LENGTH_SHORT).show();
                return;
            }
            startApplyStatic();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        DialogUtils.showWaiting(mActivity,false);
        // Resets the shared retry budget before the first status poll of this visit.
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }

    @Override
    protected void getNetworkDone(int wanPortLinkStatus) {
        // Ends the waiting dialog shown in onResume; the link status argument is not used.
        DialogUtils.dismiss();
    }

    @Override
    protected void startCommitAsStatic() {
        Timber.i("start commit as static");
        // Starting from 9, failures seen at 9 down to 1 each decrement and schedule a retry 5000
        // ms later, and the failure seen at 0 gives up, so there are at most ten requests.
        mHandler.post(new GetManagerStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                Timber.i("get manager success, start commit static IP.");
                // Refilling the counter here means later polling that shares nRetryCount begins
                // with a full budget.
                nRetryCount = 9;
                final PortalHelper.StaticParam param = new PortalHelper.StaticParam();
                // Values are read from the fields at commit time and trimmed, as they were during
                // validation.
                param.ipAddress = ipEdit.getText().toString().trim();
                param.netMask = netmaskEdit.getText().toString().trim();
                param.gateway = gatewayEdit.getText().toString().trim();
                param.dns = dnsEdit.getText().toString().trim();
                commitAsStatic(param);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("commit as static fail.");
                if(nRetryCount<=0){
                    // The dismissal and toast are posted to the UI thread, whichever thread runs
                    // this callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismiss();
                            Toast.makeText(mActivity,
                                    getString(R.string.failed_to_get_status_of_manager),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    nRetryCount--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCommitAsStatic();
                        }
                    },5000L);

                }
            }
        }));
    }

    @Override
    protected void getManagerStatusAfterSetNetwork() {
        mHandler.post(new GetManagerStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                Timber.i("set router success, agent is ready.");
                // A response that arrives after the page stops is dropped so it does not trigger
                // navigation.
                if(mIsStop){
                    return;
                }
                final Gson gson = Utils.createTypedGson();
                managerStatusResp = gson.fromJson(response, Methods.MANAGER_STATUS_RESP_TYPE);
                // The case-insensitive match makes any other cloud state report false to
                // backToPairing.
                boolean res = managerStatusResp.Result.ManagerStatus.CloudState.equalsIgnoreCase("connected");
                backToPairing(res);

            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                if(mIsStop){
                    return;
                }
                if(nRetryCount<=0){
                    // Once the budget is used up, pairing is told the setup did not reach a
                    // connected state.
                    backToPairing(false);
                }else{
                    nRetryCount--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getManagerStatusAfterSetNetwork();
                        }
                    },5000L);

                }
            }
        }));
    }

    public static PageBase newInstance(){
        ConfigureStaticIPPage instance = new ConfigureStaticIPPage();
        final Portal selectedPortal = Config.getInstance().getSelectedPortal();
        // The helper is tied to whichever portal was selected when the page was created.
        instance.mPortalHelper = PortalHelper.newInstance(selectedPortal);

        return instance;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
