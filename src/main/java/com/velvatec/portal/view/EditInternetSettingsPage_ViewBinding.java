/*
 * Connects EditInternetSettingsPage's fields to views in a given layout and wires their events to
 * its methods: the bridge-mode switch reports its checked state to onBridgeModeChanged, the
 * show-password image calls onClick_LoginShowPassword through a debouncing click listener, and all
 * seven text fields call loginTextChanged on every text change. Each view that gets a listener is
 * kept, with its watcher, in a private field so unbind can detach exactly what was attached; after
 * that the binding rejects a second unbind.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class EditInternetSettingsPage_ViewBinding<T extends EditInternetSettingsPage> implements Unbinder {
  protected T target;

  /**
   * Each view with a listener is kept with its watcher so unbind can remove that same watcher
   * instance; the target fields cannot serve, since unbind sets them to null first.
   */
  private View bridgeModeSwitchView;
  private View loginEditView;
  private TextWatcher loginEditTextWatcher;
  private View loginPasswordEditView;
  private TextWatcher loginPasswordEditTextWatcher;
  private View loginShowPasswordButtonView;
  private View loginServiceNameEditView;
  private TextWatcher loginServiceNameEditTextWatcher;
  private View staticIPAddressEditView;
  private TextWatcher staticIPAddressEditTextWatcher;
  private View netmaskEditView;
  private TextWatcher netmaskEditTextWatcher;
  private View gatewayEditView;
  private TextWatcher gatewayEditTextWatcher;
  private View dnsEditView;
  private TextWatcher dnsEditTextWatcher;

  @UiThread
  public EditInternetSettingsPage_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent from source, so the layout must contain every
    // id used here.
    target.loginSettingView = Utils.findRequiredView(source, R.id.login_setting_layout, "field 'loginSettingView'");
    target.staticIPView = Utils.findRequiredView(source, R.id.static_ip_layout, "field 'staticIPView'");
    View view;
    // The view is looked up once and then cast, so a wrong view type fails in castView with the
    // field named in its message.
    view = Utils.findRequiredView(source, R.id.bridge_mode_enabled_switch, "field 'bridgeModeSwitch' and method 'onBridgeModeChanged'");
    target.bridgeModeSwitch = Utils.castView(view, R.id.bridge_mode_enabled_switch, "field 'bridgeModeSwitch'", SwitchCompat.class);
    bridgeModeSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the switch's new checked state.
        target.onBridgeModeChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_edit, "field 'loginView' and method 'loginTextChanged'");
    target.loginView = Utils.castView(view, R.id.login_edit, "field 'loginView'", EditText.class);
    loginEditView = view;
    // Only onTextChanged forwards; the before and after callbacks are empty, so loginTextChanged
    // runs once per change and receives neither the text nor the field.
    loginEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.loginTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(loginEditTextWatcher);
    // The password field shares loginTextChanged with the other text fields, so the target method
    // cannot tell which field changed.
    view = Utils.findRequiredView(source, R.id.login_password_edit, "field 'loginPasswordView' and method 'loginTextChanged'");
    target.loginPasswordView = Utils.castView(view, R.id.login_password_edit, "field 'loginPasswordView'", EditText.class);
    loginPasswordEditView = view;
    loginPasswordEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.loginTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(loginPasswordEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.login_show_password_button, "field 'loginShowPasswordButton' and method 'onClick_LoginShowPassword'");
    target.loginShowPasswordButton = Utils.castView(view, R.id.login_show_password_button, "field 'loginShowPasswordButton'", ImageView.class);
    loginShowPasswordButtonView = view;
    // The debouncing listener ignores further clicks until a re-enable posted to the main thread
    // runs, so rapid taps toggle the password only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_LoginShowPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_service_name_edit, "field 'loginServiceNameView' and method 'loginTextChanged'");
    target.loginServiceNameView = Utils.castView(view, R.id.login_service_name_edit, "field 'loginServiceNameView'", EditText.class);
    loginServiceNameEditView = view;
    loginServiceNameEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.loginTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(loginServiceNameEditTextWatcher);
    // The static IP, netmask, gateway and DNS fields also report through loginTextChanged rather
    // than a method of their own.
    view = Utils.findRequiredView(source, R.id.ip_address_edit, "field 'staticIPAddressView' and method 'loginTextChanged'");
    target.staticIPAddressView = Utils.castView(view, R.id.ip_address_edit, "field 'staticIPAddressView'", EditText.class);
    staticIPAddressEditView = view;
    staticIPAddressEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.loginTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(staticIPAddressEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.netmask_edit, "field 'staticNetmaskView' and method 'loginTextChanged'");
    target.staticNetmaskView = Utils.castView(view, R.id.netmask_edit, "field 'staticNetmaskView'", EditText.class);
    netmaskEditView = view;
    netmaskEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.loginTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(netmaskEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.gateway_edit, "field 'staticGatewayView' and method 'loginTextChanged'");
    target.staticGatewayView = Utils.castView(view, R.id.gateway_edit, "field 'staticGatewayView'", EditText.class);
    gatewayEditView = view;
    gatewayEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.loginTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(gatewayEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.dns_edit, "field 'staticDNSView' and method 'loginTextChanged'");
    target.staticDNSView = Utils.castView(view, R.id.dns_edit, "field 'staticDNSView'", EditText.class);
    dnsEditView = view;
    dnsEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.loginTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(dnsEditTextWatcher);
    // This label is bound without any listener, so unbind only has to clear the field.
    target.warningFeatureNeedCloseRouter = Utils.findRequiredViewAsType(source, R.id.warning_feature_need_close_router, "field 'warningFeatureNeedCloseRouter'", TypefacedTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so any later call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Target fields are cleared first; detaching then uses the private view references, which are
    // still set at this point.
    target.loginSettingView = null;
    target.staticIPView = null;
    target.bridgeModeSwitch = null;
    target.loginView = null;
    target.loginPasswordView = null;
    target.loginShowPasswordButton = null;
    target.loginServiceNameView = null;
    target.staticIPAddressView = null;
    target.staticNetmaskView = null;
    target.staticGatewayView = null;
    target.staticDNSView = null;
    target.warningFeatureNeedCloseRouter = null;

    ((CompoundButton) bridgeModeSwitchView).setOnCheckedChangeListener(null);
    bridgeModeSwitchView = null;
    ((TextView) loginEditView).removeTextChangedListener(loginEditTextWatcher);
    loginEditTextWatcher = null;
    loginEditView = null;
    ((TextView) loginPasswordEditView).removeTextChangedListener(loginPasswordEditTextWatcher);
    loginPasswordEditTextWatcher = null;
    loginPasswordEditView = null;
    // The click listener is removed by setting null, while each text watcher must be removed as
    // the same instance that was added.
    loginShowPasswordButtonView.setOnClickListener(null);
    loginShowPasswordButtonView = null;
    ((TextView) loginServiceNameEditView).removeTextChangedListener(loginServiceNameEditTextWatcher);
    loginServiceNameEditTextWatcher = null;
    loginServiceNameEditView = null;
    ((TextView) staticIPAddressEditView).removeTextChangedListener(staticIPAddressEditTextWatcher);
    staticIPAddressEditTextWatcher = null;
    staticIPAddressEditView = null;
    ((TextView) netmaskEditView).removeTextChangedListener(netmaskEditTextWatcher);
    netmaskEditTextWatcher = null;
    netmaskEditView = null;
    ((TextView) gatewayEditView).removeTextChangedListener(gatewayEditTextWatcher);
    gatewayEditTextWatcher = null;
    gatewayEditView = null;
    ((TextView) dnsEditView).removeTextChangedListener(dnsEditTextWatcher);
    dnsEditTextWatcher = null;
    dnsEditView = null;

    // Clearing target last is what marks the binding as unbound for the check at the top of this
    // method.
    this.target = null;
  }
}
