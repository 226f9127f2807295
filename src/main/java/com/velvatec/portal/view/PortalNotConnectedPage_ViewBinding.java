/*
 * Wires PortalNotConnectedPage's fields to views in an inflated layout and forwards clicks on both
 * buttons and the connection-type button to the page's handlers. The constructor does every lookup
 * and listener setup at once. unbind reverses that, and a second unbind throws
 * IllegalStateException.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class PortalNotConnectedPage_ViewBinding<T extends PortalNotConnectedPage> implements Unbinder {
  /**
   * Held until unbind sets it to null, which marks the bindings as cleared.
   */
  protected T target;

  /**
   * The clickable views are kept here so unbind can still detach their listeners after the
   * target's fields are nulled.
   */
  private View cancelButtonView;
  private View retryButtonView;
  private View internetConnectionTypeButtonView;

  @UiThread
  public PortalNotConnectedPage_ViewBinding(final T target, View source) {
    this.target = target;

    // The required-view lookups fail at bind time with a message naming the field when an id is
    // absent or has the wrong type.
    target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    View view;
    // One view object fills the field and gets the listener, so the click and the field refer to
    // the same button.
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_CancelButton'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_CancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_RetryButton'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_RetryButton();
      }
    });
    // The row is bound as a plain View, with no cast and no click listener.
    target.internetConnectionTypeLayout = Utils.findRequiredView(source, R.id.internet_connection_type_layout, "field 'internetConnectionTypeLayout'");
    view = Utils.findRequiredView(source, R.id.internet_connection_type_button, "field 'internetConnectionTypeButton' and method 'onClick_InternetConnectionTypeButton'");
    target.internetConnectionTypeButton = Utils.castView(view, R.id.internet_connection_type_button, "field 'internetConnectionTypeButton'", TextView.class);
    internetConnectionTypeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_InternetConnectionTypeButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header1 = null;
    target.header2 = null;
    target.image = null;
    target.button1 = null;
    target.button2 = null;
    target.internetConnectionTypeLayout = null;
    target.internetConnectionTypeButton = null;

    // Listeners are removed so the views no longer call into a page whose fields are now null.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
    internetConnectionTypeButtonView.setOnClickListener(null);
    internetConnectionTypeButtonView = null;

    this.target = null;
  }
}
