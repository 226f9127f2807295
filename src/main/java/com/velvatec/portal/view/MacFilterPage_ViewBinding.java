/*
 * Finds the radio group and its two radio buttons, the table view, one button and a warning text
 * in the page's layout, and assigns them to the page. It also wires the button's tap to the page's
 * no-argument handler. unbind reverses this by nulling each field and detaching the button's
 * listener, and a second call throws instead of running again.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrencoskun.tableview.TableView;
import com.razer.wifi.R;
import com.velvatec.portal.view.common.TypefacedButton;
import com.velvatec.portal.view.common.TypefacedTextView;

/**
 * ButterKnife binding for MacFilterPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class MacFilterPage_ViewBinding<T extends MacFilterPage> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listener after it has cleared the page's button1 field.
   */
  private View viewButton1;

  @UiThread
  public MacFilterPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableview, "field 'tableView'", TableView.class);
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", TypefacedButton.class);
    viewButton1 = view;
    // The listener holds the page through the captured target until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.allowAll = Utils.findRequiredViewAsType(source, R.id.allow_all, "field 'allowAll'", RadioButton.class);
    target.blockAll = Utils.findRequiredViewAsType(source, R.id.block_all, "field 'blockAll'", RadioButton.class);
    target.warningFeatureNeedCloseRouter = Utils.findRequiredViewAsType(source, R.id.warning_feature_need_close_router, "field 'warningFeatureNeedCloseRouter'", TypefacedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran. Throwing here keeps the listener removal below from
    // dereferencing viewButton1, which is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.radioGroup = null;
    target.tableView = null;
    target.button1 = null;
    target.allowAll = null;
    target.blockAll = null;
    target.warningFeatureNeedCloseRouter = null;

    viewButton1.setOnClickListener(null);
    viewButton1 = null;

    this.target = null;
  }
}
