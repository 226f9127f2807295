/*
 * Connects GuestNetworkPage's view fields to the views in its inflated layout and routes taps on
 * the show-password button to onClick_ShowPassword. The constructor looks up each required view by
 * id and expected type and assigns it to the target. unbind reverses this by nulling every field
 * and detaching the click listener, and it works only once, since a second call finds target null
 * and throws.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class GuestNetworkPage_ViewBinding<T extends GuestNetworkPage> implements Unbinder {
  protected T target;

  /**
   * Holds the show-password button so that unbind can still detach its listener after the target's
   * field is cleared.
   */
  private View view2131886405;

  @UiThread
  public GuestNetworkPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ssidEditView = Utils.findRequiredViewAsType(source, R.id.ssid_edit, "field 'ssidEditView'", EditText.class);
    target.passwordEditView = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEditView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.show_password_button, "field 'showPasswordButton' and method 'onClick_ShowPassword'");
    target.showPasswordButton = Utils.castView(view, R.id.show_password_button, "field 'showPasswordButton'", ImageView.class);
    view2131886405 = view;
    // DebouncingOnClickListener ignores a repeat click that arrives while one is still being
    // handled, so a quick double tap toggles the password only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_ShowPassword();
      }
    });
    target.channel2GTextView = Utils.findRequiredViewAsType(source, R.id.channel_2g_text, "field 'channel2GTextView'", TextView.class);
    target.channel5GTextView = Utils.findRequiredViewAsType(source, R.id.channel_5g_text, "field 'channel5GTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ssidEditView = null;
    target.passwordEditView = null;
    target.showPasswordButton = null;
    target.channel2GTextView = null;
    target.channel5GTextView = null;

    view2131886405.setOnClickListener(null);
    view2131886405 = null;

    this.target = null;
  }
}
