/*
 * A Butter Knife binding that ties a ConfigureStaticIPPage to its inflated layout. The constructor
 * finds the required views in source and assigns the button and four EditText fields. It attaches
 * debouncing listeners only to the two buttons, which forward to onClick_Button1 and
 * onClick_Button2. unbind nulls the page fields, detaches both listeners and clears target, and it
 * throws if called again.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class ConfigureStaticIPPage_ViewBinding<T extends ConfigureStaticIPPage> implements Unbinder {
  protected T target;

  /**
   * Only the two buttons are stored, because they are the only views given listeners that unbind
   * must later remove.
   */
  private View view2131886366;

  private View view2131886367;

  @UiThread
  public ConfigureStaticIPPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A layout that lacks this id makes the lookup fail, with the given description naming the
    // field and method in the error.
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_Button1'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    view2131886366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button1();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_Button2'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
    view2131886367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button2();
      }
    });
    // The text fields get no listeners, so they are assigned directly with a typed lookup and are
    // not kept in binding fields.
    target.ipEdit = Utils.findRequiredViewAsType(source, R.id.ip_edit, "field 'ipEdit'", EditText.class);
    target.netmaskEdit = Utils.findRequiredViewAsType(source, R.id.netmask_edit, "field 'netmaskEdit'", EditText.class);
    target.gatewayEdit = Utils.findRequiredViewAsType(source, R.id.gateway_edit, "field 'gatewayEdit'", EditText.class);
    target.dnsEdit = Utils.findRequiredViewAsType(source, R.id.dns_edit, "field 'dnsEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, so a repeated call fails instead of touching
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.button1 = null;
    target.button2 = null;
    target.ipEdit = null;
    target.netmaskEdit = null;
    target.gatewayEdit = null;
    target.dnsEdit = null;

    // Detaching the listeners stops clicks from reaching a page whose bound fields were just
    // cleared.
    view2131886366.setOnClickListener(null);
    view2131886366 = null;
    view2131886367.setOnClickListener(null);
    view2131886367 = null;

    this.target = null;
  }
}
