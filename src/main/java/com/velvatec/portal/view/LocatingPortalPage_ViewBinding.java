/*
 * Looks up the two header texts, three buttons, the animation row, the signal animation and the
 * portal list in the page's layout, assigns each to the page, and routes the buttons' taps to the
 * page's handlers. The constructor does every lookup and all listener wiring in one pass. unbind
 * undoes both, and may run only once, after the constructor has returned. The first and third
 * buttons share one cancel handler, while the second calls a separate one.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;
import com.velvatec.portal.view.animation.SignalAnimation;

/**
 * ButterKnife binding for LocatingPortalPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class LocatingPortalPage_ViewBinding<T extends LocatingPortalPage> implements Unbinder {
  protected T target;

  /**
   * The binding keeps its own reference to the first button, apart from the page's field. unbind
   * clears that field first, so it needs this reference to detach the listener afterwards.
   */
  private View viewButton1;

  private View viewButton2;

  private View viewButton3;

  @UiThread
  public LocatingPortalPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    // The description string only names the field and handler in the exception message if the id
    // is absent. The cast on the next line then checks the view's type.
    view = Utils.findRequiredView(source, R.id.button_1, "field 'btnButton1' and method 'onClick_CancelButton'");
    target.btnButton1 = Utils.castView(view, R.id.button_1, "field 'btnButton1'", Button.class);
    viewButton1 = view;
    // The anonymous listener captures target, so the view keeps the page reachable until unbind
    // sets the listener back to null. The tap argument p0 is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_CancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'btnButton2' and method 'onClick_CancelConfigureButton'");
    target.btnButton2 = Utils.castView(view, R.id.button_2, "field 'btnButton2'", Button.class);
    viewButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_CancelConfigureButton();
      }
    });
    // The third button is wired to the same cancel handler as the first, so a tap on either does
    // the same thing on the page.
    view = Utils.findRequiredView(source, R.id.button_3, "field 'btnButton3' and method 'onClick_CancelButton'");
    target.btnButton3 = Utils.castView(view, R.id.button_3, "field 'btnButton3'", Button.class);
    viewButton3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_CancelButton();
      }
    });
    target.animationGroup = Utils.findRequiredViewAsType(source, R.id.animation_group, "field 'animationGroup'", LinearLayout.class);
    target.signalAnimation = Utils.findRequiredViewAsType(source, R.id.locating_signal_animation, "field 'signalAnimation'", SignalAnimation.class);
    target.portalList = Utils.findRequiredViewAsType(source, R.id.portal_list, "field 'portalList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header1 = null;
    target.header2 = null;
    target.btnButton1 = null;
    target.btnButton2 = null;
    target.btnButton3 = null;
    target.animationGroup = null;
    target.signalAnimation = null;
    target.portalList = null;

    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
    viewButton3.setOnClickListener(null);
    viewButton3 = null;

    this.target = null;
  }
}
