/*
 * Offers two ways forward after a portal has been added. button_1 returns to the admin home page
 * of the network matching config.getbda(), and button_2 opens mesh setup. newInstance sets the
 * flag that onCreateView reads to pick the header text, and the back key also returns to admin
 * home.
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
import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;

import timber.log.Timber;

public class AddNewPortalPage extends PageBase {
    @BindView(R.id.header_1)
    TextView headerView;

    /**
     * Set only by newInstance. It chooses between the continue-adding header and the
     * add-to-my-network header.
     */
    private boolean mAddAfterUpgrade;
    private int mErrorCode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.add_new_portal, container, false
        );

        mUnbinder = ButterKnife.bind(this, rootView);

        mActivity.enableToolbar(false, 0, null);
        mActivity.enableDrawer(false, null);

        headerView.setText(mAddAfterUpgrade ? R.string.continue_add_new_portal : R.string.add_new_portal_to_my_network);

        return rootView;
    }

    @OnClick(R.id.button_1)
    void onClick_Button1() {
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
    }

    @OnClick(R.id.button_2)
    void onClick_Button2() {
        PageController.toSetupMeshPage(mActivity);
    }

    /**
     * Use this rather than the constructor, because a page built directly keeps mAddAfterUpgrade
     * false and mErrorCode 0.
     */
    public static PageBase newInstance(boolean addAfterUpgrade, int error) {
        Timber.i("[AddNewPortalPage] error : " + error);
        AddNewPortalPage page = new AddNewPortalPage();
        page.mAddAfterUpgrade = addAfterUpgrade;
        page.mErrorCode = error;
        return page;
    }

    @Override
    public boolean onBackPressed() {
        // Navigates to admin home itself and then returns false.
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
        return false;
    }
}
