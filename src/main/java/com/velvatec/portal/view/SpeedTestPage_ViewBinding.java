/*
 * Binds a SpeedTestPage's fields to views looked up by id under a source view, hooks its start and
 * stop buttons to the page's start and stop methods, and releases everything in unbind. Speed
 * values are shown in PointerSpeedometer gauges, and progress is shown in an
 * AnimateHorizontalProgressBar. The button views are kept in view2131887111 and view2131887110
 * only so that unbind can detach their listeners.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class SpeedTestPage_ViewBinding<T extends SpeedTestPage> implements Unbinder {
  /**
   * Non-null from construction until unbind, and null afterwards as the sign that bindings were
   * cleared.
   */
  protected T target;

  private View view2131887111;

  private View view2131887110;

  @UiThread
  public SpeedTestPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup throws when the id is absent or the view is not the requested class. The quoted
    // string only labels the field in that error.
    target.latencyUnit = Utils.findRequiredViewAsType(source, R.id.latency_unit, "field 'latencyUnit'", TextView.class);
    target.latencyValue = Utils.findRequiredViewAsType(source, R.id.latency_value, "field 'latencyValue'", TextView.class);
    target.downloadUnit = Utils.findRequiredViewAsType(source, R.id.download_unit, "field 'downloadUnit'", TextView.class);
    target.downloadValue = Utils.findRequiredViewAsType(source, R.id.download_value, "field 'downloadValue'", TextView.class);
    target.uploadUnit = Utils.findRequiredViewAsType(source, R.id.upload_unit, "field 'uploadUnit'", TextView.class);
    target.uploadValue = Utils.findRequiredViewAsType(source, R.id.upload_value, "field 'uploadValue'", TextView.class);
    // The button is fetched as a plain View first, then cast for the field, so the same object
    // also receives the click listener and is remembered for unbind.
    view = Utils.findRequiredView(source, R.id.b_start, "field 'b_start' and method 'start'");
    target.b_start = Utils.castView(view, R.id.b_start, "field 'b_start'", Button.class);
    view2131887111 = view;
    // Rapid repeated taps are dropped by the debouncing listener, so stop and start are not fired
    // twice from one double tap. The listener keeps a reference to target until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_stop, "field 'b_stop' and method 'stop'");
    target.b_stop = Utils.castView(view, R.id.b_stop, "field 'b_stop'", Button.class);
    view2131887110 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop();
      }
    });
    // These must be PointerSpeedometer views in the layout, or the cast check throws.
    target.downloadSpeedView = Utils.findRequiredViewAsType(source, R.id.download_speed_view, "field 'downloadSpeedView'", PointerSpeedometer.class);
    target.uploadSpeedView = Utils.findRequiredViewAsType(source, R.id.upload_speed_view, "field 'uploadSpeedView'", PointerSpeedometer.class);
    target.pb_progress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pb_progress'", AnimateHorizontalProgressBar.class);
    target.warningFeatureNeedCloseRouter = Utils.findRequiredViewAsType(source, R.id.warning_feature_need_close_router, "field 'warningFeatureNeedCloseRouter'", TypefacedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice reaches this check with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.latencyUnit = null;
    target.latencyValue = null;
    target.downloadUnit = null;
    target.downloadValue = null;
    target.uploadUnit = null;
    target.uploadValue = null;
    target.b_start = null;
    target.b_stop = null;
    target.downloadSpeedView = null;
    target.uploadSpeedView = null;
    target.pb_progress = null;
    target.warningFeatureNeedCloseRouter = null;

    // The listeners are detached before the views are forgotten, so the buttons no longer reach
    // the target through the captured reference.
    view2131887111.setOnClickListener(null);
    view2131887111 = null;
    view2131887110.setOnClickListener(null);
    view2131887110 = null;

    // Clearing target is the final step and arms the already-cleared check for any repeat call.
    this.target = null;
  }
}
