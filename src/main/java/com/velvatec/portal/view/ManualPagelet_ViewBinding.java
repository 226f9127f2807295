package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for ManualPagelet; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class ManualPagelet_ViewBinding<T extends ManualPagelet> implements Unbinder {
  protected T target;

  @UiThread
  public ManualPagelet_ViewBinding(final T target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;

    this.target = null;
  }
}
