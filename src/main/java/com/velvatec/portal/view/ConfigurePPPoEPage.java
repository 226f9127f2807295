/*
 * A page that collects a PPPoE login, password and service name and then drives the router commit,
 * retrying manager-status polls on a Handler. onResume shows a waiting dialog, resets nRetryCount
 * and posts getManagerStatus, and getNetworkDone closes that dialog. The confirm button checks the
 * fields and calls startApplyPppoe. startCommitPppoe polls manager status, then builds a
 * PppoeParam from the fields and calls commitAsPPPoE. getManagerStatusAfterSetNetwork polls again
 * and passes backToPairing whether the cloud state reads connected. Every phase shares nRetryCount
 * and mHandler, so a success that resets the counter gives later polling a fresh budget.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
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
import com.razer.wifi.R;

import timber.log.Timber;

public class ConfigurePPPoEPage extends ConfigureInternetTypeBasePage {
    @BindView(R.id.button_1)
    Button button1;
    @BindView(R.id.button_2)
    Button button2;
    @BindView(R.id.login_edit)
    EditText loginEdit;
    @BindView(R.id.password_edit)
    EditText passwordEdit;
    @BindView(R.id.service_name_edit)
    EditText serviceNameEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the Unbinder is kept in mUnbinder so the bound views can be released later.
        View rootView = inflater.inflate(R.layout.configure_pppoe, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.button_1)
    void onClick_Button1(){
        // The soft keyboard is closed before navigating back so it is not left open over the
        // previous page.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        mActivity.onBackPressed();
    }

    @OnClick(R.id.button_2)
    void onClick_Button2(){
        // Both values are trimmed, so input of only spaces counts as empty; the service name has
        // no check here and may be blank.
        String login = loginEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if(TextUtils.isEmpty(login)){
            Snackbar.make(loginEdit,"Login should not be empty.",Snackbar.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(password)){
            Snackbar.make(passwordEdit,"Password should not be empty.",Snackbar.LENGTH_SHORT).show();
        }else{
            startApplyPppoe();
        }

        // This runs after every branch, so the keyboard closes whether validation showed a
        // Snackbar or the apply started.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void onResume() {
        super.onResume();
        DialogUtils.showWaiting(mActivity,false);
        // Refills the shared retry budget before the first status poll of this visit.
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }


    @Override
    protected void getNetworkDone(int wanPortLinkStatus) {
        // Closes the waiting dialog opened in onResume; the link status argument is not used.
        DialogUtils.dismiss();
    }

    @Override
    protected void startCommitPppoe() {
        // With a budget of 9, failures seen at 9 down to 1 each decrement and retry after 5000 ms,
        // and the failure seen at 0 gives up, so there are at most ten status requests with about
        // 45 seconds of delays between them.
        mHandler.post(new GetManagerStatus(new Portal.OnDeliveryListener(){

            @Override
            public void onSuccess(String response) {
                Timber.i("get manager success, start commit PPPoE.");
                // Refills the budget used by earlier failures, so later polling that shares
                // nRetryCount starts again from 9.
                nRetryCount = 9;
                final PortalHelper.PppoeParam param = new PortalHelper.PppoeParam();
                // The fields are read again at commit time, so any edit made after the button was
                // pressed is what gets sent.
                param.service = serviceNameEdit.getText().toString().trim();
                param.userName = loginEdit.getText().toString().trim();
                param.password = passwordEdit.getText().toString().trim();
                commitAsPPPoE(param);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                if(nRetryCount<=0){
                    // runOnUiThread makes the dialog dismissal and the toast run on the UI thread,
                    // whichever thread delivers this callback.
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
                            // Re-entering the method issues a fresh GetManagerStatus rather than
                            // repeating the old one.
                            startCommitPppoe();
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
                // Once the page has stopped, a late response is ignored so it does not navigate
                // away from whatever is now showing.
                if(mIsStop){
                    return;
                }
                final Gson gson = Utils.createTypedGson();
                managerStatusResp = gson.fromJson(response, Methods.MANAGER_STATUS_RESP_TYPE);
                // The comparison ignores case, so "Connected" also counts; any other cloud state
                // sends false to backToPairing.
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
                    // Out of retries, pairing is told the network setup did not reach a connected
                    // state.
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

    @OnClick(R.id.show_password_button)
    public void onClick(){
        // Both getInstance calls return shared singletons, so the identity check with == is
        // enough. If the field is in any other mode, the first tap switches it to showing.
        final TransformationMethod showing = HideReturnsTransformationMethod.getInstance();
        final TransformationMethod hidden = PasswordTransformationMethod.getInstance();
        if(passwordEdit.getTransformationMethod() == showing) {
            passwordEdit.setTransformationMethod(hidden);
        }else {
            passwordEdit.setTransformationMethod(showing);
        }

    }
    public static PageBase newInstance(){
        ConfigurePPPoEPage instance = new ConfigurePPPoEPage();
        // The helper is bound to the portal selected when the page is created; choosing another
        // portal later does not affect this instance.
        final Portal selectedPortal = Config.getInstance().getSelectedPortal();
        instance.mPortalHelper = PortalHelper.newInstance(selectedPortal);

        return instance;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
