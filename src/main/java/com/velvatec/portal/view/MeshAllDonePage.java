/*
 * Shows the completion screen at the end of setup and picks its subtitle from the number of
 * portals. Both the subtitle and the home button look up the network in the configured networks by
 * the stored bda. The home button then hands that network to the admin home page.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

import java.util.List;

public class MeshAllDonePage extends PageBase {

    @BindView(R.id.header_2)
    TypefacedTextView header2;

    public static PageBase newInstance() {
        return new MeshAllDonePage();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mesh_all_done, container, false);
        mUnbinder = ButterKnife.bind(this,view);


        long now = System.currentTimeMillis();
        long startTime = mActivity.getMeshStartTime();

        if( startTime > 0 ){
            long mmm = now - startTime;
            long secondsLong = mmm / 1000;

        }

        Config config = Config.getInstance();
        // A network with more than one portal gets the second subtitle, and one portal gets the
        // first; for example, 3 portals selects all_done_sub_title_2.
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        List<Portal> portals = network.getPortals();
        int portalCount = portals.size();
        header2.setText(portalCount > 1 ? R.string.all_done_sub_title_2 : R.string.all_done_sub_title);

        return view;
    }

    @OnClick(R.id.button_home)
    public void onHomeButtonClick(){
        // Posts the navigation to the UI thread and looks up the network again at tap time rather
        // than reusing the one read in onCreateView.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Config config = Config.getInstance();
                Network network = config.getNetworks().getNetworkByBda(config.getbda());
                PageController.toAdminHomePage(mActivity,network);
            }
        });

    }
}
