/*
 * Binds a spinner, a sync section with its already-synced text, and a warning text, then routes
 * taps on the sync view to the page's no-argument handler. The sync view itself is not stored on
 * the page, so the binding keeps it for unbind. unbind clears the four fields and the listener,
 * and may run once only.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;
import com.velvatec.portal.view.common.TypefacedTextView;

/**
 * ButterKnife binding for TimeZonePage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class TimeZonePage_ViewBinding<T extends TimeZonePage> implements Unbinder {
  protected T target;

  private View viewSync;

  @UiThread
  public TimeZonePage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.syncSection = Utils.findRequiredViewAsType(source, R.id.sync_section, "field 'syncSection'", LinearLayout.class);
    target.alreadySync = Utils.findRequiredViewAsType(source, R.id.already_sync, "field 'alreadySync'", TextView.class);
    target.warningFeatureNeedCloseRouter = Utils.findRequiredViewAsType(source, R.id.warning_feature_need_close_router, "field 'warningFeatureNeedCloseRouter'", TypefacedTextView.class);
    // Only the handler is bound for this id, so the description names just the method. A missing
    // id still throws.
    view = Utils.findRequiredView(source, R.id.sync, "method 'onClick'");
    viewSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no view, so it cannot tell what was tapped. That causes no confusion,
        // because only the sync view calls it in this binding.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.spinner = null;
    target.syncSection = null;
    target.alreadySync = null;
    target.warningFeatureNeedCloseRouter = null;

    viewSync.setOnClickListener(null);
    viewSync = null;

    this.target = null;
  }
}
