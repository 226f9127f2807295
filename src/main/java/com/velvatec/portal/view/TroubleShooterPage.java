/*
 * Shows the first troubleshooting question, whether the router is in its usual place or has been
 * moved, and sends each answer to its own troubleshooting page. The toolbar and drawer are hidden
 * while the page is up. The back key and button_1 both lead to the admin home page for the network
 * whose bda matches the one stored in Config.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;

public class TroubleShooterPage extends PageBase {
    public static TroubleShooterPage newInstance() {
        TroubleShooterPage fragment = new TroubleShooterPage();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_setup_router_location, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        // The toolbar and drawer are switched off each time the view is created, so this page
        // shows neither.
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
        Config config = Config.getInstance();
        // Looks up the network matching the bda kept in Config, so the admin home page opens for
        // that network.
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
        return false;
    }

    @OnClick(R.id.button_1)
    public void onClick() {
        onBackPressed();
    }

    @OnClick({R.id.rel_menu_item_usual_place, R.id.rel_menu_item_moved})
    public void onClick(View view) {
        // Only the two ids in the annotation are wired to this method, so the switch has no
        // default branch.
        switch (view.getId()) {
            case R.id.rel_menu_item_usual_place:
                PageController.toTroubleShooterRouterStatusPage(mActivity);
                break;
            case R.id.rel_menu_item_moved:
                PageController.toTroubleShooterNewRegionPage(mActivity);
                break;
        }
    }
}
