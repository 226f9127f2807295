/*
 * Connects an AdminHomePage to its layout. Five view fields are filled by id, and clicks on the
 * troubleshooter bar call onClick through a debouncing listener. unbind nulls every field,
 * detaches that listener and throws IllegalStateException if called again.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class AdminHomePage_ViewBinding<T extends AdminHomePage> implements Unbinder {
  protected T target;

  /**
   * The troubleshooter bar view, kept so unbind can remove its click listener.
   */
  private View view2131886971;

  @UiThread
  public AdminHomePage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.NetworkStatusBar = Utils.findRequiredViewAsType(source, R.id.network_status_bar, "field 'NetworkStatusBar'", TextView.class);
    // One lookup serves both the troubleshooterBar field and the click handler. castView then
    // checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.troubleshooter_bar, "field 'troubleshooterBar' and method 'onClick'");
    target.troubleshooterBar = Utils.castView(view, R.id.troubleshooter_bar, "field 'troubleshooterBar'", TextView.class);
    view2131886971 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // The remaining fields have no listeners, so no view reference is stored for them.
    target.AdminHomeList = Utils.findRequiredViewAsType(source, R.id.admin_home_list, "field 'AdminHomeList'", ListView.class);
    target.b_traffic = Utils.findRequiredViewAsType(source, R.id.b_traffic, "field 'b_traffic'", Button.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.NetworkStatusBar = null;
    target.troubleshooterBar = null;
    target.AdminHomeList = null;
    target.b_traffic = null;
    target.refreshLayout = null;

    // Listener removal uses the stored view, because target.troubleshooterBar was already nulled
    // above.
    view2131886971.setOnClickListener(null);
    view2131886971 = null;

    this.target = null;
  }
}
