/*
 * Connects an AddMeshPage to its inflated layout. The constructor fills signalAnimation and
 * txtHeader2 by view id and routes clicks on button_1 to onClick_Button1 through a debouncing
 * listener. unbind undoes all of it, and a second unbind throws IllegalStateException because
 * target is already null.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvatec.portal.view.animation.SignalAnimation;
import com.razer.wifi.R;

public class AddMeshPage_ViewBinding<T extends AddMeshPage> implements Unbinder {
  protected T target;

  /**
   * Keeps the button_1 view so unbind can detach its click listener.
   */
  private View view2131886366;

  @UiThread
  public AddMeshPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type.
    target.signalAnimation = Utils.findRequiredViewAsType(source, R.id.locating_signal_animation, "field 'signalAnimation'", SignalAnimation.class);
    target.txtHeader2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'txtHeader2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onClick_Button1'");
    view2131886366 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.signalAnimation = null;
    target.txtHeader2 = null;

    view2131886366.setOnClickListener(null);
    view2131886366 = null;

    this.target = null;
  }
}
