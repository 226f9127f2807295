/*
 * Wires two setup buttons to one page handler that receives the tapped view. Only the first button
 * is also stored on the page. unbind clears that one field and both listeners, and throws if
 * called again.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;
import com.velvatec.portal.view.common.TypefacedButton;

/**
 * ButterKnife binding for TroubleShooterResetPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class TroubleShooterResetPage_ViewBinding<T extends TroubleShooterResetPage> implements Unbinder {
  protected T target;

  private View viewBtnSetup1;

  private View viewBtnSetup2;

  @UiThread
  public TroubleShooterResetPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The first button is cast to TypefacedButton, so the view under this id must be that class or
    // a subclass, or castView throws.
    view = Utils.findRequiredView(source, R.id.btn_setup1, "field 'btnSetup1' and method 'onClick'");
    target.btnSetup1 = Utils.castView(view, R.id.btn_setup1, "field 'btnSetup1'", TypefacedButton.class);
    viewBtnSetup1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The second button is bound by its handler only. The binding's viewBtnSetup2 is therefore its
    // only reference here, and the page has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_setup2, "method 'onClick'");
    viewBtnSetup2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSetup1 = null;

    viewBtnSetup1.setOnClickListener(null);
    viewBtnSetup1 = null;
    viewBtnSetup2.setOnClickListener(null);
    viewBtnSetup2 = null;

    this.target = null;
  }
}
