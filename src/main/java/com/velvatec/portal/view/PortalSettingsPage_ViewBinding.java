/*
 * Connects a PortalSettingsPage to its inflated layout. The constructor finds each required view
 * in source by resource id, casts it to the expected widget type and stores it in a target field.
 * Interactive views also get a debounced click listener, a TextWatcher or a checked-change
 * listener that forwards to a target method. Each such view, and each TextWatcher, is kept in a
 * private field so unbind can detach exactly what was attached. unbind clears the target's view
 * fields, removes the listeners and drops the target, so a second unbind throws.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * T is bounded by PortalSettingsPage, so any subclass of the page can be bound with the fields and
 * handler methods declared there; implementing Unbinder lets the owner release everything through
 * a single unbind call.
 */
public class PortalSettingsPage_ViewBinding<T extends PortalSettingsPage> implements Unbinder {
  /**
   * Holds the bound page from construction until unbind; unbind sets it back to null, and that
   * null is what marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Each Ref field keeps the exact view that received a listener, because unbind nulls the
   * target's own fields first and needs another way to reach those views to detach their
   * listeners.
   */
  private View meshQualityViewRef;
  private View timeZoneViewRef;
  private View timeZoneIconRef;
  private View editInternetSettingsViewRef;
  private View editInternetSettingsIconRef;
  private View macFilterViewRef;
  private View macFilterIconRef;
  private View lightSettingsRef;
  private View lightSettingsIconRef;
  private View speedTestViewRef;
  private View speedTestIconRef;
  private View showPassword2GButtonRef;
  private View showPassword5GButtonRef;
  private View parentalControlRef;
  private View ssid2GEditRef;
  /**
   * The watcher instance is stored because removeTextChangedListener only removes the same object
   * that was added; a new TextWatcher would not match and the old one would stay attached.
   */
  private TextWatcher ssid2GEditWatcher;
  private View password2GEditRef;
  private TextWatcher password2GEditWatcher;
  private View security2GSwitchRef;
  private View ssid5GEditRef;
  private TextWatcher ssid5GEditWatcher;
  private View password5GEditRef;
  private TextWatcher password5GEditWatcher;
  private View security5GSwitchRef;
  private View webSwitchRef;
  private View ssidSeparateSwitchRef;
  private View beamFormingSwitchRef;
  /**
   * These three views are bound only for their click handlers and have no field on the target, so
   * these references are the only handle unbind has on them.
   */
  private View firmwareVersionRef;
  private View compatibilityModeViewRef;
  private View colorMeanRef;

  /**
   * Must run on the UI thread, as the annotation states. Every lookup here is required: the quoted
   * description text is what the library reports in its error when an id is absent from source or
   * the view is not of the requested class.
   */
  @UiThread
  public PortalSettingsPage_ViewBinding(final T target, View source) {
    this.target = target;

    // Views that need no listener are looked up and cast in one step, and no reference is kept
    // because unbind has nothing to detach from them.
    target.channel5gLow = Utils.findRequiredViewAsType(source, R.id.channel_5g_low, "field 'channel5gLow'", LinearLayout.class);
    View view;
    // Views with listeners are fetched first as a plain View so that one reference can be cast
    // into the target field, saved in the Ref field and given the listener.
    view = Utils.findRequiredView(source, R.id.mesh_quality_view, "field 'meshQualityView' and method 'onClick_MeshQuality'");
    target.meshQualityView = Utils.castView(view, R.id.mesh_quality_view, "field 'meshQualityView'", TextView.class);
    meshQualityViewRef = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // debounced, so a rapid double tap reaches the target handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener calls the final constructor parameter, not this.target, so it would still
        // reach the page after unbind nulls this.target; unbind therefore removes each listener
        // explicitly.
        target.onClick_MeshQuality();
      }
    });
    view = Utils.findRequiredView(source, R.id.time_zone_view, "field 'timeZoneView' and method 'onClick_TimeZone'");
    target.timeZoneView = Utils.castView(view, R.id.time_zone_view, "field 'timeZoneView'", TextView.class);
    timeZoneViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_TimeZone();
      }
    });
    // The text view and the icon beside it are separate views that call separate target methods,
    // onClick_TimeZone and onClick_TimeZoneIcon.
    view = Utils.findRequiredView(source, R.id.imv_time_zone, "field 'timeZoneIcon' and method 'onClick_TimeZoneIcon'");
    target.timeZoneIcon = Utils.castView(view, R.id.imv_time_zone, "field 'timeZoneIcon'", ImageView.class);
    timeZoneIconRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_TimeZoneIcon();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_internet_settings_view, "field 'editInternetSettingsView' and method 'onClick_InternetSettings'");
    target.editInternetSettingsView = Utils.castView(view, R.id.edit_internet_settings_view, "field 'editInternetSettingsView'", TextView.class);
    editInternetSettingsViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_InternetSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.imv_edit_internet_settings, "field 'editInternetSettingsIcon' and method 'onClick_EditInternetSettings'");
    target.editInternetSettingsIcon = Utils.castView(view, R.id.imv_edit_internet_settings, "field 'editInternetSettingsIcon'", ImageView.class);
    editInternetSettingsIconRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_EditInternetSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.mac_filter_view, "field 'macFilterView' and method 'onClick_MacFilter'");
    target.macFilterView = Utils.castView(view, R.id.mac_filter_view, "field 'macFilterView'", TextView.class);
    macFilterViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_MacFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.imv_mac_filter, "field 'macFilterIcon' and method 'onClick_MacFilterIcon'");
    target.macFilterIcon = Utils.castView(view, R.id.imv_mac_filter, "field 'macFilterIcon'", ImageView.class);
    macFilterIconRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_MacFilterIcon();
      }
    });
    view = Utils.findRequiredView(source, R.id.light_settings, "field 'lightSettings' and method 'onClick_LightSettings'");
    target.lightSettings = Utils.castView(view, R.id.light_settings, "field 'lightSettings'", TextView.class);
    lightSettingsRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_LightSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.imv_light_settings, "field 'lightSettingsIcon' and method 'onClick_LightSettingsIcon'");
    target.lightSettingsIcon = Utils.castView(view, R.id.imv_light_settings, "field 'lightSettingsIcon'", ImageView.class);
    lightSettingsIconRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_LightSettingsIcon();
      }
    });
    // The speed-test text view forwards to the target's plain onClick(), while its icon forwards
    // to onClick_SpeedTest; the two are different handlers on the page.
    view = Utils.findRequiredView(source, R.id.speed_test_view, "field 'speedTestView' and method 'onClick'");
    target.speedTestView = Utils.castView(view, R.id.speed_test_view, "field 'speedTestView'", TextView.class);
    speedTestViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imv_speed_test, "field 'speedTestIcon' and method 'onClick_SpeedTest'");
    target.speedTestIcon = Utils.castView(view, R.id.imv_speed_test, "field 'speedTestIcon'", ImageView.class);
    speedTestIconRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_SpeedTest();
      }
    });
    // These line views are bound as plain View with no cast and no listener, so only their target
    // fields need clearing in unbind.
    target.panelPassword5gLine = Utils.findRequiredView(source, R.id.panel_password_5g_line, "field 'panelPassword5gLine'");
    target.panelPassword2gLine = Utils.findRequiredView(source, R.id.panel_password_2g_line, "field 'panelPassword2gLine'");
    target.meshQualityViewLine = Utils.findRequiredView(source, R.id.mesh_quality_view_line, "field 'meshQualityViewLine'");
    view = Utils.findRequiredView(source, R.id.show_password_2g_button, "field 'showPassword2GButton' and method 'onClick_Show2GPassword'");
    target.showPassword2GButton = Utils.castView(view, R.id.show_password_2g_button, "field 'showPassword2GButton'", ImageView.class);
    showPassword2GButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Show2GPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_password_5g_button, "field 'showPassword5GButton' and method 'onClick_Show5GPassword'");
    target.showPassword5GButton = Utils.castView(view, R.id.show_password_5g_button, "field 'showPassword5GButton'", ImageView.class);
    showPassword5GButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Show5GPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.parental_control, "field 'parentalControl' and method 'onClick_ParentalControl'");
    target.parentalControl = Utils.castView(view, R.id.parental_control, "field 'parentalControl'", TextView.class);
    parentalControlRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_ParentalControl();
      }
    });
    // Panels are cast to LinearLayout; a layout that declares these ids with any other widget
    // class fails the required lookup.
    target.Panel2G = Utils.findRequiredViewAsType(source, R.id.panel_2g, "field 'Panel2G'", LinearLayout.class);
    target.Panel5G = Utils.findRequiredViewAsType(source, R.id.panel_5g, "field 'Panel5G'", LinearLayout.class);
    target.PanelPassword2G = Utils.findRequiredViewAsType(source, R.id.panel_password_2g, "field 'PanelPassword2G'", LinearLayout.class);
    target.PanelPassword5G = Utils.findRequiredViewAsType(source, R.id.panel_password_5g, "field 'PanelPassword5G'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ssid_2g_edit, "field 'Ssid2GEdit' and method 'onTextChanged_Ssid2G'");
    target.Ssid2GEdit = Utils.castView(view, R.id.ssid_2g_edit, "field 'Ssid2GEdit'", EditText.class);
    ssid2GEditRef = view;
    // Only onTextChanged forwards, and without the text or the offsets, so the target must read
    // the current value from Ssid2GEdit itself. TextWatcher also fires for setText calls made from
    // code, so filling the field programmatically runs this handler too.
    ssid2GEditWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged_Ssid2G();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(ssid2GEditWatcher);
    view = Utils.findRequiredView(source, R.id.password_2g_edit, "field 'Password2GEdit' and method 'onTextChanged_Password2G'");
    target.Password2GEdit = Utils.castView(view, R.id.password_2g_edit, "field 'Password2GEdit'", EditText.class);
    password2GEditRef = view;
    password2GEditWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged_Password2G();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(password2GEditWatcher);
    // Switches forward their new checked state. CompoundButton calls this listener whenever the
    // state changes, including setChecked calls from code, so setting the switch while filling the
    // page also reaches the target handler.
    view = Utils.findRequiredView(source, R.id.security_mode_2g_switch, "field 'Security2GSwitch' and method 'OnCheckedChanged_Security2GSwitch'");
    target.Security2GSwitch = Utils.castView(view, R.id.security_mode_2g_switch, "field 'Security2GSwitch'", SwitchCompat.class);
    security2GSwitchRef = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the new state: true after the switch turns on, false after it turns off.
        target.OnCheckedChanged_Security2GSwitch(p1);
      }
    });
    // The channel labels are display-only TextViews, bound without listeners.
    target.Channel2G = Utils.findRequiredViewAsType(source, R.id.channel_2g_text, "field 'Channel2G'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ssid_5g_edit, "field 'Ssid5GEdit' and method 'onTextChanged_Ssid5G'");
    target.Ssid5GEdit = Utils.castView(view, R.id.ssid_5g_edit, "field 'Ssid5GEdit'", EditText.class);
    ssid5GEditRef = view;
    ssid5GEditWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged_Ssid5G();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(ssid5GEditWatcher);
    view = Utils.findRequiredView(source, R.id.password_5g_edit, "field 'Password5GEdit' and method 'onTextChanged_Password5G'");
    target.Password5GEdit = Utils.castView(view, R.id.password_5g_edit, "field 'Password5GEdit'", EditText.class);
    password5GEditRef = view;
    password5GEditWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged_Password5G();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(password5GEditWatcher);
    view = Utils.findRequiredView(source, R.id.security_mode_5g_switch, "field 'Security5GSwitch' and method 'OnCheckedChanged_Security5GSwitch'");
    target.Security5GSwitch = Utils.castView(view, R.id.security_mode_5g_switch, "field 'Security5GSwitch'", SwitchCompat.class);
    security5GSwitchRef = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChanged_Security5GSwitch(p1);
      }
    });
    target.Channel5G = Utils.findRequiredViewAsType(source, R.id.channel_5g_text, "field 'Channel5G'", TextView.class);
    target.Channel5GLow = Utils.findRequiredViewAsType(source, R.id.channel_5g_low_text, "field 'Channel5GLow'", TextView.class);
    // The remaining three switches follow the same pattern as the security switches: each forwards
    // only the new boolean state to its own OnCheckedChanged handler.
    view = Utils.findRequiredView(source, R.id.webgui_enabled_switch, "field 'webSwitch' and method 'OnCheckedChanged_EnableWebGUI'");
    target.webSwitch = Utils.castView(view, R.id.webgui_enabled_switch, "field 'webSwitch'", SwitchCompat.class);
    webSwitchRef = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChanged_EnableWebGUI(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.separate_network_enabled_switch, "field 'ssidSeparateSwitch' and method 'OnCheckedChanged_EnableSSIDSeparate'");
    target.ssidSeparateSwitch = Utils.castView(view, R.id.separate_network_enabled_switch, "field 'ssidSeparateSwitch'", SwitchCompat.class);
    ssidSeparateSwitchRef = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChanged_EnableSSIDSeparate(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.beamforming_switch, "field 'beamFormingSwitch' and method 'OnCheckedChanged_BeamForming'");
    target.beamFormingSwitch = Utils.castView(view, R.id.beamforming_switch, "field 'beamFormingSwitch'", SwitchCompat.class);
    beamFormingSwitchRef = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChanged_BeamForming(p1);
      }
    });
    // The description names only a method, so this view is not stored on the target;
    // firmwareVersionRef is its only reference.
    view = Utils.findRequiredView(source, R.id.firmware_version_view, "method 'onClick_FirmwareVersion'");
    firmwareVersionRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_FirmwareVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.compatibility_mode_view, "method 'onClick_CompatibilityMode'");
    compatibilityModeViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_CompatibilityMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.color_mean_view, "method 'onClick_ColorMean'");
    colorMeanRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_ColorMean();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this implementation, as CallSuper requires, or the
   * target's view fields and listeners stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local, so the rest of the method works on one value while
    // this.target stays set until the final line.
    T target = this.target;
    // A second call finds target null and throws instead of dereferencing null Ref fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the page's view fields stops it from holding the view tree after those views are
    // gone, and makes later use of a field show up as a null rather than a stale view.
    target.channel5gLow = null;
    target.meshQualityView = null;
    target.timeZoneView = null;
    target.timeZoneIcon = null;
    target.editInternetSettingsView = null;
    target.editInternetSettingsIcon = null;
    target.macFilterView = null;
    target.macFilterIcon = null;
    target.lightSettings = null;
    target.lightSettingsIcon = null;
    target.speedTestView = null;
    target.speedTestIcon = null;
    target.panelPassword5gLine = null;
    target.panelPassword2gLine = null;
    target.meshQualityViewLine = null;
    target.showPassword2GButton = null;
    target.showPassword5GButton = null;
    target.parentalControl = null;
    target.Panel2G = null;
    target.Panel5G = null;
    target.PanelPassword2G = null;
    target.PanelPassword5G = null;
    target.Ssid2GEdit = null;
    target.Password2GEdit = null;
    target.Security2GSwitch = null;
    target.Channel2G = null;
    target.Ssid5GEdit = null;
    target.Password5GEdit = null;
    target.Security5GSwitch = null;
    target.Channel5G = null;
    target.Channel5GLow = null;
    target.webSwitch = null;
    target.ssidSeparateSwitch = null;
    target.beamFormingSwitch = null;

    // Each listener is detached before its reference is dropped; nulling the reference first would
    // leave no way to reach the view and remove its listener.
    meshQualityViewRef.setOnClickListener(null);
    meshQualityViewRef = null;
    timeZoneViewRef.setOnClickListener(null);
    timeZoneViewRef = null;
    timeZoneIconRef.setOnClickListener(null);
    timeZoneIconRef = null;
    editInternetSettingsViewRef.setOnClickListener(null);
    editInternetSettingsViewRef = null;
    editInternetSettingsIconRef.setOnClickListener(null);
    editInternetSettingsIconRef = null;
    macFilterViewRef.setOnClickListener(null);
    macFilterViewRef = null;
    macFilterIconRef.setOnClickListener(null);
    macFilterIconRef = null;
    lightSettingsRef.setOnClickListener(null);
    lightSettingsRef = null;
    lightSettingsIconRef.setOnClickListener(null);
    lightSettingsIconRef = null;
    speedTestViewRef.setOnClickListener(null);
    speedTestViewRef = null;
    speedTestIconRef.setOnClickListener(null);
    speedTestIconRef = null;
    showPassword2GButtonRef.setOnClickListener(null);
    showPassword2GButtonRef = null;
    showPassword5GButtonRef.setOnClickListener(null);
    showPassword5GButtonRef = null;
    parentalControlRef.setOnClickListener(null);
    parentalControlRef = null;
    ((TextView) ssid2GEditRef).removeTextChangedListener(ssid2GEditWatcher);
    ssid2GEditWatcher = null;
    ssid2GEditRef = null;
    ((TextView) password2GEditRef).removeTextChangedListener(password2GEditWatcher);
    password2GEditWatcher = null;
    password2GEditRef = null;
    ((CompoundButton) security2GSwitchRef).setOnCheckedChangeListener(null);
    security2GSwitchRef = null;
    ((TextView) ssid5GEditRef).removeTextChangedListener(ssid5GEditWatcher);
    ssid5GEditWatcher = null;
    ssid5GEditRef = null;
    ((TextView) password5GEditRef).removeTextChangedListener(password5GEditWatcher);
    password5GEditWatcher = null;
    password5GEditRef = null;
    ((CompoundButton) security5GSwitchRef).setOnCheckedChangeListener(null);
    security5GSwitchRef = null;
    ((CompoundButton) webSwitchRef).setOnCheckedChangeListener(null);
    webSwitchRef = null;
    ((CompoundButton) ssidSeparateSwitchRef).setOnCheckedChangeListener(null);
    ssidSeparateSwitchRef = null;
    ((CompoundButton) beamFormingSwitchRef).setOnCheckedChangeListener(null);
    beamFormingSwitchRef = null;
    firmwareVersionRef.setOnClickListener(null);
    firmwareVersionRef = null;
    compatibilityModeViewRef.setOnClickListener(null);
    compatibilityModeViewRef = null;
    colorMeanRef.setOnClickListener(null);
    colorMeanRef = null;

    // Nulled last so a repeated call fails at the null check, after everything above has already
    // been released.
    this.target = null;
  }
}
