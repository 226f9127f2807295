/*
 * Attaches a SpeedTestPageNew's view fields to the views found under a source view, wires its
 * start and stop buttons, and undoes all of it in unbind. The constructor looks up each view by
 * id, casts it to the field's type and assigns it into the target. The two buttons are also kept
 * in view2131887111 and view2131887110 so their click listeners can be removed later. unbind may
 * be called only once, after the constructor has returned.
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

import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class SpeedTestPageNew_ViewBinding<T extends SpeedTestPageNew> implements Unbinder {
  /**
   * Held until unbind sets it to null, and that null is what marks the binding as cleared.
   */
  protected T target;

  private View view2131887111;

  private View view2131887110;

  @UiThread
  public SpeedTestPageNew_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // only names the field in that error. A layout without any of these views therefore fails
    // here, not later through a null field.
    target.latencyUnit = Utils.findRequiredViewAsType(source, R.id.latency_unit, "field 'latencyUnit'", TextView.class);
    target.latencyValue = Utils.findRequiredViewAsType(source, R.id.latency_value, "field 'latencyValue'", TextView.class);
    target.downloadUnit = Utils.findRequiredViewAsType(source, R.id.download_unit, "field 'downloadUnit'", TextView.class);
    target.downloadValue = Utils.findRequiredViewAsType(source, R.id.download_value, "field 'downloadValue'", TextView.class);
    target.uploadUnit = Utils.findRequiredViewAsType(source, R.id.upload_unit, "field 'uploadUnit'", TextView.class);
    target.uploadValue = Utils.findRequiredViewAsType(source, R.id.upload_value, "field 'uploadValue'", TextView.class);
    // The button is found as a plain View so that one reference serves both the cast into the
    // field and the listener registration below.
    view = Utils.findRequiredView(source, R.id.b_start, "field 'b_start' and method 'start'");
    target.b_start = Utils.castView(view, R.id.b_start, "field 'b_start'", Button.class);
    view2131887111 = view;
    // The debouncing listener ignores further clicks until it re-enables itself, so a quick double
    // tap calls start once. The anonymous class captures target, which is why unbind must clear
    // it.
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
    target.downloadSpeedView = Utils.findRequiredViewAsType(source, R.id.download_speed_view, "field 'downloadSpeedView'", CustomGauge.class);
    target.uploadSpeedView = Utils.findRequiredViewAsType(source, R.id.upload_speed_view, "field 'uploadSpeedView'", CustomGauge.class);
    target.pb_progress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pb_progress'", ProgressBar.class);
    target.warningFeatureNeedCloseRouter = Utils.findRequiredViewAsType(source, R.id.warning_feature_need_close_router, "field 'warningFeatureNeedCloseRouter'", TypefacedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws rather than passing silently.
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

    // Removing the listeners drops the views' hold on the target through the anonymous classes.
    // These fields cannot be null here, because the constructor either set them or threw.
    view2131887111.setOnClickListener(null);
    view2131887111 = null;
    view2131887110.setOnClickListener(null);
    view2131887110 = null;

    // Nulled last; this is the value the check at the top of unbind tests on any later call.
    this.target = null;
  }
}
