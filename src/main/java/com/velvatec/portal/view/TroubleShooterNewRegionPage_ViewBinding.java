/*
 * Connects a TroubleShooterNewRegionPage to its layout. The constructor stores the header,
 * description, begin button, image and near-router checkbox in the page's fields. It routes clicks
 * on both setup buttons to onClick and forwards every checked-state change of the checkbox to
 * onNearRouterCheckChanged. unbind reverses each of these steps and can run once; a second call
 * throws because the target is already null.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvatec.portal.view.common.TypefacedButton;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class TroubleShooterNewRegionPage_ViewBinding<T extends TroubleShooterNewRegionPage> implements Unbinder {
  protected T target;

  private View btnSetup1View;

  private View chkNearRouterView;

  /**
   * The cancel button has no page field; this reference exists so unbind can remove its click
   * listener.
   */
  private View btnSetup2View;

  @UiThread
  public TroubleShooterNewRegionPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.txtSetupHeader = Utils.findRequiredViewAsType(source, R.id.txt_setup_header, "field 'txtSetupHeader'", TypefacedTextView.class);
    target.txtSetupDesc = Utils.findRequiredViewAsType(source, R.id.txt_setup_desc, "field 'txtSetupDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_setup1, "field 'btnSetup1' and method 'onClick'");
    target.btnSetup1 = Utils.castView(view, R.id.btn_setup1, "field 'btnSetup1'", TypefacedButton.class);
    btnSetup1View = view;
    // Debounced, so rapid repeat taps on begin within one frame reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgSetupImage = Utils.findRequiredViewAsType(source, R.id.img_setup_image, "field 'imgSetupImage'", ImageView.class);
    // Resolved as a plain View and then cast, because the same view serves both as the CheckBox
    // field and, as a CompoundButton, as the source of the checked-change listener.
    view = Utils.findRequiredView(source, R.id.chk_near_router, "field 'chkNearRouter' and method 'onNearRouterCheckChanged'");
    target.chkNearRouter = Utils.castView(view, R.id.chk_near_router, "field 'chkNearRouter'", CheckBox.class);
    chkNearRouterView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Checked changes are not debounced: every toggle reaches the page, which keeps the begin
        // button's enabled state equal to the box.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onNearRouterCheckChanged(isChecked);
        }
      });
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
    target.chkNearRouter = null;

    // Each listener is removed before its reference is dropped, so none of the views keeps the
    // page reachable after unbind; the checkbox needs the same CompoundButton cast as when it was
    // bound, since it is held as a plain View.
    btnSetup1View.setOnClickListener(null);
    btnSetup1View = null;
    ((CompoundButton) chkNearRouterView).setOnCheckedChangeListener(null);
    chkNearRouterView = null;
    btnSetup2View.setOnClickListener(null);
    btnSetup2View = null;

    this.target = null;
  }
}
