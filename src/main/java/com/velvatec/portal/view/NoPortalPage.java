/*
 * Shows a "portal not found" screen on the shared instruction layout, with a help link, a cancel
 * button and a retry button. A page is built by newInstance with the search type that failed. That
 * type decides where cancel leads: the setup colour check page for onboarding, or the admin home
 * of the current network for mesh and multiple searches. Retry passes the same type back to the
 * locating page. Views are bound in onCreateView, and the stored unbinder lets PageBase release
 * them when the view is destroyed.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;

public class NoPortalPage extends PageBase {
    /**
     * Defaults to ONBOARD when the page is created without newInstance.
     */
    private LocatingPortalPage.LocationPortalType mLocationPortalType = LocatingPortalPage.LocationPortalType.ONBOARD;
    private int mErrorCode=0;

    @BindView(R.id.header_1) TextView header1;
    @BindView(R.id.header_2) TextView header2;
    @BindView(R.id.txt_help_link) TextView helpLink;
    @BindView(com.facebook.R.id.image) ImageView image;
    @BindView(R.id.button_1) Button button1;
    @BindView(R.id.button_2) Button button2;

    //Show fail message
     public static NoPortalPage newInstance(LocatingPortalPage.LocationPortalType type, int error) {
        // The type and error code are set straight on the new instance's fields, before the page
        // is attached.
        NoPortalPage page = new NoPortalPage();
        page.mLocationPortalType = type;
        page.mErrorCode=error;
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Turns the toolbar off each time this page returns to the foreground, so a toolbar
        // enabled by another page is not left showing here.
        mActivity.enableToolbar(false, 0, null);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_instruction, container, false);
        // Binding has to run before the fields below are used, because it fills them and sets the
        // click handlers; PageBase.onDestroyView later releases it through mUnbinder.
        mUnbinder = ButterKnife.bind(this, view);

        header1.setText(R.string.header_portal_not_found);
        header2.setText(R.string.header_sub_portal_not_found_desc);
        helpLink.setVisibility(View.VISIBLE);
        // LinkMovementMethod makes links inside the help text respond to taps, while the whole
        // text view also opens the help page through its click handler.
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());
        image.setImageResource(R.drawable.portalnodevice);

        // The shared layout's two generic buttons are relabelled here as cancel (button_1) and
        // retry (button_2).
        button1.setText(R.string.caption_cancel_button);
        button2.setText(R.string.caption_retry_button);

        return view;
    }

    @OnClick(R.id.txt_help_link)
    public void onClick_HelpButton() {
        PageController.toHelpPage(mActivity);
    }

    @OnClick(R.id.button_1)
    public void onClick_CancelButton() {

        // A type that is neither ONBOARD, MESH nor MULTIPLE matches no branch, so cancel then does
        // nothing.
        if(mLocationPortalType == LocatingPortalPage.LocationPortalType.ONBOARD){
            PageController.toSetupColorCheckPage(mActivity);
        }else if(mLocationPortalType == LocatingPortalPage.LocationPortalType.MESH ||
                 mLocationPortalType == LocatingPortalPage.LocationPortalType.MULTIPLE){
            Config config = Config.getInstance();
            // Finds the network whose portal has the bda currently stored in Config and opens the
            // admin home page for that network.
            Network network = config.getNetworks().getNetworkByBda(config.getbda());
            PageController.toAdminHomePage(mActivity, network);
        }

    }

    @OnClick(R.id.button_2)
    public void onClick_RetryButton(){
        // Retry restarts the search with the same type this page was given, e.g. MESH stays MESH.
        PageController.toLocatingPortalPageWithType(mActivity, mLocationPortalType);
    }

}
