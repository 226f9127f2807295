/*
 * Connects IndicatorLightPage's view fields to views in its inflated layout: two time pickers, a
 * radio group, three radio buttons, a discrete seek bar, two labels and a warning text. The
 * constructor looks up each of the ten required views by id and expected type and assigns it to
 * the target. unbind sets all ten fields back to null and drops the target reference. No click
 * listeners are attached, so there is nothing else to detach.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class IndicatorLightPage_ViewBinding<T extends IndicatorLightPage> implements Unbinder {
  /**
   * Null after unbind; that null is what makes a second unbind call fail.
   */
  protected T target;

  @UiThread
  public IndicatorLightPage_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names its field in the description, so a view that is missing or of the wrong
    // type can be reported by field name.
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TimePicker.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TimePicker.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.brightnessView = Utils.findRequiredViewAsType(source, R.id.brightness_view, "field 'brightnessView'", DiscreteSeekBar.class);
    target.startTimeLabel = Utils.findRequiredViewAsType(source, R.id.start_time_label, "field 'startTimeLabel'", TextView.class);
    target.durationLabel = Utils.findRequiredViewAsType(source, R.id.duration_label, "field 'durationLabel'", TextView.class);
    target.alwaysOn = Utils.findRequiredViewAsType(source, R.id.always_on, "field 'alwaysOn'", RadioButton.class);
    target.turnOffAtPresentTime = Utils.findRequiredViewAsType(source, R.id.turn_off_at_present_time, "field 'turnOffAtPresentTime'", RadioButton.class);
    target.alwaysOff = Utils.findRequiredViewAsType(source, R.id.always_off, "field 'alwaysOff'", RadioButton.class);
    target.warningFeatureNeedCloseRouter = Utils.findRequiredViewAsType(source, R.id.warning_feature_need_close_router, "field 'warningFeatureNeedCloseRouter'", TypefacedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws IllegalStateException because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.startTime = null;
    target.endTime = null;
    target.radioGroup = null;
    target.brightnessView = null;
    target.startTimeLabel = null;
    target.durationLabel = null;
    target.alwaysOn = null;
    target.turnOffAtPresentTime = null;
    target.alwaysOff = null;
    target.warningFeatureNeedCloseRouter = null;

    // Dropping the reference lets the page be released even if this binding object is still held.
    this.target = null;
  }
}
