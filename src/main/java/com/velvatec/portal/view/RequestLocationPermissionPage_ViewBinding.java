/*
 * Connects a RequestLocationPermissionPage to its inflated layout. The constructor looks up each
 * required view, stores it in the page's fields and attaches click listeners, and unbind undoes
 * all of it. button_1 calls onClickCancel with the clicked view, while button_2 and button_center
 * both call onClick_OKButton. The clickable views are also kept in private fields, so unbind can
 * detach their listeners after the page's fields are cleared.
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

import com.velvatec.portal.view.animation.RippleBackground;
import com.razer.wifi.R;

public class RequestLocationPermissionPage_ViewBinding<T extends RequestLocationPermissionPage> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can remove this view's listener after target.button1 has been set to
   * null.
   */
  private View button1View;

  private View button2View;

  private View buttonCenterView;

  @UiThread
  public RequestLocationPermissionPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    // findRequiredView fails with a message naming the field and method if the layout lacks the
    // id. castView then checks the type, so one lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClickCancel'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    button1View = view;
    // The debouncing listener ignores taps that arrive before it re-enables itself, so a quick
    // double tap does not navigate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_OKButton'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_OKButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_center, "field 'buttonCenter' and method 'onClick_OKButton'");
    target.buttonCenter = Utils.castView(view, R.id.button_center, "field 'buttonCenter'", Button.class);
    buttonCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_OKButton();
      }
    });
    target.rippleBackground = Utils.findRequiredViewAsType(source, R.id.image_ripple_background, "field 'rippleBackground'", RippleBackground.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header1 = null;
    target.header2 = null;
    target.image = null;
    target.button1 = null;
    target.button2 = null;
    target.buttonCenter = null;
    target.rippleBackground = null;

    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    buttonCenterView.setOnClickListener(null);
    buttonCenterView = null;

    this.target = null;
  }
}
