/*
 * Runs a one-page mesh setup screen. The header text depends on how many portals the current
 * network has. onCreateView binds the views, attaches the pager adapter and a page listener, hides
 * the indicator, turns off the toolbar and drawer, then sets the header once. Cancel and back both
 * resolve the network for Config's stored bda and open the admin home page for it. Next opens the
 * location-permission page marked for mesh, and the help link opens the help page.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class SetupMeshPage extends PageBase {
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.indicator)
    CirclePageIndicator mIndicator;

    @BindView(R.id.button_cancel)
    Button buttonCancel;

    @BindView(R.id.button_next)
    Button buttonNext;

    @BindView(R.id.header_title)
    TextView headerTitle;

    @BindView(R.id.txt_help_link)
    TextView txtHelpLink;

    public static PageBase newInstance() {
        return new SetupMeshPage();
    }

    @OnClick({R.id.button_cancel, R.id.button_next, R.id.txt_help_link})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_help_link:
                PageController.toHelpPage(mActivity);
                break;

            case R.id.button_cancel:
                Config config = Config.getInstance();
                // The network is looked up by the bda held in the Config singleton, the same
                // lookup used by back handling and the header update.
                Network network = config.getNetworks().getNetworkByBda(config.getbda());
                PageController.toAdminHomePage(mActivity, network);
                break;

            case R.id.button_next:
                int pos = mPager.getCurrentItem();
                goToNextPage();
                break;

            default:
                break;
        }
    }

    private void goToNextPage() {
        // The MESH type tells the permission and locating pages which portal flow to continue
        // with.
        PageController.toRequestLocationPermissionPageWithType(mActivity, LocatingPortalPage.LocationPortalType.MESH);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mesh_setup, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // The pages are fragments nested inside this fragment, so they must be managed by the
        // child fragment manager.
        mPager.setAdapter(new PgAdapter(getChildFragmentManager()));

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateMeshFrame();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The indicator is still bound to the pager at page 0, but it is hidden because the
        // adapter supplies only one page.
        mIndicator.setViewPager(mPager, 0);
        mIndicator.setVisibility(View.GONE);
        txtHelpLink.setVisibility(View.VISIBLE);

        // first page
        mPager.setCurrentItem(0);

        // The toolbar and drawer are disabled so that this setup step can only be left through its
        // own buttons or back.
        mActivity.enableToolbar(false, 0, null);
        mActivity.enableDrawer(false, null);

        // Selecting the current page does not fire onPageSelected, so the header is filled here
        // directly for the first page.
        updateMeshFrame();

        return rootView;
    }

    private class PgAdapter extends FragmentPagerAdapter {
        public PgAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With a count of 1, getItem is only called with position 0.
            return 1;
        }

        // page for setting up mesh portals
        @Override
        public Fragment getItem(int position) {
            return ManualPagelet.newInstance()
                    .setImage(position == 0 ? R.drawable.ic_mesh_setup2 : R.drawable.ic_mesh_setup2);
        }
    }

    private void updateMeshFrame() {
        int currentPosition = mPager.getCurrentItem();
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        // The network is assumed to be non-null, so the bda must match a known network before this
        // page is shown.
        List<Portal> portals = network.getPortals();
        int ptrSize = portals.size();
        // For example, one portal gives mesh_setup_2, and two or more give mesh_setup_2_2.
        headerTitle.setText(ptrSize > 1 ? R.string.mesh_setup_2_2 : R.string.mesh_setup_2);
        // The only page is also the last, so Next is labelled as the done action.
        buttonNext.setText(R.string.caption_done_button);
    }

    @Override
    public boolean onBackPressed() {
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        // Back navigates to the admin home page before returning false, just like cancel.
        PageController.toAdminHomePage(mActivity, network);
        return false;
    }
}
