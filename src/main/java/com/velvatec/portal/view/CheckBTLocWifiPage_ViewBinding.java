/*
 * Connects the page's fields and click handlers to views in an inflated layout and undoes this in
 * unbind. The constructor finds each required view by id, stores it in the target's field and
 * attaches debounced listeners to the three buttons, where button_2 and button_next both call
 * onClick_SettingsButton. unbind nulls the target's fields, removes the listeners and clears
 * target.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvatec.portal.view.common.TypefacedButton;
import com.razer.wifi.R;

public class CheckBTLocWifiPage_ViewBinding<T extends CheckBTLocWifiPage> implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each button view is kept only so that unbind can remove its click listener.
   */
  private View view2131624067;

  private View view2131624068;

  private View view2131624071;

  @UiThread
  public CheckBTLocWifiPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description if source lacks the id or the view
    // has another type.
    target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClickCancel'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", TypefacedButton.class);
    view2131624067 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so one tap
    // calls onClickCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_SettingsButton'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", TypefacedButton.class);
    view2131624068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_SettingsButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onClick_SettingsButton'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", TypefacedButton.class);
    view2131624071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_SettingsButton();
      }
    });
    target.btOnoff = Utils.findRequiredViewAsType(source, R.id.bt_onoff, "field 'btOnoff'", ImageView.class);
    target.wifiOnoff = Utils.findRequiredViewAsType(source, R.id.wifi_onoff, "field 'wifiOnoff'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws here instead of touching views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header1 = null;
    target.header2 = null;
    target.button1 = null;
    target.button2 = null;
    target.buttonNext = null;
    target.btOnoff = null;
    target.wifiOnoff = null;

    view2131624067.setOnClickListener(null);
    view2131624067 = null;
    view2131624068.setOnClickListener(null);
    view2131624068 = null;
    view2131624071.setOnClickListener(null);
    view2131624071 = null;

    this.target = null;
  }
}
