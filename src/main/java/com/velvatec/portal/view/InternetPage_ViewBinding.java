/*
 * Binds the WAN address text view and routes clicks on the test-connection button to the page's
 * handler; unbind undoes both.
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

/**
 * ButterKnife binding for InternetPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class InternetPage_ViewBinding<T extends InternetPage> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener, which holds a reference to the page.
   */
  private View viewTestConnectionButton;

  @UiThread
  public InternetPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mWanIpText = Utils.findRequiredViewAsType(source, R.id.wan_ip, "field 'mWanIpText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.test_connection_button, "method 'onClick_TestConnectionButton'");
    viewTestConnectionButton = view;
    // DebouncingOnClickListener drops clicks that follow another too closely, so a double tap
    // starts one test.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_TestConnectionButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWanIpText = null;

    // Removing the listener stops a click that arrives after unbind from calling into a page whose
    // views are gone.
    viewTestConnectionButton.setOnClickListener(null);
    viewTestConnectionButton = null;

    this.target = null;
  }
}
