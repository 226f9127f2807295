/*
 * Looks up the two required views of DotsAnimationPage in an inflated layout and assigns them to
 * its fields; unbind sets both fields back to null.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class DotsAnimationPage_ViewBinding<T extends DotsAnimationPage> implements Unbinder {
  protected T target;

  @UiThread
  public DotsAnimationPage_ViewBinding(T target, View source) {
    this.target = target;

    target.dotsView = Utils.findRequiredViewAsType(source, R.id.dots_view, "field 'dotsView'", RelativeLayout.class);
    target.dotsCenterIcon = Utils.findRequiredViewAsType(source, R.id.dots_center_icon, "field 'dotsCenterIcon'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dotsView = null;
    target.dotsCenterIcon = null;

    this.target = null;
  }
}
