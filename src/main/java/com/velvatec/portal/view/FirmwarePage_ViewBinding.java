/*
 * Connects FirmwarePage to its layout: the constructor looks up the version label and auto-upgrade
 * switch by id and routes check-button taps to FirmwarePage.onClick. ButterKnife's required-view
 * lookups throw when a view is missing or has the wrong type. unbind clears these links and may
 * run only once.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/** @noinspection all*/
public class FirmwarePage_ViewBinding<T extends FirmwarePage> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View checkUpdateButton;

  @UiThread
  public FirmwarePage_ViewBinding(final T target, View source) {
    this.target = target;

    target.firmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'firmwareVersion'", TextView.class);
    target.upgradeAutoSwitch = Utils.findRequiredViewAsType(source, R.id.upgrade_auto_enabled_switch, "field 'upgradeAutoSwitch'", SwitchCompat.class);
    View view;
    view = Utils.findRequiredView(source, R.id.check_update_button, "method 'onClick'");
    checkUpdateButton = view;
    // The debouncing listener drops rapid repeat taps, so one burst of clicks starts one upgrade
    // check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firmwareVersion = null;
    target.upgradeAutoSwitch = null;

    checkUpdateButton.setOnClickListener(null);
    checkUpdateButton = null;

    this.target = null;
  }
}
