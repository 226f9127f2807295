/*
 * Connects MeshAllDonePage to its layout: it assigns header2 and routes taps on the home button to
 * onHomeButtonClick. unbind undoes both, so the fragment no longer references the views.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class MeshAllDonePage_ViewBinding<T extends MeshAllDonePage> implements Unbinder {
  protected T target;

  /**
   * Keeps the home button so unbind can remove its listener after the target has let go of its
   * views.
   */
  private View view2131886941;

  @UiThread
  public MeshAllDonePage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TypefacedTextView.class);
    view = Utils.findRequiredView(source, R.id.button_home, "method 'onHomeButtonClick'");
    view2131886941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header2 = null;

    view2131886941.setOnClickListener(null);
    view2131886941 = null;

    this.target = null;
  }
}
