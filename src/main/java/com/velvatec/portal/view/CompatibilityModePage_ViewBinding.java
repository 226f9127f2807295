package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for CompatibilityModePage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class CompatibilityModePage_ViewBinding<T extends CompatibilityModePage> implements Unbinder {
  protected T target;

  @UiThread
  public CompatibilityModePage_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.compatibility_mode_recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
