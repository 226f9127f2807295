/*
 * Asks the user which light the router shows, then opens the matching instruction on the
 * troubleshooter color-check page. Each status button passes three resources to the same
 * PageController call: a title string, a picture and a body string. Adding a status therefore
 * means one more id in the annotation and one more case. button_1 goes to the admin home page of
 * the network matching the stored bda. onBackPressed does no navigation of its own and returns
 * true.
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

public class TroubleShooterRouterStatusPage extends PageBase {
    public static TroubleShooterRouterStatusPage newInstance() {
        TroubleShooterRouterStatusPage fragment = new TroubleShooterRouterStatusPage();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_setup_router_status, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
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
        // Reports true without navigating anywhere, unlike the other troubleshooter pages, which
        // go to admin home.
        return true;
    }

    @OnClick({R.id.button_1, R.id.status_green, R.id.status_blink_blue, R.id.status_red, R.id.status_no_light, R.id.status_not_near_the_router})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_1:
                // config and network are declared in the switch body but assigned only in this
                // case, so the other cases cannot read them.
                Config config = Config.getInstance();
                Network network = config.getNetworks().getNetworkByBda(config.getbda());
                PageController.toAdminHomePage(mActivity, network);
                break;

            case R.id.status_green:
                // Every case passes its arguments in the order title, image, body; swapping the
                // two string ids would show the body text as the title.
                PageController.toTroubleShooterColorCheckPage(mActivity,
                        R.string.region_setup_status_restart_router_title,
                        R.drawable.ic_instruction_fig2,
                        R.string.region_setup_status_restart_router);
                break;

            case R.id.status_blink_blue:
                PageController.toTroubleShooterColorCheckPage(mActivity,
                        R.string.region_setup_status_updating_router_settings_title,
                        R.drawable.left_top_persp_blue,
                        R.string.region_setup_status_updating_router_settings);
                break;

            case R.id.status_red:
                PageController.toTroubleShooterColorCheckPage(mActivity,
                        R.string.region_setup_status_no_internet_connection_title,
                        R.drawable.ic_instruction_fig3,
                        R.string.region_setup_status_no_internet_connection);
                break;

            case R.id.status_no_light:
                PageController.toTroubleShooterColorCheckPage(mActivity,
                        R.string.region_setup_status_no_power_title,
                        R.drawable.ic_instruction_fig4,
                        R.string.region_setup_status_no_power);
                break;

            // This choice is about distance from the router rather than a light colour, and it
            // leads to the check-connections instruction.
            case R.id.status_not_near_the_router:
                PageController.toTroubleShooterColorCheckPage(mActivity,
                        R.string.region_setup_status_check_connections_title,
                        R.drawable.instructionfig4,
                        R.string.region_setup_status_check_connections);
                break;
        }

    }
}
