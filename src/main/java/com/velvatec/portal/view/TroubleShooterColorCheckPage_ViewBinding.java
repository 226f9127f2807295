/*
 * Wires a TroubleShooterColorCheckPage to its inflated layout: the constructor looks up four views
 * by id and stores them in the page's fields, and connects clicks on the help link and the setup
 * button to the page's onClick. unbind undoes all of this and can run only once per binding,
 * because a second call finds the target already cleared and throws.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class TroubleShooterColorCheckPage_ViewBinding<T extends TroubleShooterColorCheckPage> implements Unbinder {
  protected T target;

  private View txtSetupHelpLinkView;

  /**
   * The setup button is bound for clicks only and has no field on the page, so this reference is
   * what lets unbind remove its listener.
   */
  private View btnSetupView;

  @UiThread
  public TroubleShooterColorCheckPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.txtSetupHeader = Utils.findRequiredViewAsType(source, R.id.txt_setup_header, "field 'txtSetupHeader'", TypefacedTextView.class);
    target.imgSetupImage = Utils.findRequiredViewAsType(source, R.id.img_setup_image, "field 'imgSetupImage'", ImageView.class);
    target.txtSetupDesc = Utils.findRequiredViewAsType(source, R.id.txt_setup_desc, "field 'txtSetupDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_setup_help_link, "field 'txtSetupHelpLink' and method 'onClick'");
    target.txtSetupHelpLink = Utils.castView(view, R.id.txt_setup_help_link, "field 'txtSetupHelpLink'", TypefacedTextView.class);
    txtSetupHelpLinkView = view;
    // The listener is debounced, so rapid repeat taps in one frame reach the page once; both views
    // pass the clicked view to the same onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setup, "method 'onClick'");
    btnSetupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks a binding that was already unbound, so a second unbind fails here
    // instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtSetupHeader = null;
    target.imgSetupImage = null;
    target.txtSetupDesc = null;
    target.txtSetupHelpLink = null;

    // Listeners are cleared as well as references, because each listener holds the page and would
    // otherwise keep it reachable from the views.
    txtSetupHelpLinkView.setOnClickListener(null);
    txtSetupHelpLinkView = null;
    btnSetupView.setOnClickListener(null);
    btnSetupView = null;

    this.target = null;
  }
}
