/*
 * Connects ConfigureBridgePage's layout to its fields: the constructor looks up both buttons and
 * the switch in the source view, stores them on the target, and attaches click listeners that call
 * the page's handlers. unbind undoes this by setting the target's fields to null, detaching the
 * listeners and dropping the target, so it can run only once.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class ConfigureBridgePage_ViewBinding<T extends ConfigureBridgePage> implements Unbinder {
  protected T target;

  private View view2131886366;

  private View view2131886367;

  @UiThread
  public ConfigureBridgePage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_Button1'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    // The view is kept so that unbind can remove its listener later.
    view2131886366 = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first one is
    // finished, so a double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button1();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_Button2'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
    view2131886367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button2();
      }
    });
    target.bridgeModeSwitch = Utils.findRequiredViewAsType(source, R.id.bridge_mode_enabled_switch, "field 'bridgeModeSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.button1 = null;
    target.button2 = null;
    target.bridgeModeSwitch = null;

    view2131886366.setOnClickListener(null);
    view2131886366 = null;
    view2131886367.setOnClickListener(null);
    view2131886367 = null;

    this.target = null;
  }
}
