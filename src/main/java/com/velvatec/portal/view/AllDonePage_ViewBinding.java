/*
 * Binds this page's views: it stores the required network_ssid TextView into the target's field
 * and routes button_home clicks to onClick_NextButton. unbind reverses both steps and can run only
 * once per binding.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class AllDonePage_ViewBinding<T extends AllDonePage> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the button.
   */
  private View view2131886941;

  @UiThread
  public AllDonePage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.networkSsid = Utils.findRequiredViewAsType(source, R.id.network_ssid, "field 'networkSsid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_home, "method 'onClick_NextButton'");
    view2131886941 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start two
    // navigations or fetches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_NextButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.networkSsid = null;

    view2131886941.setOnClickListener(null);
    view2131886941 = null;

    this.target = null;
  }
}
