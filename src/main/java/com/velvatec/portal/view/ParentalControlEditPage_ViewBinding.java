/*
 * Connects a ParentalControlEditPage's icon, name, owner, weekday widget, start and end time, and
 * bottom bar fields to views of its inflated layout, and sets click handlers on four views. Each
 * field lookup fails if the id is missing or the view has the wrong type. Clickable views are kept
 * so that unbind can remove their listeners after clearing the page's fields; unbind then clears
 * the target, so a second call throws.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;
import com.stackandroid.weekdayswidget.customview.WeekdaysWidget;

public class ParentalControlEditPage_ViewBinding<T extends ParentalControlEditPage> implements Unbinder {
  protected T target;

  /**
   * The four kept views are the start time layout, end time layout, owner text and remove button;
   * they are held only for unbinding.
   */
  private View view2131887124;

  private View view2131887125;

  private View view2131886352;

  private View view2131887127;

  @UiThread
  public ParentalControlEditPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the view is missing or of another
    // type.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvOwner = Utils.findRequiredViewAsType(source, R.id.tv_owner, "field 'tvOwner'", TextView.class);
    target.ivRazer = Utils.findRequiredViewAsType(source, R.id.iv_razer, "field 'ivRazer'", ImageView.class);
    target.daysWidget = Utils.findRequiredViewAsType(source, R.id.daysWidget, "field 'daysWidget'", WeekdaysWidget.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TextView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", LinearLayout.class);
    // The start and end time layouts share one handler, onClick(View), which receives the tapped
    // view so that it can tell the two apart.
    view = Utils.findRequiredView(source, R.id.start_time_layout, "method 'onClick'");
    view2131887124 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_layout, "method 'onClick'");
    view2131887125 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_owner is looked up a second time here, because besides filling the field it also opens
    // the device detail handler.
    view = Utils.findRequiredView(source, R.id.tv_owner, "method 'onClick_Device_Detail'");
    view2131886352 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The owner text and the remove button each call a handler that takes no view argument.
        target.onClick_Device_Detail();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_remove_device, "method 'onClick_Remove_Device'");
    view2131887127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Remove_Device();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws once the bindings have been cleared, because target is then null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIcon = null;
    target.tvName = null;
    target.tvOwner = null;
    target.ivRazer = null;
    target.daysWidget = null;
    target.startTime = null;
    target.endTime = null;
    target.bottomBar = null;

    // Listeners are removed so the views no longer point back at the page once it is unbound.
    view2131887124.setOnClickListener(null);
    view2131887124 = null;
    view2131887125.setOnClickListener(null);
    view2131887125 = null;
    view2131886352.setOnClickListener(null);
    view2131886352 = null;
    view2131887127.setOnClickListener(null);
    view2131887127 = null;

    // Clearing target last is what makes a second unbind call fail.
    this.target = null;
  }
}
