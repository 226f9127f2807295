/*
 * Connects an AddNewPortalPage to its layout. headerView is filled by id, and clicks on button_1
 * and button_2 reach onClick_Button1 and onClick_Button2 through debouncing listeners. unbind
 * clears the field, detaches both listeners and can run only once; a second call throws
 * IllegalStateException.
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

public class AddNewPortalPage_ViewBinding<T extends AddNewPortalPage> implements Unbinder {
  protected T target;

  /**
   * The two view fields keep the clickable buttons so unbind can remove their listeners.
   */
  private View view2131886366;

  private View view2131886367;

  @UiThread
  public AddNewPortalPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'headerView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onClick_Button1'");
    view2131886366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button1();
      }
    });
    // The shared local is reused for the second button, so the first button's view was saved to
    // its own field beforehand.
    view = Utils.findRequiredView(source, R.id.button_2, "method 'onClick_Button2'");
    view2131886367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button2();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;

    view2131886366.setOnClickListener(null);
    view2131886366 = null;
    view2131886367.setOnClickListener(null);
    view2131886367 = null;

    this.target = null;
  }
}
