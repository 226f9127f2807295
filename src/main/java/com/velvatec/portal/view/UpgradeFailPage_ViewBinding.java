/*
 * Connects UpgradeFailPage to its inflated view. The constructor looks up each required view by id
 * and stores it in the page's fields. It also sets click listeners on the help, retry and
 * connection-type views that call the page's handler methods. It keeps its own references to those
 * three views so that unbind can remove their listeners. unbind then clears every page field and
 * the target, so a second unbind throws.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class UpgradeFailPage_ViewBinding<T extends UpgradeFailPage> implements Unbinder {
  protected T target;

  private View button1View;

  private View button2View;

  private View internetConnectionTypeButtonView;

  @UiThread
  public UpgradeFailPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The find helpers fail with the quoted field description if the id is missing or has another
    // type, so the layout must contain every id bound here.
    target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_HelpButton'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    // Kept so unbind can detach this listener, which holds the target page.
    button1View = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_HelpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_RetryButton'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_RetryButton();
      }
    });
    // This layout view is only stored and gets no listener, so unbind has nothing to detach from
    // it.
    target.internetConnectionTypeLayout = Utils.findRequiredView(source, R.id.internet_connection_type_layout, "field 'internetConnectionTypeLayout'");
    view = Utils.findRequiredView(source, R.id.internet_connection_type_button, "field 'internetConnectionTypeButton' and method 'onClick_InternetConnectionTypeButton'");
    target.internetConnectionTypeButton = Utils.castView(view, R.id.internet_connection_type_button, "field 'internetConnectionTypeButton'", TextView.class);
    internetConnectionTypeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_InternetConnectionTypeButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so this check throws on a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header1 = null;
    target.header2 = null;
    target.image = null;
    target.button1 = null;
    target.button2 = null;
    target.internetConnectionTypeLayout = null;
    target.internetConnectionTypeButton = null;

    // Listeners are removed as well as fields cleared, because each listener refers to the page
    // and would keep it reachable from the views.
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    internetConnectionTypeButtonView.setOnClickListener(null);
    internetConnectionTypeButtonView = null;

    this.target = null;
  }
}
