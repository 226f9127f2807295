/*
 * Connects a CustomizeNetworkPage to its inflated view: the constructor looks up each required
 * view by id, stores the five widgets in the page's fields and attaches debouncing click listeners
 * that call the page's three handlers. The clickable views are also kept here so unbind can detach
 * their listeners. unbind then clears the page's fields and these stored views, and can run only
 * once per binding.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class CustomizeNetworkPage_ViewBinding<T extends CustomizeNetworkPage> implements Unbinder {
  protected T target;

  /**
   * Holds the show-password view so unbind can remove its listener; the next two fields do the
   * same for the apply and skip buttons.
   */
  private View view2131886405;

  private View view2131886983;

  private View view2131886982;

  @UiThread
  public CustomizeNetworkPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description when the id is missing or has the wrong type,
    // so a layout mismatch surfaces at bind time.
    target.ssidEdit = Utils.findRequiredViewAsType(source, R.id.ssid_edit, "field 'ssidEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.show_password_button, "field 'showPasswordButton' and method 'onClick'");
    // One view serves both as the showPasswordButton field and as the onClick trigger, so it is
    // looked up once and then cast.
    target.showPasswordButton = Utils.castView(view, R.id.show_password_button, "field 'showPasswordButton'", ImageView.class);
    view2131886405 = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not fire the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEdit'", EditText.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    target.linButtonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'linButtonLayout'", LinearLayout.class);
    // The apply and skip buttons bind only methods, not fields, so they are kept solely for the
    // listener cleanup.
    view = Utils.findRequiredView(source, R.id.button_apply, "method 'onClick_CustomizeButton'");
    view2131886983 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_CustomizeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_skip, "method 'onClick_SkipButton'");
    view2131886982 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_SkipButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; a second call throws here rather than touching the
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ssidEdit = null;
    target.showPasswordButton = null;
    target.passwordEdit = null;
    target.header2 = null;
    target.linButtonLayout = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // handlers that call back into the page.
    view2131886405.setOnClickListener(null);
    view2131886405 = null;
    view2131886983.setOnClickListener(null);
    view2131886983 = null;
    view2131886982.setOnClickListener(null);
    view2131886982 = null;

    // Clearing target last is what makes a repeated unbind hit the check above.
    this.target = null;
  }
}
