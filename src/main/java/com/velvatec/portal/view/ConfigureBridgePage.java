/*
 * Lets the user switch the portal selected in Config between bridge mode and router mode. The
 * behaviour comes from ConfigureInternetTypeBasePage: on resume the page resets the inherited
 * retry counter and posts the inherited getManagerStatus runnable, and the base class reports the
 * current mode back through getNetworkDone, which sets the switch. Button 2 applies the switch
 * state through startSetBridge or startSetRouter, and button 1 goes back.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.portal.Config;
import com.velvatec.portal.util.DialogUtils;
import com.razer.wifi.R;

public class ConfigureBridgePage extends ConfigureInternetTypeBasePage {
    @BindView(R.id.button_1)
    Button button1;
    @BindView(R.id.button_2)
    Button button2;
    @BindView(R.id.bridge_mode_enabled_switch)
    SwitchCompat bridgeModeSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.configure_bridge, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        DialogUtils.showWaiting(mActivity, false);
        // Resets the inherited counter to 9 before each status query, so every resume starts from
        // the same count.
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }

    @Override
    protected void getNetworkDone(int mode) {
        // Skips view updates once the page is destroyed, because unbinding sets the switch field
        // to null.
        if (!isDestroyed) {
            DialogUtils.dismiss();
            // Only mode 1 checks the switch; every other value leaves it unchecked.
            if (mode == 1) {
                bridgeModeSwitch.setChecked(true);
            } else {
                bridgeModeSwitch.setChecked(false);
            }
        }
    }

    @OnClick(R.id.button_1)
    void onClick_Button1() {
        mActivity.onBackPressed();
    }

    @OnClick(R.id.button_2)
    void onClick_Button2() {
        // Resets the counter again, so that a set started after an earlier query does not use what
        // that query left.
        nRetryCount = 9;
        if (bridgeModeSwitch.isChecked()) {
            startSetBridge(false);
        } else {
            startSetRouter(false);
        }
    }

    public static PageBase newInstance() {
        ConfigureBridgePage page = new ConfigureBridgePage();
        Portal portal = Config.getInstance().getSelectedPortal();
        page.mPortalHelper = PortalHelper.newInstance(portal);

        return page;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
