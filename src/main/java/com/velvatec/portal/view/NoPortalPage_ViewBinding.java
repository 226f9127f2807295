/*
 * Connects a NoPortalPage's view fields and click handlers to the views of its inflated layout,
 * and undoes that when unbound. The constructor looks up each view by id, fails if it is missing,
 * and casts it to the field's type. For the help link and both buttons it also keeps the view and
 * sets a listener that calls the page's handler. unbind clears the page's fields, the listeners
 * and then the target, so it can succeed only once.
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

public class NoPortalPage_ViewBinding<T extends NoPortalPage> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept only so that unbind can remove the listeners set on them.
   */
  private View view2131886946;

  private View view2131886366;

  private View view2131886367;

  @UiThread
  public NoPortalPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a TextView; the quoted text names the field
    // in that error.
    target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
    target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
    // The help link needs both a field and a click handler, so the view is found once and then
    // cast and kept separately.
    view = Utils.findRequiredView(source, R.id.txt_help_link, "field 'helpLink' and method 'onClick_HelpButton'");
    target.helpLink = Utils.castView(view, R.id.txt_help_link, "field 'helpLink'", TextView.class);
    view2131886946 = view;
    // A debouncing listener drops a click that arrives before the previous one has been reset, so
    // a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_HelpButton();
      }
    });
    target.image = Utils.findRequiredViewAsType(source, com.facebook.R.id.image, "field 'image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_CancelButton'");
    target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
    view2131886366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_CancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_RetryButton'");
    target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
    view2131886367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_RetryButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header1 = null;
    target.header2 = null;
    target.helpLink = null;
    target.image = null;
    target.button1 = null;
    target.button2 = null;

    // Removing the listeners stops the views from keeping references to the page after unbinding.
    view2131886946.setOnClickListener(null);
    view2131886946 = null;
    view2131886366.setOnClickListener(null);
    view2131886366 = null;
    view2131886367.setOnClickListener(null);
    view2131886367 = null;

    this.target = null;
  }
}
