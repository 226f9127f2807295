/*
 * Walks the user through a four-step instruction pager, keeping the header text and the
 * next-button caption matched to the visible step. The mode is fixed by newInstance through
 * fromHelpPage. When opened from the help page, the help button acts as "previous", the option
 * layout stays hidden and finishing the last step calls the activity's back handling. Otherwise
 * finishing leads on to the location-permission page, the Bluetooth/location/Wi-Fi check page or
 * the colour-check page, depending on the device's state. The page-change listener and the click
 * handler both call refreshPreviousButton, so button visibility follows every step change.
 */
package com.velvatec.portal.view;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libcore.lbs.MyLocManager;
import com.velvatec.portal.Config;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.ConnManager;
import com.razer.wifi.R;
import com.viewpagerindicator.CirclePageIndicator;

import pl.tajchert.nammu.Nammu;

public class ManualPage extends PageBase {

    @BindView(R.id.header_title)
    TextView headerTitle;

    @BindView(R.id.button_next)
    Button buttonNext;

    @BindView(R.id.button_help)
    Button buttonHelp;

    @BindView(R.id.option_button_layout)
    RelativeLayout optionButtonLayout;

    @BindView(R.id.indicator)
    CirclePageIndicator mIndicator;
    @BindView(R.id.pager)
    ViewPager mPager;


    private boolean fromHelpPage = false;
    private Runnable nextActionRunnable = null;
    private Config mConfig = Config.getInstance();

    @OnClick({R.id.button_next, R.id.button_help, R.id.option_button_layout})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_next:
                // With PAGE_COUNT 4, indices 0 to 2 move one step forward with animation; only on
                // index 3, the last step, does a tap leave the pager through goToNextPage.
                int nCurrentIndex = mPager.getCurrentItem();
                if (nCurrentIndex < ManualPage.PgAdapter.PAGE_COUNT - 1) {
                    mPager.setCurrentItem(nCurrentIndex + 1, true);
                } else {
                    goToNextPage();
                }
                refreshPreviousButton();
                break;

            case R.id.button_help:
                if (fromHelpPage) {
                    // Acts as a "previous" button when opened from the help page
                    int currentIndex = mPager.getCurrentItem();
                    // On index 0 there is no earlier step, so nothing moves; refreshPreviousButton
                    // has already hidden this button there in help mode.
                    if (currentIndex > 0)
                        mPager.setCurrentItem(currentIndex - 1, true);
                    refreshPreviousButton();
                } else {
                    PageController.toHelpPage(mActivity);
                }
                break;

            case R.id.option_button_layout:
                goToNextPage();
                break;

        }
    }

    /**
     * In help mode the help button is hidden only on step 0, for example index 0 gives INVISIBLE
     * and index 2 gives VISIBLE. The option layout is hidden in help mode and on the last step
     * (index 3), and shown otherwise.
     */
    private void refreshPreviousButton() {

        if (mPager.getCurrentItem() == 0 && fromHelpPage )
            buttonHelp.setVisibility(View.INVISIBLE);
        else
            buttonHelp.setVisibility(View.VISIBLE);

        if (fromHelpPage || mPager.getCurrentItem() == ManualPage.PgAdapter.PAGE_COUNT - 1)
            optionButtonLayout.setVisibility(View.INVISIBLE);
        else
            optionButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the last step's next tap and from the option layout, so that layout skips the
     * remaining steps. Routing checks location permission and the location source first; Bluetooth
     * and Wi-Fi are read only when both are available.
     */
    private void goToNextPage() {
        if (fromHelpPage) {
            mActivity.onBackPressed();
        } else {
            boolean hasLocationPermission = Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            boolean isLocOn = MyLocManager.getInstance().isLocationSourceEnabled(false);

            // Both conditions are required; if either one fails, the user goes to the permission
            // request page even when Bluetooth and Wi-Fi are on.
            if (hasLocationPermission && isLocOn) {
                boolean isBTOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
                boolean isWifiOn = ConnManager.getInstance().isWifiOn();

                // Only with Bluetooth and Wi-Fi both on does setup continue to the colour check;
                // if either is off, the combined check page is shown instead.
                if (isBTOn && isWifiOn)
                    PageController.toSetupColorCheckPage(mActivity);
                else
                    PageController.toCheckBTLocWifiPage(mActivity);
            } else {
                PageController.toRequestLocationPermissionPage(mActivity);
            }
        }
    }
    /**
     * Sets the mode on the new instance before it is shown, so onCreateView and the click handler
     * read the chosen value.
     */
    public static ManualPage newInstance(boolean fromHelpPage) {
        ManualPage new_manual_page = new ManualPage();
        new_manual_page.fromHelpPage = fromHelpPage;
        return new_manual_page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_manual, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Uses the child fragment manager because the pagelets live inside this fragment rather
        // than directly in the activity.
        mPager.setAdapter(new ManualPage.PgAdapter(getChildFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updates the header before the buttons, so caption and visibility change together
                // on each swipe or programmatic page change.
                updateManualFrame();
                refreshPreviousButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mIndicator.setViewPager(mPager, 0);
        mPager.setCurrentItem(0);

        // Fills the header and caption for step 0 directly, since no page change has been reported
        // yet for the starting item.
        updateManualFrame();

        // In help mode the help button is re-captioned as "previous" and refreshPreviousButton
        // runs at once, so it starts hidden on step 0.
        if (fromHelpPage) {
            mActivity.enableToolbar(true, 1, getString(R.string.title_setup_portal));
            mActivity.enableToolbarDarkStyle(false);
            buttonHelp.setText(R.string.caption_previous_button);
            refreshPreviousButton();

        } else {
            mActivity.enableToolbar(false, 0, null);
            buttonHelp.setText(R.string.caption_help_button);
        }

        return view;
    }

    /**
     * Maps the pager index to texts: 1 to 3 get their own headers, and only index 3 switches the
     * caption to "done". Index 0 and any unexpected index show the first step's header.
     */
    private void updateManualFrame() {
        int nCurrentIndex = mPager.getCurrentItem();

        switch (nCurrentIndex) {
            case 1:
                headerTitle.setText(R.string.header_unplug_modem);
                buttonNext.setText(R.string.caption_next_button);
                break;
            case 2:
                headerTitle.setText(R.string.header_connect_modem);
                buttonNext.setText(R.string.caption_next_button);
                break;
            case 3:
                headerTitle.setText(R.string.header_turn_on_modem_and_portal);
                buttonNext.setText(R.string.caption_done_button);
                break;

            case 0:
            default:
                headerTitle.setText(R.string.header_what_you_need);
                buttonNext.setText(R.string.caption_next_button);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so this four-argument toolbar call follows the toolbar setup
        // made there.
        mActivity.enableToolbar(false, 0, null, !fromHelpPage);
    }

    @Override
    public boolean onBackPressed() {
        return fromHelpPage;
    }


    /**
     * Builds a new pagelet for each position with that step's figure; a position outside 0 to 3
     * falls back to the first figure.
     */
    private class PgAdapter extends FragmentPagerAdapter {

        /**
         * Shared with the click handler and refreshPreviousButton to find the last step; changing
         * it also means adding cases here and in updateManualFrame.
         */
        static final int PAGE_COUNT = 4;
        PgAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            ManualPagelet pagelet ;
            switch (position)
            {
                case 0:
                    pagelet = ManualPagelet.newInstance().setImage(R.drawable.ic_instruction_fig1);
                    break;
                case 1:
                    pagelet = ManualPagelet.newInstance().setImage(R.drawable.ic_instruction_fig2);
                    break;
                case 2:
                    pagelet = ManualPagelet.newInstance().setImage(R.drawable.ic_instruction_fig3);
                    break;
                case 3:
                    pagelet = ManualPagelet.newInstance().setImage(R.drawable.ic_instruction_fig4);
                    break;
                default:
                    pagelet = ManualPagelet.newInstance().setImage(R.drawable.ic_instruction_fig1);
                    break;
            }
            return pagelet;
        }
    }

}
