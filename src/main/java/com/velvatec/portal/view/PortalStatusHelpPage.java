/*
 * Shows a help page with a blinking image. It sets the toolbar title and style, inflates the
 * layout and binds views through ButterKnife, storing the unbinder in mUnbinder. It then starts
 * the image's frame animation when its drawable supports one. A counter, a main-looper Handler and
 * a reset task are kept as fields.
 */
package com.velvatec.portal.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.razer.wifi.R;

public class PortalStatusHelpPage extends PageBase {

  public static PortalStatusHelpPage newInstance() {
    return new PortalStatusHelpPage();
  }

  private int mEggHitCount = 0;

  // engineering mode eggs
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private Runnable mResetEngHitCountTask = new Runnable() {
    @Override
    public void run() {
      mEggHitCount = 0;
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mActivity.enableToolbar(true, 1, getString(R.string.help_title_led));
    mActivity.enableToolbarDarkStyle(false);

    View view = inflater.inflate(R.layout.fragment_portal_status_help_page, container, false);
    // Binding must follow inflation and come before blinkBlueView is read, since that field stays
    // null until bind runs.
    mUnbinder = ButterKnife.bind(this, view);

    Drawable frameAnimation = blinkBlueView.getDrawable();
    // A drawable of any other type, or a null drawable, fails instanceof, so the animation is
    // skipped instead of throwing.
    if (frameAnimation instanceof AnimationDrawable) {
      ((AnimationDrawable) frameAnimation).start();
    }

    return view;
  }

  @Override
  public boolean onBackPressed() {
    return true;
  }

  // region Views

  @BindView(R.id.blink_blue_view)
  ImageView blinkBlueView;

  @OnTouch(R.id.imv_status_eng_mode)
  public boolean touchEngMode(View v, MotionEvent event) {
    return false;
  }

  // endregion
}
