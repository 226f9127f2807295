/*
 * Shows the WAN IP address of a portal passed to newInstance and goes back to the admin home page
 * when the user presses back. The portal is kept only in a field set by newInstance, not in
 * fragment arguments. A page built any other way shows the address text from the layout.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;

public class InternetPage extends PageBase {

    private Portal mPortal;

    public static InternetPage newInstance(Portal portal) {

        InternetPage fragment = new InternetPage();
        // Stored directly on the fragment; this is the only place mPortal is set.
        fragment.mPortal = portal;

        return fragment;
    }

    @BindView(R.id.wan_ip) TextView mWanIpText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.page_internet, container, false);
        mUnbinder = ButterKnife.bind(this, v);

        mActivity.enableToolbar(true, 1, getString(R.string.title_internet));

        // The WAN IP label is filled only when a portal was supplied.
        if (mPortal != null) {
            mWanIpText.setText(mPortal.getWanIp());
        }

        mActivity.enableToolbarDarkStyle(false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onBackPressed() {

        Config config = Config.getInstance();
        // The network is looked up fresh from Config by the stored bda at back-press time, not
        // kept from page creation, and the result may be null.
        Network curNetwork = config.getNetworks().getNetworkByBda(config.getbda());
        // Back to admin home page
        PageController.toAdminHomePage(mActivity, curNetwork);

        // Returns false after navigating, unlike the guest network and help pages, which return
        // true.
        return false;
    }


    @OnClick(R.id.test_connection_button)
    void onClick_TestConnectionButton() {

    }
}
