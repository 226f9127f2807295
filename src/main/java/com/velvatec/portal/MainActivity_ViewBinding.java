package com.velvatec.portal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for MainActivity; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mViewRoot = Utils.findRequiredViewAsType(source, R.id.view_container, "field 'mViewRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewRoot = null;

    this.target = null;
  }
}
