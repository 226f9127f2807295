/*
 * A Butter Knife binding that connects a ConfigurePPPoEPage to its inflated layout. The
 * constructor finds each required view in source, assigns the page's button and EditText fields,
 * and attaches debouncing click listeners that forward to onClick_Button1, onClick_Button2 and
 * onClick. unbind clears the page fields, detaches those listeners and drops target. A second
 * unbind call throws.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class ConfigurePPPoEPage_ViewBinding<T extends ConfigurePPPoEPage> implements Unbinder {
  protected T target;

  private View view2131886366;

  private View view2131886367;

  /**
   * The show-password view has no field on the page, so this is the only reference unbind can use
   * to remove its listener.
   */
  private View view2131886405;

  @UiThread
  public ConfigurePPPoEPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, with this description in its message, when the id is missing from
    // the layout, so the layout must contain every id bound here.
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_Button1'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    view2131886366 = view;
    // The debouncing listener ignores a click that arrives right after another, so a quick double
    // tap does not run the handler twice.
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
    target.loginEdit = Utils.findRequiredViewAsType(source, R.id.login_edit, "field 'loginEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEdit'", EditText.class);
    target.serviceNameEdit = Utils.findRequiredViewAsType(source, R.id.service_name_edit, "field 'serviceNameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.show_password_button, "method 'onClick'");
    view2131886405 = view;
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
    // The null target marks a binding that has already been cleared, so unbinding is allowed only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.button1 = null;
    target.button2 = null;
    target.loginEdit = null;
    target.passwordEdit = null;
    target.serviceNameEdit = null;

    // Listeners are removed so the views no longer call into a page whose fields are now null.
    view2131886366.setOnClickListener(null);
    view2131886366 = null;
    view2131886367.setOnClickListener(null);
    view2131886367 = null;
    view2131886405.setOnClickListener(null);
    view2131886405 = null;

    this.target = null;
  }
}
