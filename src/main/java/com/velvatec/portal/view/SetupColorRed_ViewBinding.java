/*
 * Wires the red page's button_1 to onClick_Button1 through a debouncing listener, and keeps the
 * view so unbind can detach it. The page gets no bound view fields.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class SetupColorRed_ViewBinding<T extends SetupColorRed> implements Unbinder {
  protected T target;

  private View button1View;

  @UiThread
  public SetupColorRed_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onClick_Button1'");
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button1();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    button1View.setOnClickListener(null);
    button1View = null;

    this.target = null;
  }
}
