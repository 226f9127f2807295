/*
 * Connects a TroubleShooterLocationPage to its layout. The constructor fills the page's header,
 * description, next button and image fields from the view tree and routes clicks on both setup
 * buttons to the page's onClick, which switches on the view id. unbind clears those fields and
 * removes both listeners; it can run once, and a second call throws because the target is already
 * null.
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

import com.velvatec.portal.view.common.TypefacedButton;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class TroubleShooterLocationPage_ViewBinding<T extends TroubleShooterLocationPage> implements Unbinder {
  protected T target;

  private View btnSetup1View;

  /**
   * The second button has no page field and is bound for its click only, so this is the sole
   * reference unbind uses to detach its listener.
   */
  private View btnSetup2View;

  @UiThread
  public TroubleShooterLocationPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.txtSetupHeader = Utils.findRequiredViewAsType(source, R.id.txt_setup_header, "field 'txtSetupHeader'", TypefacedTextView.class);
    target.txtSetupDesc = Utils.findRequiredViewAsType(source, R.id.txt_setup_desc, "field 'txtSetupDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_setup1, "field 'btnSetup1' and method 'onClick'");
    target.btnSetup1 = Utils.castView(view, R.id.btn_setup1, "field 'btnSetup1'", TypefacedButton.class);
    btnSetup1View = view;
    // Debounced, so a quick double tap reaches onClick once; this matters here because a click may
    // start a permission request or open a settings screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgSetupImage = Utils.findRequiredViewAsType(source, R.id.img_setup_image, "field 'imgSetupImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_setup2, "method 'onClick'");
    btnSetup2View = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtSetupHeader = null;
    target.txtSetupDesc = null;
    target.btnSetup1 = null;
    target.imgSetupImage = null;

    // Removing the listeners drops their hold on the page, whose fields were just cleared.
    btnSetup1View.setOnClickListener(null);
    btnSetup1View = null;
    btnSetup2View.setOnClickListener(null);
    btnSetup2View = null;

    this.target = null;
  }
}
