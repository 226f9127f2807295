/*
 * Binds the page's recycler view and floating action button, and sends taps on the button to the
 * page's no-argument click handler. unbind nulls both fields, detaches the button's listener, and
 * throws if called a second time.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for ParentalControlPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class ParentalControlPage_ViewBinding<T extends ParentalControlPage> implements Unbinder {
  protected T target;

  /**
   * A separate reference, so the listener can be removed after the page's fab field has been
   * cleared.
   */
  private View viewFab;

  @UiThread
  public ParentalControlPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.parental_control_recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    viewFab = view;
    // The captured target keeps the page reachable from the button until unbind replaces this
    // listener with null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.fab = null;

    viewFab.setOnClickListener(null);
    viewFab = null;

    this.target = null;
  }
}
