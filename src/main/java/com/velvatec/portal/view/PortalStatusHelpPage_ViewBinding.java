/*
 * Binds a blinking image, and attaches a touch listener rather than a click listener to a status
 * image, forwarding each touch event to the page. unbind clears the image field and the touch
 * listener, and may run once only.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for PortalStatusHelpPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class PortalStatusHelpPage_ViewBinding<T extends PortalStatusHelpPage> implements Unbinder {
  protected T target;

  private View viewImvStatusEngMode;

  @UiThread
  public PortalStatusHelpPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.blinkBlueView = Utils.findRequiredViewAsType(source, R.id.blink_blue_view, "field 'blinkBlueView'", ImageView.class);
    // Only the handler is bound for this id, so the binding's own field is the only reference
    // unbind can use to reach the view.
    view = Utils.findRequiredView(source, R.id.imv_status_eng_mode, "method 'touchEngMode'");
    viewImvStatusEngMode = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The handler's return value is passed back unchanged: true consumes the touch, and false
        // lets the view keep handling it. No debouncing applies here, so each event of a gesture
        // reaches the page.
        return target.touchEngMode(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.blinkBlueView = null;

    viewImvStatusEngMode.setOnTouchListener(null);
    viewImvStatusEngMode = null;

    this.target = null;
  }
}
