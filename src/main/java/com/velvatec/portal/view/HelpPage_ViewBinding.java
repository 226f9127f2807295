/*
 * Looks up the help list and two version text views in the page's inflated layout and assigns them
 * to its fields. unbind sets those fields back to null.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for HelpPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class HelpPage_ViewBinding<T extends HelpPage> implements Unbinder {
  protected T target;

  @UiThread
  public HelpPage_ViewBinding(final T target, View source) {
    this.target = target;

    target.HelpInstructionList = Utils.findRequiredViewAsType(source, R.id.help_instruction_list, "field 'HelpInstructionList'", ListView.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersion'", TextView.class);
    target.appBuild = Utils.findRequiredViewAsType(source, R.id.app_build, "field 'appBuild'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the page drop its views if the page outlives them.
    target.HelpInstructionList = null;
    target.appVersion = null;
    target.appBuild = null;

    this.target = null;
  }
}
