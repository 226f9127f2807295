/*
 * Connects DevicesPage fields and its refresh click to the inflated layout. The constructor looks
 * up the required views, assigns them to the target and attaches a debounced listener that calls
 * onClick_RefreshButton, and unbind reverses all of this.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class DevicesPage_ViewBinding<T extends DevicesPage> implements Unbinder {
  protected T target;

  private View view2131886985;

  @UiThread
  public DevicesPage_ViewBinding(final T target, View source) {
    this.target = target;

    target.DeviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'DeviceList'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.refresh, "field 'RefreshButton' and method 'onClick_RefreshButton'");
    target.RefreshButton = Utils.castView(view, R.id.refresh, "field 'RefreshButton'", ImageView.class);
    // Kept so that unbind can detach the click listener.
    view2131886985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_RefreshButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.DeviceList = null;
    target.RefreshButton = null;

    view2131886985.setOnClickListener(null);
    view2131886985 = null;

    this.target = null;
  }
}
