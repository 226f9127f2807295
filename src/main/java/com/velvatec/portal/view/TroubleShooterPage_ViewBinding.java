/*
 * Attaches click listeners to three views without storing any of them on the page. One is a button
 * whose handler takes no arguments; the other two are menu items whose handler receives the tapped
 * view. unbind therefore has no page fields to clear: it only removes the three listeners, and it
 * may run once.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for TroubleShooterPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class TroubleShooterPage_ViewBinding<T extends TroubleShooterPage> implements Unbinder {
  protected T target;

  private View viewButton1;

  private View viewRelMenuItemUsualPlace;

  private View viewRelMenuItemMoved;

  @UiThread
  public TroubleShooterPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onClick'");
    viewButton1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This calls the no-argument onClick overload, a different method from the one the two
        // menu items below call with a view.
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_menu_item_usual_place, "method 'onClick'");
    viewRelMenuItemUsualPlace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both menu items share this onClick and pass it p0, so the page must tell the usual-place
        // item from the moved item by the view it receives.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_menu_item_moved, "method 'onClick'");
    viewRelMenuItemMoved = view;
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

    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewRelMenuItemUsualPlace.setOnClickListener(null);
    viewRelMenuItemUsualPlace = null;
    viewRelMenuItemMoved.setOnClickListener(null);
    viewRelMenuItemMoved = null;

    this.target = null;
  }
}
