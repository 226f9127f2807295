/*
 * Shows the blink-blue setup help screen with the toolbar and drawer hidden. Its one button,
 * button_1, hands control to the activity's back handling, while the page's own onBackPressed
 * returns true.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.razer.wifi.R;

import timber.log.Timber;

public class SetupColorBlinkBlue extends PageBase{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_setup_color_blink_blue, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        mActivity.enableToolbar(false, 0, null);

        mActivity.enableDrawer(false, null);

        return rootView;
    }

    /**
     * Calls the activity's onBackPressed rather than leaving the page itself, so the activity
     * decides where back leads.
     */
    @OnClick(R.id.button_1)
    void onClick_Button1(){
        mActivity.onBackPressed();
    }

    /**
     * Logs the page name and returns a new page; there is nothing to configure.
     */
    public static PageBase newInstance() {
        Timber.i("[SetupColorBlinkBlue]");
        PageBase f = new SetupColorBlinkBlue();
        return f;
    }

    @Override
    public boolean onBackPressed() {
        // consume the back press
        return true;
    }
}
