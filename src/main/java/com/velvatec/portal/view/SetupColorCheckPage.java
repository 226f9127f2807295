/*
 * Asks which colour the device light shows and routes to a page for each answer. Green goes to the
 * locating portal page; blinking blue, red and no light go to their help pages; button_1 goes to
 * the manual page. The blue indicator image is animated when its drawable is frame-based, and the
 * page's onBackPressed returns true.
 */
package com.velvatec.portal.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;

import timber.log.Timber;

public class SetupColorCheckPage extends PageBase{

    @BindView(R.id.image_blue)
    ImageView imageBlue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_setup_color_check, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        mActivity.enableToolbar(false, 0, null);

        mActivity.enableDrawer(false, null);

        // Only an AnimationDrawable is started; any other drawable stays static.
        Drawable dw = imageBlue.getDrawable();
        if(dw instanceof AnimationDrawable) {
            ((AnimationDrawable) dw).start();
        }
        return rootView;
    }

    @OnClick(R.id.button_1)
    void onClick_Button1(){
        PageController.toManualPage(mActivity);
    }

    public static PageBase newInstance() {
        Timber.i("[SetupColorCheckPage]");
        PageBase f = new SetupColorCheckPage();
        return f;
    }

    @OnClick({R.id.status_green, R.id.status_blink_blue, R.id.status_red, R.id.status_no_light})
    public void onClick(View v) {
        // Only the four ids listed in the annotation reach this switch, so the default branch does
        // nothing.
        switch (v.getId()) {

            case R.id.status_green:
                PageController.toLocatingPortalPage(mActivity);
                break;

            case R.id.status_blink_blue:
                PageController.toSetupColorBlinkBlue(mActivity);
                break;

            case R.id.status_red:
                PageController.toSetupColorRed(mActivity);
                break;

            case R.id.status_no_light:
                PageController.toSetupColorNoLight(mActivity);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // consume the back press
        return true;
    }
}
