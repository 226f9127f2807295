/*
 * Binds the views and button handlers of MeshUpgradingPage to its inflated layout and releases
 * them again; the page calls ButterKnife.bind in onCreateView and keeps the returned Unbinder. The
 * constructor fills the page's annotated fields and wires both buttons to its click methods, and
 * unbind may run only once, after which those fields are null.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class MeshUpgradingPage_ViewBinding<T extends MeshUpgradingPage> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listeners set on these views.
   */
  private View helpButtonView;
  private View homeButtonView;

  @UiThread
  public MeshUpgradingPage_ViewBinding(final T target, View source) {
    this.target = target;

    target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_HelpButton'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    helpButtonView = view;
    // DebouncingOnClickListener ignores a click that arrives while a previous one is still being
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onClick_HelpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_HomeButton'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
    homeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onClick_HomeButton();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", TextView.class);
    target.countdown = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdown'", TextView.class);
    target.complete = Utils.findRequiredViewAsType(source, R.id.complete, "field 'complete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first one cleared the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header1 = null;
    target.header2 = null;
    target.button1 = null;
    target.button2 = null;
    target.progressBar = null;
    target.progress = null;
    target.countdown = null;
    target.complete = null;

    helpButtonView.setOnClickListener(null);
    helpButtonView = null;
    homeButtonView.setOnClickListener(null);
    homeButtonView = null;

    this.target = null;
  }
}
